/*
 * Stand-in for the shop's web server, for tests and for running the app on this machine (the real
 * server cannot be had). It serves every route of connection.API over plain HTTP on 127.0.0.1 and
 * works on its own in-memory state, loaded from seed.json at each start and changed by the calls.
 * There is no SMS here: each one-time code is printed to stdout (and otpOf gives it to tests).
 * Run it with `main` and point Constant.WEB_URL (and the chat base URL) at the printed address.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

public final class ShopServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    final Seed db = Seed.load();
    final long startedAt = System.currentTimeMillis();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final List<Map<String, Object>> notifyRequests = new ArrayList<>();
    final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    final Catalog catalog;
    final Orders orders;
    final Ai ai;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;

    private ShopServer() {
        for (Seed.Comment c : db.comments) c.created = startedAt - c.days_ago * Seed.DAY;
        for (Seed.Notif n : db.notifications) n.created = startedAt - n.days_ago * Seed.DAY;
        catalog = new Catalog(this);
        orders = new Orders(this);
        ai = new Ai(this);

        route("POST api/auth/register", r -> register(r, false));
        route("POST api/auth/hamregister", r -> register(r, true));
        route("POST api/auth/login", this::login);
        route("POST api/auth/verify", this::verify);
        route("POST api/auth/resend", this::resend);
        route("POST api/user/log", this::userLog);
        route("GET api/user/activity", this::activity);
        route("POST api/feedback", this::feedback);
        route("POST api/device", this::device);
        route("GET api/info", r -> ok("info", db.info));
        route("GET api/news/featured", r -> news());
        route("GET api/notifications", this::notifications);
        route("GET api/config/phones", r -> {
            Map<String, Object> m = ok();
            m.putAll(db.phones);
            return m;
        });
        catalog.routes();
        orders.routes();
        ai.routes();
    }

    // ---------- life cycle, for tests and a person ----------

    /** Starts on 127.0.0.1 with a free port and fresh state from the seed. */
    public static ShopServer start() {
        return start(0);
    }

    public static ShopServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        ShopServer s = new ShopServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    /** The base URL, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The current one-time code of the user with this phone, or null. */
    public synchronized String otpOf(String phone) {
        Seed.User u = userByPhone(phone(phone));
        return u == null ? null : u.otp;
    }

    /** Rows stored so far: orders, comments, feedback, notify, devices, users or havale. */
    public synchronized int count(String table) {
        switch (table) {
            case "orders": return db.orders.size();
            case "comments": return db.comments.size();
            case "feedback": return feedback.size();
            case "notify": return notifyRequests.size();
            case "devices": return devices.size();
            case "users": return db.users.size();
            case "havale": return orders.havale.size();
            default: throw new IllegalArgumentException(table);
        }
    }

    public static void main(String[] args) {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Shop server stand-in running at " + s.url());
    }

    // ---------- HTTP ----------

    void route(String key, Function<Req, Object> handler) {
        routes.put(key, handler);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Req r = new Req(ex);
            Object out;
            int code = 200;
            try {
                synchronized (this) {
                    if (path.startsWith("assets/uploads/")) out = image(path);
                    else if (path.startsWith("files/statement/")) out = orders.statementPdf(path);
                    else {
                        Function<Req, Object> f = routes.get(ex.getRequestMethod() + " " + path);
                        out = f == null ? null : f.apply(r);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = fail("failed", String.valueOf(e.getMessage()));
                code = 500;
            }
            if (out == null) {
                out = fail("failed", "not found");
                code = 404;
            }
            byte[] data;
            String type;
            if (out instanceof Raw raw) {
                data = raw.data;
                type = raw.type;
            } else {
                data = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, data.length);
            ex.getResponseBody().write(data);
        } finally {
            ex.close();
        }
    }

    /** A binary reply: an image or a PDF. */
    record Raw(String type, byte[] data) {
    }

    /** The parameters of one request: query, form fields and the top-level fields of a JSON body. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        /** The base URL as the caller reached this server, ending with "/". */
        final String base;
        JsonElement body;

        Req(HttpExchange ex) throws IOException {
            String host = ex.getRequestHeaders().getFirst("Host");
            base = host == null ? null : "http://" + host + "/";
            parse(ex.getRequestURI().getRawQuery());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.contains("json") && !text.isBlank()) {
                body = JsonParser.parseString(text);
                if (body.isJsonObject()) {
                    body.getAsJsonObject().entrySet().forEach(e -> {
                        if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
                    });
                }
            } else if (ct.contains("form")) {
                parse(text);
            }
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        long l(String k, long def) {
            try {
                return Long.parseLong(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int i(String k, int def) {
            return (int) l(k, def);
        }
    }

    // ---------- small helpers shared by the handlers ----------

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A reply with status "success" followed by the given keys and values. */
    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("status", "success");
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> fail(String status, String message) {
        return map("status", status, "message", message);
    }

    /** Lower case, Arabic ي/ك/ى as Persian ی/ک, Persian and Arabic digits as ASCII, one space. */
    static String norm(String t) {
        if (t == null) return "";
        StringBuilder b = new StringBuilder(t.length());
        for (char c : t.toCharArray()) {
            if (c == 'ي' || c == 'ى') c = 'ی';
            else if (c == 'ك') c = 'ک';
            else if (c >= '۰' && c <= '۹') c = (char) ('0' + c - '۰');
            else if (c >= '٠' && c <= '٩') c = (char) ('0' + c - '٠');
            else if (c == '\u200c') c = ' ';
            b.append(c);
        }
        return b.toString().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim();
    }

    /** Words of a text after norm, split at anything that is not a letter or digit. */
    static List<String> words(String t) {
        List<String> out = new ArrayList<>();
        for (String w : norm(t).split("[^\\p{L}\\p{N}]+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    static String money(long v) {
        return String.format(Locale.US, "%,d", v);
    }

    /** Solar Hijri {year, month, day} of a moment, in this machine's time zone. */
    static int[] jalali(long millis) {
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
        int gy = t.getYear(), gm = t.getMonthValue(), gd = t.getDayOfMonth();
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = 1 + (int) (days < 186 ? days % 31 : (days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }

    /** "1403/05/12 14:30" */
    static String date(long millis) {
        int[] j = jalali(millis);
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
        return String.format(Locale.US, "%d/%02d/%02d %02d:%02d", j[0], j[1], j[2], t.getHour(), t.getMinute());
    }

    /** A phone number as 09xxxxxxxxx where it can be read so. */
    static String phone(String raw) {
        String p = norm(raw).replaceAll("[\\s-]", "");
        if (p.startsWith("+98")) p = "0" + p.substring(3);
        else if (p.startsWith("98") && p.length() == 12) p = "0" + p.substring(2);
        else if (p.startsWith("9") && p.length() == 10) p = "0" + p;
        return p;
    }

    Seed.User user(String id) {
        for (Seed.User u : db.users) if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }

    Seed.User userByPhone(String phone) {
        for (Seed.User u : db.users) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** The users that hold this customer code (none for "0" or an empty code). */
    List<Seed.User> usersOfCode(String code) {
        List<Seed.User> out = new ArrayList<>();
        if (code == null || code.isEmpty() || code.equals("0")) return out;
        for (Seed.User u : db.users) if (code.equals(u.code)) out.add(u);
        return out;
    }

    // ---------- users ----------

    private void sendOtp(Seed.User u) {
        u.otp = String.valueOf(10000 + random.nextInt(90000));
        System.out.println("[shop server] one-time code for " + u.phone + ": " + u.otp);
    }

    private Object register(Req r, boolean partner) {
        String phone = phone(r.s("phone"));
        String name = r.s("fullname");
        if (!phone.matches("09\\d{9}")) return fail("Failed", "شماره موبایل نامعتبر است");
        if (name.isEmpty()) return fail("Failed", "نام و نام خانوادگی را وارد کنید");
        Seed.User u = userByPhone(phone);
        if (u == null) {
            u = new Seed.User();
            u.id = db.users.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
            u.phone = phone;
            u.fullname = name;
            db.users.add(u);
        }
        if (partner && !u.partner) {
            // a new partner waits for the shop to activate the account and give it a code
            u.partner = true;
            u.active = false;
        }
        sendOtp(u);
        return map("status", "Success", "message", "کد تایید به شماره " + phone + " ارسال شد",
                "user_id", String.valueOf(u.id));
    }

    private Object login(Req r) {
        Seed.User u = userByPhone(phone(r.s("phone")));
        if (u == null) return map("status", "Failed", "message", "کاربری با این شماره ثبت نام نکرده است", "isham", "");
        sendOtp(u);
        return map("status", "Success", "user_id", String.valueOf(u.id), "isham", u.partner ? "yes" : "no",
                "message", "کد تایید به شماره " + u.phone + " ارسال شد");
    }

    private Object verify(Req r) {
        Seed.User u = user(r.s("user_id"));
        if (u == null || u.otp == null || !u.otp.equals(r.s("code"))) return fail("Failed", "کد تایید نادرست است");
        u.otp = null;
        return map("status", "Success", "message", "خوش آمدید", "fullname", u.fullname, "mobilephone", u.phone);
    }

    private Object resend(Req r) {
        Seed.User u = user(r.s("user_id"));
        if (u == null) u = userByPhone(phone(r.s("phone")));
        if (u == null) return fail("Failed", "کاربر یافت نشد");
        sendOtp(u);
        return map("status", "Success", "message", "کد جدید به شماره " + u.phone + " ارسال شد");
    }

    /** Reads the visit log (*c-level-id-ms, *p-id-0-ms, *b-id-ms, *x-ms, *f-ms); product views count for popularity. */
    private Object userLog(Req r) {
        Seed.User u = user(r.s("user_id"));
        if (u == null) return fail("failed", "کاربر یافت نشد");
        for (String e : r.s("log").split("\\*")) {
            String[] f = e.split("-");
            if (f[0].equals("p") && f.length > 1) {
                Seed.Prod p = catalog.prod(f[1]);
                if (p != null) p.views++;
            }
        }
        return ok("user", map("fullname", u.fullname, "phone", u.phone));
    }

    /** "1" active, "0" a partner account the shop has not activated (or has stopped). */
    private Object activity(Req r) {
        Seed.User u = user(r.s("user_id"));
        if (u == null) return map("status", "failed", "code", "");
        return map("status", !u.partner || u.active ? "1" : "0", "code", u.partner ? u.code : "");
    }

    private Object feedback(Req r) {
        if (r.s("comment").isEmpty()) return map("status", "failed");
        feedback.add(map("user_id", r.s("user_id"), "fullname", r.s("fullname"), "marketname", r.s("marketname"),
                "comment", r.s("comment"), "created", System.currentTimeMillis()));
        return map("status", "success");
    }

    private Object device(Req r) {
        if (r.s("regid").isEmpty()) return fail("failed", "regid خالی است");
        devices.put(r.s("regid"), map("regid", r.s("regid"), "userid", r.s("userid"), "serial", r.s("serial"),
                "os_version", r.s("os_version"), "device", r.s("device"), "app_version", r.s("app_version"),
                "ishamkar", r.s("ishamkar")));
        return ok("message", "دستگاه ثبت شد");
    }

    private Object news() {
        List<Object> list = new ArrayList<>();
        for (Seed.News n : db.news) {
            Seed.Brand b = catalog.brand(n.brand);
            list.add(map("slider_id", n.id, "slider_name", n.name, "slider_image", n.image,
                    "is_video", n.video.isEmpty() ? 0 : 1, "video", n.video,
                    "brandid", b == null ? "0" : String.valueOf(b.id), "branddetail", b == null ? null : catalog.brandJson(b)));
        }
        return ok("news_infos", list);
    }

    /** Messages for everyone (user 0) and for this user, newest first, paged from 1. */
    private Object notifications(Req r) {
        long uid = r.l("user_id", -1);
        List<Seed.Notif> all = new ArrayList<>();
        for (Seed.Notif n : db.notifications) if (n.user == 0 || n.user == uid) all.add(n);
        all.sort(Comparator.comparingLong((Seed.Notif n) -> n.created).reversed());
        List<Object> list = new ArrayList<>();
        for (Seed.Notif n : Catalog.page(all, r.i("page", 1), r.i("count", 20))) {
            list.add(map("id", String.valueOf(n.id), "user_id", String.valueOf(n.user), "itemtype", n.type,
                    "text", n.item, "title", n.title, "body", n.body, "created", date(n.created)));
        }
        return ok("notif", list);
    }

    void notify(long userId, String title, String body) {
        Seed.Notif n = new Seed.Notif();
        n.id = db.notifications.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
        n.user = userId;
        n.title = title;
        n.body = body;
        n.created = System.currentTimeMillis();
        db.notifications.add(n);
    }

    // ---------- placeholder images: one solid colour per file name ----------

    private Object image(String path) {
        String[] part = path.split("/");
        if (part.length != 4 || !part[3].matches("(?i).+\\.(png|jpe?g|gif|webp)")) return null;
        String kind = part[2];
        if (!List.of("product", "brand", "notif", "slider", "category").contains(kind)) return null;
        byte[] data = images.computeIfAbsent(path, k -> {
            int w = kind.equals("slider") ? 640 : 240, h = kind.equals("slider") ? 280 : 240;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((part[3].hashCode() & 0xff) / 255f, 0.35f, 0.9f));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
        return new Raw("image/png", data);
    }
}
