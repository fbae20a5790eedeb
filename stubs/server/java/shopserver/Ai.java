/*
 * Stand-in for the shop's web server (test and run-time helper, not part of the app): the shop
 * assistant's routes, and v1/chat/completions, a plain stand-in for the language model the chat
 * screen calls. It is no model: it reads the request's prompts and answers in the same reply shape,
 * with a message type from keyword rules over the user's text, the product words of the text
 * (those that occur in the catalog's names), or a short plain reply.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import shopserver.ShopServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import static shopserver.ShopServer.map;
import static shopserver.ShopServer.money;
import static shopserver.ShopServer.norm;
import static shopserver.ShopServer.words;

/**
 * Builds its word sets once, in the constructor, from the seeded product, category and brand
 * names, so names added to the catalog later are not seen by productWords or classify. The same
 * keyword helpers (classify, productWords, rankingType) serve both the REST routes and chat. Chat
 * picks its answer by phrases found in the first system prompt.
 */
final class Ai {

    /** Words that never name a product: adjectives, question words and fillers. */
    static final Set<String> STOP = Set.of("ارزان", "ارزون", "ارزانتر", "ارزانترین", "گران", "گرون", "گرانتر",
            "گرانترین", "ترین", "نو", "لوکس", "دست", "دوم", "قیمت", "قیمتش", "چند", "چنده", "چقدر", "موجود", "دارید",
            "دارین", "داری", "هست", "است", "لیست", "انواع", "مدل", "من", "از", "را", "رو", "به", "با", "که", "و", "یک",
            "این", "آن", "چی", "چه", "ها", "های", "خریدم", "خرید", "کردم", "می", "میخوام", "بده", "نشان", "کن", "لطفا",
            "پرفروش", "پرطرفدار", "محبوب", "بهترین", "محصولات", "محصول", "اجناس", "فروشگاه", "کالا", "کالاهای", "در",
            "دسته", "برای", "تا", "کنون", "تاکنون", "عدد", "سلام", "پر", "فروش", "طرفدار", "کدام", "کدوم");
    private static final Pattern RANKING = Pattern.compile(
            "(ارزان|ارزون|گران|گرون|پرفروش|پر فروش|پرطرفدار|پر طرفدار|محبوب)\\s*ترین|بهترین");

    private final ShopServer s;
    private final Set<String> nouns = new HashSet<>();
    private final Set<String> brands = new HashSet<>();
    private int replies;

    Ai(ShopServer s) {
        this.s = s;
        for (Seed.Prod p : s.db.products) nouns.addAll(words(p.name));
        for (Seed.Cat c : s.db.categories) nouns.addAll(words(c.name));
        for (Seed.Brand b : s.db.brands) brands.addAll(words(b.name));
        nouns.removeAll(STOP);
        nouns.removeIf(w -> w.matches("\\d+"));
    }

    void routes() {
        s.route("POST api/ai/classify", r -> {
            String m = r.s("message");
            if (m.isEmpty()) return map("status", false, "message", "پیام خالی است");
            return map("status", true, "data", map("type", classify(m), "processed_message", norm(m),
                    "original_message", m));
        });
        s.route("GET api/ai/products/search", r -> first(10, p -> s.catalog.nameMatches(p, r.s("name"))));
        s.route("GET api/ai/products/similar", r -> similar(r.s("name")));
        s.route("GET api/ai/products/ranked", this::ranked);
        s.route("GET api/ai/last-order", r -> {
            Seed.Order o = s.orders.last(r.s("code"));
            List<Object> out = new ArrayList<>();
            if (o != null) for (Seed.Line l : o.lines) out.add(s.catalog.productJson(s.catalog.prod(String.valueOf(l.product))));
            return out;
        });
        s.route("GET api/ai/purchase-total", this::purchaseTotal);
        s.route("GET api/ai/havale", r -> s.orders.havaleLines(r.s("code")));
        s.route("GET api/ai/account", r -> s.orders.accountLines(r.s("code")));
        s.route("POST v1/chat/completions", this::chat);
    }

    // ---------- the message types ----------

    private static boolean has(String text, String... keys) {
        for (String k : keys) if (text.contains(k)) return true;
        return false;
    }

