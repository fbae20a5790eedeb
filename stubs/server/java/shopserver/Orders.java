/*
 * Stand-in for the shop's web server (test and run-time helper, not part of the app): orders,
 * delivery schedule and partner accounts. Orders are stored with their lines and get an id and a
 * readable code; a partner's order also becomes a havale (warehouse slip) that moves through its
 * stages as it ages. The account analysis, the havale lists and the statement PDF are computed
 * from the orders and payments of the customer code.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import shopserver.ShopServer.Raw;
import shopserver.ShopServer.Req;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static shopserver.ShopServer.MONTHS;
import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.map;
import static shopserver.ShopServer.money;
import static shopserver.ShopServer.ok;

final class Orders {

    static final long HOUR = 3600L * 1000;
    /** Havale stages, reached this many hours after the order. */
    static final int[] STAGE_HOURS = {1, 3, 6, 9, 12, 24};
    static final String[] STAGE_NAMES = {"در انتظار تایید حسابداری", "تایید حسابداری", "چاپ شده",
            "جمع آوری شده", "چک شده", "بسته بندی شده", "خارج شده از انبار"};

    private final ShopServer s;
    private final Seed db;
    final List<Seed.Order> havale = new ArrayList<>();

    Orders(ShopServer s) {
        this.s = s;
        this.db = s.db;
        long id = 1000;
        for (Seed.Order o : db.orders) {
            o.id = ++id;
            o.created = s.startedAt - o.days_ago * Seed.DAY - 3 * HOUR;
            for (Seed.Line l : o.lines) {
                Seed.Prod p = s.catalog.prod(String.valueOf(l.product));
                l.name = p.name;
                l.unit = p.unit;
                l.price = p.price;
                l.cash = p.cash;
                l.cheque = p.cheque;
            }
            file(o, s.user(String.valueOf(o.user)));
        }
    }

    void routes() {
        s.route("POST api/orders", this::submit);
        s.route("GET api/orders/history", this::history);
        s.route("GET api/orders/detail", r -> {
            Seed.Order o = order(r.l("id", -1));
            return o == null ? fail("failed", "سفارش یافت نشد") : details(o);
        });
        s.route("GET api/account/last-purchase", r -> {
            Seed.Order o = last(r.s("code"));
            return o == null ? fail("failed", "خریدی ثبت نشده است") : details(o);
        });
        s.route("GET api/account/analysis", this::analysis);
        s.route("GET api/account/statement", r -> {
            if (s.usersOfCode(r.s("code")).isEmpty()) return fail("failed", "کد مشتری یافت نشد");
            String base = r.base == null ? s.url() : r.base;
            return ok("url", base + "files/statement/" + r.s("code") + ".pdf", "message", "صورتحساب آماده است");
        });
        s.route("GET api/havale", this::havaleList);
        s.route("GET api/schedule/shifts", r -> schedule(r, true));
        s.route("GET api/schedule/times", r -> schedule(r, false));
    }

    // ---------- orders ----------

    /** Gives the order its code and totals, stores it, and files a havale for a partner. */
    private void file(Seed.Order o, Seed.User u) {
        o.code = "RT-" + o.id;
        boolean partner = u != null && u.partner;
        o.total = o.lines.stream().mapToLong(l -> (partner ? l.cash : l.price) * l.amount).sum();
        o.totalCheck = o.lines.stream().mapToLong(l -> (partner ? l.cheque : l.price) * l.amount).sum();
        if (u != null) {
            if (o.buyer.isEmpty()) o.buyer = partner ? u.market : u.fullname;
            if (o.phone.isEmpty()) o.phone = u.phone;
        }
        if (o.type.isEmpty()) o.type = partner ? "نقدی" : "cod";
        if (partner) havale.add(o);
    }

    Seed.Order order(long id) {
        for (Seed.Order o : db.orders) if (o.id == id) return o;
        return null;
    }

    /** Orders of the users that hold this customer code, newest first. */
    List<Seed.Order> ordersOf(String code) {
        List<Long> users = s.usersOfCode(code).stream().map(u -> u.id).toList();
        List<Seed.Order> out = new ArrayList<>();
        for (Seed.Order o : db.orders) if (users.contains(o.user)) out.add(o);
        out.sort(Comparator.comparingLong((Seed.Order o) -> o.created).reversed());
        return out;
    }

    Seed.Order last(String code) {
        for (Seed.Order o : ordersOf(code)) if (!o.status.equals("returned")) return o;
        return null;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static long num(JsonObject o, String k, long def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : Math.round(e.getAsDouble());
    }

    private Object submit(Req r) {
        if (r.body == null || !r.body.isJsonObject()) return fail("failed", "سفارش نامعتبر است");
        JsonObject body = r.body.getAsJsonObject();
        JsonObject po = body.has("product_order") && body.get("product_order").isJsonObject()
                ? body.getAsJsonObject("product_order") : null;
        JsonArray detail = body.has("product_order_detail") && body.get("product_order_detail").isJsonArray()
                ? body.getAsJsonArray("product_order_detail") : new JsonArray();
        if (po == null || detail.isEmpty()) return fail("failed", "سبد خرید خالی است");
        Seed.User u = s.user(str(po, "user_id"));
        if (u == null) return fail("failed", "کاربر یافت نشد");
        List<Seed.Line> lines = new ArrayList<>();
        for (JsonElement e : detail) {
            JsonObject d = e.getAsJsonObject();
            Seed.Prod p = s.catalog.prod(str(d, "product_id"));
            int amount = (int) num(d, "amount", 0);
            if (p == null) return fail("failed", "کالای " + str(d, "product_id") + " یافت نشد");
            if (amount <= 0) return fail("failed", "تعداد " + p.name + " نامعتبر است");
            Seed.Line l = new Seed.Line();
            l.product = p.id;
            l.amount = amount;
            l.name = p.name;
            l.unit = p.unit;
            l.price = num(d, "price_item", p.price);
            l.cash = num(d, "naghdi", p.cash);
            l.cheque = num(d, "cheki", p.cheque);
            lines.add(l);
        }
        Seed.Order o = new Seed.Order();
        o.id = db.orders.stream().mapToLong(x -> x.id).max().orElse(1000) + 1;
        o.user = u.id;
        o.created = System.currentTimeMillis();
        o.status = str(po, "status").isEmpty() ? "wait" : str(po, "status");
        o.type = str(po, "type");
        o.buyer = str(po, "buyer");
        o.phone = str(po, "phone");
        o.address = str(po, "address");
        o.comment = str(po, "comment");
        if (!str(po, "olaviat").isEmpty()) o.olaviat = str(po, "olaviat");
        o.ersaldate = str(po, "ersaldate");
        o.ersalshift = str(po, "ersalshift");
        o.ersaltime = str(po, "ersaltime");
        o.lines = lines;
        for (Seed.Line l : lines) {
            Seed.Prod p = s.catalog.prod(String.valueOf(l.product));
            p.qty = Math.max(0, p.qty - l.amount);
            p.sold += l.amount;
        }
        db.orders.add(o);
        file(o, u);
        s.notify(u.id, "ثبت سفارش", "سفارش " + o.code + " به مبلغ " + money(o.total) + " ریال ثبت شد");
        return ok("message", "سفارش شما ثبت شد", "data", map("id", o.id, "code", o.code));
    }

    private Object history(Req r) {
        long uid = r.l("user_id", -1);
        List<Object> list = new ArrayList<>();
        db.orders.stream().filter(o -> o.user == uid)
                .sorted(Comparator.comparingLong((Seed.Order o) -> o.created).reversed())
                .forEach(o -> list.add(map("id", o.id, "type", o.type, "phone", o.phone,
                        "total_fees", String.valueOf(o.total), "status", o.status, "code", o.code,
                        "marketname", o.buyer, "created_at", ShopServer.date(o.created))));
        return ok("orderhistoryList", list);
    }

    private Object details(Seed.Order o) {
        boolean partner = havale.contains(o);
        return ok("details", o.lines.stream().map(l -> map("id", l.product, "product_name", l.name, "unit", l.unit,
                "price_item", partner ? l.cash : l.price, "amount", l.amount)).toList());
    }

    // ---------- havale ----------

    private int stage(Seed.Order o) {
        long hours = (System.currentTimeMillis() - o.created) / HOUR;
        int st = 0;
        while (st < STAGE_HOURS.length && hours >= STAGE_HOURS[st]) st++;
        return st;
    }

    private Map<String, Object> havaleJson(Seed.Order o) {
        int st = stage(o);
        Seed.User u = s.user(String.valueOf(o.user));
        String[] at = new String[STAGE_HOURS.length];
        for (int i = 0; i < at.length; i++) at[i] = i < st ? ShopServer.date(o.created + STAGE_HOURS[i] * HOUR) : "";
        String number = String.valueOf(o.id);
        return map("id", number, "number", number, "havalenumber", number, "code", u.code,
                "customer", u.code, "userid", String.valueOf(u.id), "fullname", u.fullname, "buyername", o.buyer,
                "sabtname", u.fullname, "created_at", ShopServer.date(o.created), "sum", money(o.total),
                "comment", o.comment, "olaviat", o.olaviat, "ersaldate", o.ersaldate, "anbar", "1", "depo", "1",
                "acstatus", st >= 1 ? (o.type.contains("چک") ? "5" : "1") : "0", "acname", st >= 1 ? "حسابداری" : "",
                "actime", at[0], "prstatus", st >= 2 ? 1 : 0, "prname", st >= 2 ? "انبار" : "", "prtime", at[1],
                "ham_status", st >= 3 ? "1" : "0", "ham_name", st >= 3 ? "جمع آوری انبار" : "", "ham_zaman", at[2],
                "check_status", st >= 4 ? "1" : "0", "check_name", st >= 4 ? "کنترل انبار" : "", "check_zaman", at[3],
                "hcheck_status", st >= 5 ? "1" : "0", "hcheck_name", st >= 5 ? "بسته بندی" : "", "hcheck_zaman", at[4],
                "exitstatus", st >= 6 ? "1" : "0", "exit", st >= 6 ? "1" : "0", "exitname", st >= 6 ? "درب خروج" : "",
                "exittime", at[5], "transfer_status", "0", "transfer_from", "0", "transfer_to", "0",
                "transfer_zaman", "", "ham_id", "", "color", st >= 6 ? "#C8E6C9" : st >= 1 ? "#FFF9C4" : "#E2E5E6");
    }

    /** The havale records of a customer code, newest first; "notfound" when there are none. */
    private Object havaleList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Seed.Order o : ordersOf(r.s("code"))) if (havale.contains(o)) list.add(havaleJson(o));
        if (list.isEmpty()) return map("status", "notfound", "count_total", 0, "havale", list);
        return ok("count_total", list.size(), "havale", list);
    }

    /** One line per havale of the code, for the assistant. */
    List<String> havaleLines(String code) {
        List<String> out = new ArrayList<>();
        for (Seed.Order o : ordersOf(code)) {
            if (havale.contains(o) && out.size() < 5) {
                out.add("حواله " + o.id + " - " + ShopServer.date(o.created) + " - مبلغ " + money(o.total)
                        + " ریال - وضعیت: " + STAGE_NAMES[stage(o)]);
            }
        }
        return out;
    }

    // ---------- partner account ----------

    /** The figures of a customer code over the last 12 Solar Hijri months. */
    final class Account {
        final long[] bought = new long[12], paid = new long[12];
        final int[] passed = new int[12], bounced = new int[12], returned = new int[12];
        long totalBought, totalPaid;
        int cur;

        Account(String code) {
            int[] now = ShopServer.jalali(System.currentTimeMillis());
            int curKey = now[0] * 12 + now[1] - 1;
            cur = now[1] - 1;
            for (Seed.Order o : ordersOf(code)) {
                int m = month(o.created, curKey);
                if (o.status.equals("returned")) {
                    if (m >= 0) returned[m]++;
                    continue;
                }
                totalBought += o.total;
                if (m >= 0) bought[m] += o.total;
            }
            for (Seed.Payment p : db.payments) {
                if (!p.code.equals(code)) continue;
                int m = month(s.startedAt - p.days_ago * Seed.DAY, curKey);
                if (p.kind.equals("cheque") && m >= 0) {
                    if (p.returned) bounced[m]++;
                    else passed[m]++;
                }
                if (p.returned) continue;
                totalPaid += p.amount;
                if (m >= 0) paid[m] += p.amount;
            }
        }

        /** Month index 0-11 when the moment lies within the last 12 months, else -1. */
        private int month(long millis, int curKey) {
            int[] j = ShopServer.jalali(millis);
            int key = j[0] * 12 + j[1] - 1;
            return curKey - key < 12 && key <= curKey ? j[1] - 1 : -1;
        }

        long yearBought() {
            long sum = 0;
            for (long b : bought) sum += b;
            return sum;
        }
    }

    /** 1 for the customer code that bought most in the last 12 months; 0 when it bought nothing. */
    private int position(String code, int month) {
        Map<String, Long> sums = new HashMap<>();
        for (Seed.User u : db.users) {
            if (u.partner && !u.code.isEmpty() && !sums.containsKey(u.code)) {
                Account a = new Account(u.code);
                sums.put(u.code, month < 0 ? a.yearBought() : a.bought[month]);
            }
        }
        long mine = sums.getOrDefault(code, 0L);
        if (mine == 0) return 0;
        return 1 + (int) sums.values().stream().filter(v -> v > mine).count();
    }

    private Object analysis(Req r) {
        String code = r.s("code");
        if (s.usersOfCode(code).isEmpty()) return fail("failed", "کد مشتری یافت نشد");
        Account a = new Account(code);
        List<String> chart = new ArrayList<>();
        List<Object> rows = new ArrayList<>();
        int unpaidMonths = 0;
        for (int m = 0; m < 12; m++) {
            chart.add(String.format(Locale.US, "%.1f", a.bought[m] / 1_000_000.0));
            long due = a.bought[m] - a.paid[m];
            if (m != a.cur && due > 0) unpaidMonths++;
            if (m == a.cur || a.bought[m] > 0 || a.paid[m] > 0 || a.returned[m] > 0) {
                rows.add(map("mah", MONTHS[m], "jamf", money(a.bought[m]) + " ریال", "passch", String.valueOf(a.passed[m]),
                        "retch", String.valueOf(a.bounced[m]), "ret", String.valueOf(a.returned[m]),
                        "pos", String.valueOf(position(code, m)), "tahlil", money(due) + " ریال",
                        "color", due > 0 ? "#FFEBEE" : "#E8F5E9"));
            }
        }
        long balance = a.totalBought - a.totalPaid;
        int bounced = 0, returned = 0;
        for (int m = 0; m < 12; m++) {
            bounced += a.bounced[m];
            returned += a.returned[m];
        }
        return ok("current", MONTHS[a.cur], "mande", money(balance) + " ریال", "position", String.valueOf(position(code, -1)),
                "price", String.valueOf(-balance), "chart", chart, "nopass", String.valueOf(bounced),
                "ret", String.valueOf(returned),
                "txt", unpaidMonths > 0 ? "خرید " + unpaidMonths + " ماه گذشته هنوز تسویه نشده است؛ لطفا نسبت به پرداخت اقدام کنید."
                        : "حساب ماه های گذشته شما تسویه است.",
                "datamodel", rows);
    }

    /** The account in a few lines, for the assistant; empty for an unknown code. */
    List<String> accountLines(String code) {
        List<String> out = new ArrayList<>();
        if (s.usersOfCode(code).isEmpty()) return out;
        Account a = new Account(code);
        out.add("مانده حساب: " + money(a.totalBought - a.totalPaid) + " ریال");
        out.add("جمع خرید دوازده ماه اخیر: " + money(a.yearBought()) + " ریال");
        Seed.Order o = last(code);
        if (o != null) {
            out.add("آخرین فاکتور: " + o.code + " به تاریخ " + ShopServer.date(o.created) + " به مبلغ "
                    + money(o.total) + " ریال");
        }
        int bounced = 0;
        for (int b : a.bounced) bounced += b;
        out.add("چک برگشتی: " + bounced + " فقره");
        return out;
    }

    /** A one-page PDF statement of files/statement/{code}.pdf, in plain ASCII text. */
    Object statementPdf(String path) {
        String code = path.substring("files/statement/".length()).replaceFirst("\\.pdf$", "");
        if (s.usersOfCode(code).isEmpty()) return null;
        List<String> lines = new ArrayList<>();
        lines.add("Statement of account - customer " + code);
        lines.add("Date: " + LocalDate.now());
        lines.add("");
        long bought = 0, paid = 0;
        List<Seed.Order> list = new ArrayList<>(ordersOf(code));
        list.sort(Comparator.comparingLong(o -> o.created));
        for (Seed.Order o : list) {
            boolean ret = o.status.equals("returned");
            if (!ret) bought += o.total;
            lines.add(String.format(Locale.US, "%s  invoice %s  %,d Rials%s", day(o.created), o.code, o.total,
                    ret ? " (returned)" : ""));
        }
        for (Seed.Payment p : db.payments) {
            if (!p.code.equals(code)) continue;
            if (!p.returned) paid += p.amount;
            lines.add(String.format(Locale.US, "%s  %s payment  %,d Rials%s", day(s.startedAt - p.days_ago * Seed.DAY),
                    p.kind, p.amount, p.returned ? " (returned)" : ""));
        }
        lines.add("");
        lines.add(String.format(Locale.US, "Purchases %,d Rials, payments %,d Rials, balance due %,d Rials",
                bought, paid, bought - paid));
        return new Raw("application/pdf", pdf(lines));
    }

    private static String day(long millis) {
        return LocalDate.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).toString();
    }

    static byte[] pdf(List<String> lines) {
        StringBuilder c = new StringBuilder("BT /F1 11 Tf 15 TL 50 790 Td\n");
        for (String l : lines) {
            c.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        c.append("ET");
        String[] obj = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < obj.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format(Locale.US, "%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(obj.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------- delivery schedule ----------

    /** Shifts 8-13 and 14-19, or hourly slots 9-17; none on Fridays or past days, and none already over today. */
    private Object schedule(Req r, boolean shifts) {
        LocalDate d;
        try {
            d = LocalDate.parse(r.s("date"));
        } catch (Exception e) {
            return fail("failed", "تاریخ نامعتبر است");
        }
        LocalDateTime now = LocalDateTime.now();
        boolean open = !d.isBefore(now.toLocalDate()) && d.getDayOfWeek() != DayOfWeek.FRIDAY;
        List<Object> times = new ArrayList<>();
        int slots = shifts ? 2 : 8;
        for (int i = 1; i <= slots; i++) {
            int start = shifts ? (i == 1 ? 8 : 14) : 8 + i, end = shifts ? start + 5 : start + 1;
            boolean active = open && (d.isAfter(now.toLocalDate()) || now.getHour() < (shifts ? end : start));
            String from = String.format(Locale.US, "%02d:00", start), to = String.format(Locale.US, "%02d:00", end);
            times.add(shifts
                    ? map("IntervalID", String.valueOf(i), "name", (i == 1 ? "صبح " : "عصر ") + from + " تا " + to,
                            "IsActive", active ? "1" : "0")
                    : map("IntervalID", String.valueOf(i), "StartTime", from, "EndTime", to, "IsActive", active ? "1" : "0"));
        }
        return ok("times", times);
    }
}