    /** The message type by keyword rules; the first rule that matches wins. */
    String classify(String message) {
        String t = norm(message);
        if (t.isEmpty()) return "GENERAL";
        if (has(t, "خریدم", "خریده ام", "خریداری کرده")) return "PURCHASE_INQUIRY";
        if (has(t, "حواله", "وضعیت بار", "بار من", "پیگیری", "وضعیت سفارش")) return "HISTORY_INQUIRY";
        if (has(t, "سفارش", "آخرین خرید", "خرید قبلی")) return "ORDER_INQUIRY";
        if (has(t, "فاکتور", "مانده", "حساب", "تخفیف", "ارسال رایگان", "بدهی", "اعتبار")) return "ACCOUNT_INQUIRY";
        if (RANKING.matcher(t).find()) {
            return productWords(t, false, false).isEmpty() ? "PRODUCT_RANKING_UNFILTERED" : "PRODUCT_RANKING_FILTERED";
        }
        if (has(t, "قیمت", "چند", "موجود", "دارید", "دارین", "لیست", "انواع") || !productWords(t, false, false).isEmpty()) {
            return "PRODUCT_INQUIRY";
        }
        if (has(t, "سلام", "درود", "خوبی", "وقت بخیر", "صبح بخیر")) return "GREETING";
        return "GENERAL";
    }

    /**
     * The words of a text that name a product or category in the catalog, in their order; brand
     * names too when asked; only the first such word when asked.
     */
    String productWords(String text, boolean withBrand, boolean firstOnly) {
        List<String> out = new ArrayList<>();
        for (String w : words(text)) {
            boolean noun = nouns.contains(w) && !brands.contains(w);
            if ((noun || withBrand && brands.contains(w)) && !out.contains(w)) {
                out.add(w);
                if (firstOnly) break;
            }
        }
        return String.join(" ", out);
    }

    private static String rankingType(String text) {
        String t = norm(text);
        if (t.equals("cheapest") || t.equals("most_expensive") || t.equals("best_selling") || t.equals("most_popular")) {
            return t;
        }
        if (has(t, "ارزان", "ارزون", "کم قیمت", "قیمت پایین")) return "cheapest";
        if (has(t, "گران", "گرون", "قیمت بالا", "لوکس")) return "most_expensive";
        if (has(t, "پرفروش", "پر فروش", "بیشترین فروش")) return "best_selling";
        if (has(t, "پرطرفدار", "پر طرفدار", "محبوب", "بهترین")) return "most_popular";
        return "cheapest";
    }

    // ---------- product routes ----------

    private List<Object> first(int n, Predicate<Seed.Prod> test) {
        return s.db.products.stream().filter(test).limit(n).map(p -> (Object) s.catalog.productJson(p)).toList();
    }

    /** Products sharing a word with the name, in their name or categories; most shared words first. */
    private Object similar(String name) {
        List<String> want = words(name).stream().filter(w -> !STOP.contains(w)).toList();
        List<Seed.Prod> hits = new ArrayList<>();
        for (Seed.Prod p : s.db.products) if (shared(p, want) > 0) hits.add(p);
        hits.sort(Comparator.comparingInt((Seed.Prod p) -> -shared(p, want)));
        return hits.stream().limit(10).map(p -> (Object) s.catalog.productJson(p)).toList();
    }

    private int shared(Seed.Prod p, List<String> want) {
        String text = norm(p.name + " " + s.catalog.catNames(p));
        return (int) want.stream().filter(text::contains).count();
    }

    /** The top five by price, sales or popularity (likes and views), within a category when given. */
    private Object ranked(Req r) {
        String type = rankingType(r.s("type"));
        List<String> cat = words(r.s("category")).stream().filter(w -> !STOP.contains(w)).toList();
        List<Seed.Prod> list = new ArrayList<>();
        for (Seed.Prod p : s.db.products) {
            String text = norm(p.name + " " + s.catalog.catNames(p));
            if (cat.stream().allMatch(text::contains)) list.add(p);
        }
        Comparator<Seed.Prod> by = switch (type) {
            case "most_expensive" -> Comparator.comparingLong((Seed.Prod p) -> -p.price);
            case "best_selling" -> Comparator.comparingInt((Seed.Prod p) -> -p.sold);
            case "most_popular" -> Comparator.comparingInt((Seed.Prod p) -> -(p.likes + p.views));
            default -> Comparator.comparingLong((Seed.Prod p) -> p.price);
        };
        list.sort(by);
        return list.stream().limit(5).map(p -> (Object) s.catalog.productJson(p)).toList();
    }

    /** How much of a product the customer code has bought, as one sentence (a JSON string). */
    private Object purchaseTotal(Req r) {
        String product = r.s("product");
        if (s.usersOfCode(r.s("code")).isEmpty()) return "کد مشتری معتبر نیست";
        List<String> want = words(product).stream().filter(w -> !STOP.contains(w)).toList();
        long amount = 0, sum = 0;
        for (Seed.Order o : s.orders.ordersOf(r.s("code"))) {
            if (o.status.equals("returned")) continue;
            for (Seed.Line l : o.lines) {
                if (!want.isEmpty() && want.stream().allMatch(norm(l.name)::contains)) {
                    amount += l.amount;
                    sum += l.cash * l.amount;
                }
            }
        }
        if (amount == 0) return "هیچ خریدی از «" + product + "» برای شما ثبت نشده است.";
        return "شما تاکنون " + amount + " عدد «" + product + "» به مبلغ " + money(sum) + " ریال خریداری کرده اید.";
    }

    // ---------- the chat stand-in ----------

    private Object chat(Req r) {
        if (r.body == null || !r.body.isJsonObject() || !r.body.getAsJsonObject().has("messages")) {
            return map("error", map("message", "messages is required"));
        }
        // Only the first system message and the last user message are read, and every other turn
        // is dropped. This differs from the real chat completions API, which takes the whole
        // conversation into account.
        String system = "", user = "";
        for (JsonElement e : r.body.getAsJsonObject().getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            String role = m.has("role") ? m.get("role").getAsString() : "";
            String content = m.has("content") && !m.get("content").isJsonNull() ? m.get("content").getAsString() : "";
            if (role.equals("system") && system.isEmpty()) system = content;
            if (role.equals("user")) user = content;
        }
        // the extraction prompts put the user's sentence after the first line break
        String text = user.contains("\n") ? user.substring(user.indexOf('\n') + 1) : user;
        String answer;
        if (system.contains("PRODUCT_INQUIRY") && system.contains("GENERAL")) {
            int a = user.indexOf('"'), b = user.lastIndexOf('"');
            answer = classify(a >= 0 && b > a ? user.substring(a + 1, b) : user);
        } else if (system.contains("نام پایه محصولات")) {
            answer = orText(productWords(text, true, false), text);
        } else if (system.contains("استخراج کننده نام محصول")) {
            answer = orText(productWords(text, false, true), text);
        } else if (system.contains("نوع رتبه بندی")) {
            answer = rankingType(text) + "|" + productWords(text, false, false);
        } else {
            answer = reply(user);
        }
        // Of the request's fields only model is read and echoed back, so settings such as
        // temperature or max_tokens have no effect. The reply also has no usage block, which a
        // real chat completions response carries.
        String model = r.s("model");
        return map("id", "chatcmpl-" + (++replies), "object", "chat.completion", "created", System.currentTimeMillis() / 1000,
                "model", model, "choices", List.of(map("index", 0, "message", map("role", "assistant", "content", answer),
                        "finish_reason", "stop")));
    }

    /** The found words, else the text without its filler words. */
    private static String orText(String found, String text) {
        if (!found.isEmpty()) return found;
        return String.join(" ", words(text).stream().filter(w -> !STOP.contains(w) && !w.matches("\\d+")).toList());
    }

    private String reply(String user) {
        String phone = s.db.info.has("phone") ? s.db.info.get("phone").getAsString() : "";
        switch (classify(user)) {
            case "GREETING":
                return "سلام! چطور می‌توانم کمکتان کنم؟";
            case "PRODUCT_INQUIRY":
            case "PRODUCT_RANKING_FILTERED":
            case "PRODUCT_RANKING_UNFILTERED": {
                String w = productWords(user, true, false);
                return w.isEmpty() ? "لطفا نام محصول را بنویسید تا آن را برایتان پیدا کنم."
                        : "برای دیدن «" + w + "» نام آن را در جستجوی فروشگاه بنویسید.";
            }
            case "ORDER_INQUIRY":
                return "سفارش های شما در بخش تاریخچه سفارش ها آمده است.";
            default:
                return "پیام شما رسید: «" + user.trim() + "». برای راهنمایی بیشتر با شماره " + phone + " تماس بگیرید.";
        }
    }
}
