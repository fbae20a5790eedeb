/*
 * Stand-in for the shop's web server (test and run-time helper, not part of the app): the catalog
 * routes. Categories form a 4-level tree, each product sits in a level-4 category; lists are
 * filtered, sorted and paged (from 1) from the product table; search, facets and comments work
 * over the same state.
 */
package shopserver;

import shopserver.ShopServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.map;
import static shopserver.ShopServer.norm;
import static shopserver.ShopServer.ok;

/**
 * Every lookup scans the seeded lists; only categories are indexed by id. Before routes()
 * registers its handlers, the constructor fills in missing category and brand image names and
 * numbers the comments from 1 in seed order. Advanced search, its result counts and the facet
 * counts all share matches(). That method can skip one named filter, so each facet is counted as
 * if its own choice were lifted.
 */
final class Catalog {

    /** How many items the home strips (new, sale) show. */
    static final int HOME = 10;

    private final ShopServer s;
    private final Seed db;
    private final Map<Long, Seed.Cat> cats = new HashMap<>();

    Catalog(ShopServer s) {
        this.s = s;
        this.db = s.db;
        for (Seed.Cat c : db.categories) {
            if (c.image == null) c.image = "c" + c.id + ".png";
            cats.put(c.id, c);
        }
        for (Seed.Brand b : db.brands) if (b.image == null) b.image = "b" + b.id + ".png";
        long id = 0;
        for (Seed.Comment c : db.comments) c.id = ++id;
    }

    void routes() {
        s.route("GET api/categories", r -> ok("categories", children(0).stream().map(c -> map("cat_id", c.id,
                "cat_name", c.name, "cat_image", c.image, "haschild", hasChild(c))).toList()));
        s.route("GET api/categories/main", r -> ok("categories", children(0).stream().map(c -> map("id",
                String.valueOf(c.id), "name", c.name, "haschild", hasChild(c), "image", c.image, "for_id", "0")).toList()));
        s.route("GET api/categories/sub", r -> node(r, "subcat", "subcat"));
        s.route("GET api/categories/last", r -> node(r, "lastcat", "lastcat"));
        s.route("GET api/categories/final", r -> node(r, "fcats", "fcat"));
        s.route("GET api/categories/brands", r -> node(r, "fcats", "fcat"));
        s.route("GET api/brands", r -> ok("brands", db.brands.stream().map(this::brandJson).toList()));
        s.route("GET api/brands/categories", this::brandCategories);
        s.route("GET api/products/category", this::byCategory);
        s.route("GET api/products/brand", this::byBrand);
        s.route("GET api/products/new", r -> products(order(flagged('n'), "new"), r.i("page", 1), r.i("count", 6)));
        s.route("GET api/products/new/home", r -> products(order(flagged('n'), "new"), 1, HOME));
        s.route("GET api/products/sale", r -> products(flagged('s'), r.i("page", 1), r.i("count", 6)));
        s.route("GET api/products/sale/home", r -> products(flagged('s'), 1, HOME));
        s.route("GET api/products/next", r -> products(flagged('x'), r.i("page", 1), r.i("count", 6)));
        s.route("GET api/products/search", this::search);
        s.route("GET api/products/same", this::same);
        s.route("GET api/products/similar", this::similar);
        s.route("GET api/products/detail", r -> {
            Seed.Prod p = prod(r.s("id"));
            return p == null ? fail("failed", "کالا یافت نشد") : ok("product", productsJson(p));
        });
        s.route("POST api/products/notify", this::notifyMe);
        s.route("GET api/comments", this::comments);
        s.route("POST api/comments", this::addComment);
        s.route("GET api/search/filters", r -> allFilters());
        s.route("GET api/search/filters/available", this::availableFilters);
        s.route("GET api/search/products", this::advancedSearch);
    }

    // ---------- lookups ----------

    Seed.Cat cat(long id) {
        return cats.get(id);
    }

    Seed.Brand brand(long id) {
        for (Seed.Brand b : db.brands) if (b.id == id) return b;
        return null;
    }

    Seed.Prod prod(String id) {
        for (Seed.Prod p : db.products) if (String.valueOf(p.id).equals(id)) return p;
        return null;
    }

    List<Seed.Cat> children(long parent) {
        return db.categories.stream().filter(c -> c.parent == parent).toList();
    }

    private String hasChild(Seed.Cat c) {
        return children(c.id).isEmpty() ? "0" : "1";
    }

    /** Category ids of a product from level 1 down to its own level-4 category. */
    long[] chain(Seed.Prod p) {
        List<Long> up = new ArrayList<>();
        for (Seed.Cat c = cat(p.cat); c != null; c = cat(c.parent)) up.add(0, c.id);
        long[] out = new long[4];
        for (int i = 0; i < out.length && i < up.size(); i++) out[i] = up.get(i);
        return out;
    }

    boolean under(Seed.Prod p, long catId) {
        for (long id : chain(p)) if (id == catId) return true;
        return false;
    }

    /** The names of a product's categories, level 1 to 4, joined by spaces. */
    String catNames(Seed.Prod p) {
        StringBuilder b = new StringBuilder();
        for (long id : chain(p)) if (cat(id) != null) b.append(cat(id).name).append(' ');
        return b.toString();
    }

    /** True when every word of the term occurs in the product's name or brand. */
    boolean nameMatches(Seed.Prod p, String term) {
        Seed.Brand b = brand(p.brand);
        String text = norm(p.name + " " + (b == null ? "" : b.name));
        List<String> words = ShopServer.words(term);
        return !words.isEmpty() && words.stream().allMatch(text::contains);
    }

    private List<Seed.Prod> where(Predicate<Seed.Prod> test) {
        return db.products.stream().filter(test).collect(Collectors.toCollection(ArrayList::new));
    }

    private List<Seed.Prod> flagged(char flag) {
        return where(p -> p.is(flag));
    }

    // ---------- JSON shapes ----------

    Map<String, Object> brandJson(Seed.Brand b) {
        return map("id", b.id, "name", b.name, "image", b.image, "selected", "0");
    }

    private Map<String, Object> categoryJson(Seed.Cat c) {
        return map("cat_id", c.id, "cat_name", c.name, "cat_image", c.image, "haschild", hasChild(c));
    }

    private List<Object> images(Seed.Prod p) {
        return p.images.stream().map(n -> (Object) map("name", n, "product_id", p.id)).toList();
    }

    /** The list item and page shape of the product (model.Product). */
    Map<String, Object> productJson(Seed.Prod p) {
        long[] ch = chain(p);
        return map("id", p.id, "vitrin", p.vitrin, "name", p.name, "image", p.image, "price", p.price,
                "price_discount", p.old, "hamprice", p.cash, "hamprice_discount", p.cheque, "barcode", p.barcode,
                "description", p.desc, "is_pack", p.pack > 1 ? "1" : "0", "pack", String.valueOf(p.pack),
                "unit", p.unit, "sale", p.is('s') ? 1 : 0, "maincat_id", ch[0], "subcat_id", ch[1],
                "lastcat_id", ch[2], "qty", p.qty, "product_images", images(p));
    }

    /** The detail and search shape of the product (model.Products). */
    Map<String, Object> productsJson(Seed.Prod p) {
        Seed.Brand b = brand(p.brand);
        List<Object> attrs = new ArrayList<>();
        for (Seed.Attr a : db.attributes) {
            String v = p.attrs.get(a.slug);
            if (v != null) attrs.add(map("name", a.name, "slug", a.slug, "value", v));
        }
        return map("id", String.valueOf(p.id), "code", p.barcode, "title", p.name,
                "brand_id", String.valueOf(p.brand), "brand_name", b == null ? "" : b.name,
                "category_id", String.valueOf(p.cat), "category_name", cat(p.cat).name, "image", p.image,
                "attributes", attrs, "barcode", p.barcode, "qty", p.qty, "price", p.price, "price_discount", p.old,
                "hamprice", p.cash, "hamprice_discount", p.cheque, "pack", String.valueOf(p.pack),
                "is_pack", p.pack > 1 ? "1" : "0", "unit", p.unit, "status", p.qty > 0 ? "1" : "0",
                "description", p.desc, "vitrin", p.vitrin, "product_images", images(p));
    }

    static <T> List<T> page(List<T> all, int page, int count) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * Math.max(count, 0)));
        return all.subList(from, Math.min(all.size(), from + Math.max(count, 0)));
    }

    private Map<String, Object> products(List<Seed.Prod> list, int page, int count) {
        return ok("count_total", list.size(), "products", page(list, page, count).stream().map(this::productJson).toList());
    }

    /** "new": new ones first, "arzan": cheapest first, "avalible": in stock only, else catalog order. */
    private List<Seed.Prod> order(List<Seed.Prod> list, String filter) {
        switch (filter) {
            case "new" -> list.sort(Comparator.comparing((Seed.Prod p) -> !p.is('n')).thenComparing(p -> -p.id));
            case "arzan" -> list.sort(Comparator.comparingLong(p -> p.price));
            case "avalible" -> list.removeIf(p -> p.qty <= 0);
            default -> list.sort(Comparator.comparingLong(p -> p.id));
        }
        return list;
    }

    // ---------- categories and brands ----------

    /** One node of the tree: its children, the brands of its products and its main category's tags. */
    private Object node(Req r, String key, String prefix) {
        Seed.Cat c = cat(r.l("cat_id", -1));
        if (c == null) return fail("failed", "دسته یافت نشد");
        List<Object> kids = children(c.id).stream().map(k -> (Object) map(prefix + "_id", k.id,
                prefix + "_name", k.name, prefix + "_parent_id", c.id)).toList();
        Set<Long> brandIds = new LinkedHashSet<>();
        for (Seed.Prod p : where(p -> under(p, c.id))) brandIds.add(p.brand);
        List<Object> brands = brandIds.stream().map(id -> (Object) brandJson(brand(id))).toList();
        Seed.Cat main = c;
        while (main.parent != 0) main = cat(main.parent);
        List<Object> tags = new ArrayList<>();
        tags.add(map("id", 0, "name", "همه گروه ها", "cat_id", String.valueOf(main.id)));
        for (Seed.Tag t : db.tags) {
            if (t.cat == main.id) tags.add(map("id", t.id, "name", t.name, "cat_id", String.valueOf(t.cat)));
        }
        return ok(key, kids, "brands", brands, "tagsList", tags);
    }

    private Object brandCategories(Req r) {
        Seed.Brand b = brand(r.l("brand_id", -1));
        if (b == null) return fail("failed", "برند یافت نشد");
        List<Object> list = new ArrayList<>();
        for (Seed.Cat c : children(0)) {
            if (!where(p -> p.brand == b.id && under(p, c.id)).isEmpty()) list.add(categoryJson(c));
        }
        return ok("categories", list);
    }

    // ---------- product lists ----------

    /** Products under a category node; brandid and group pick a tag of its main category. */
    private Object byCategory(Req r) {
        Seed.Cat c = cat(r.l("id", -1));
        if (c == null) return fail("failed", "دسته یافت نشد");
        long tag = r.l("brandid", -1);
        String group = r.s("group");
        boolean byTag = tag > 0 && !group.isEmpty() && !group.equals("0");
        List<Seed.Prod> list = where(p -> under(p, c.id) && (!byTag || p.tags.contains(tag)));
        return products(order(list, r.s("filter")), r.i("page", 1), r.i("count", 6));
    }

    private Object byBrand(Req r) {
        long brand = r.l("brand_id", -1), cat = r.l("cat_id", -1);
        if (brand(brand) == null) return fail("failed", "برند یافت نشد");
        List<Seed.Prod> list = where(p -> p.brand == brand && (cat <= 0 || under(p, cat)));
        return products(order(list, r.s("filter")), r.i("page", 1), r.i("count", 6));
    }

    /** type "barcode": the exact barcode; otherwise every word of term in the name or brand. */
    private Object search(Req r) {
        String term = r.s("term");
        List<Seed.Prod> list = r.s("type").equals("barcode")
                ? where(p -> p.barcode.equals(norm(term)))
                : where(p -> nameMatches(p, term));
        return products(list, r.i("page", 1), r.i("count", 6));
    }

    /** The same-category strip: ids of levels 1 to 3, "0" for any. */
    private Object same(Req r) {
        String[] want = {r.s("mainid"), r.s("subid"), r.s("lastid")};
        List<Seed.Prod> list = where(p -> {
            long[] ch = chain(p);
            for (int i = 0; i < want.length; i++) {
                if (!want[i].isEmpty() && !want[i].equals("0") && !want[i].equals(String.valueOf(ch[i]))) return false;
            }
            return true;
        });
        return products(list, 1, HOME);
    }

    /**
     * Same level-4 category first, then same brand, without the product itself. A caller that
     * knows only the product (the list screens' Product has no brand) gets the product's own.
     */
    private Object similar(Req r) {
        String id = r.s("product_id");
        Seed.Prod self = prod(id);
        String cat = r.s("category_id").isEmpty() && self != null ? String.valueOf(self.cat) : r.s("category_id");
        String brand = r.s("brand_id").isEmpty() && self != null ? String.valueOf(self.brand) : r.s("brand_id");
        List<Seed.Prod> list = where(p -> !String.valueOf(p.id).equals(id)
                && (String.valueOf(p.cat).equals(cat) || String.valueOf(p.brand).equals(brand)));
        list.sort(Comparator.comparing((Seed.Prod p) -> !String.valueOf(p.cat).equals(cat)));
        return ok("products", page(list, 1, HOME).stream().map(this::productsJson).toList());
    }

    private Object notifyMe(Req r) {
        Seed.Prod p = prod(r.s("product_id"));
        if (p == null || s.user(r.s("user_id")) == null) return fail("failed", "کالا یا کاربر یافت نشد");
        s.notifyRequests.add(map("user_id", r.s("user_id"), "product_id", p.id, "ishamkar", r.s("ishamkar")));
        return ok("message", "پس از موجود شدن کالا به شما اطلاع می دهیم");
    }

    // ---------- comments ----------

    private Object comments(Req r) {
        long product = r.l("product_id", -1);
        List<Object> list = new ArrayList<>();
        db.comments.stream().filter(c -> c.product == product)
                .sorted(Comparator.comparingLong((Seed.Comment c) -> c.created).reversed())
                .forEach(c -> list.add(map("id", String.valueOf(c.id), "user_id", String.valueOf(c.user),
                        "product_id", String.valueOf(c.product), "title", c.market, "detail", c.text, "name", c.name,
                        "created_at", ShopServer.date(c.created), "type", c.type)));
        return ok("comentlist", list);
    }

    private Object addComment(Req r) {
        Seed.Prod p = prod(r.s("product_id"));
        if (p == null) return fail("failed", "کالا یافت نشد");
        if (r.s("comment").isEmpty()) return fail("failed", "متن دیدگاه خالی است");
        Seed.Comment c = new Seed.Comment();
        c.id = db.comments.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
        c.product = p.id;
        c.user = r.l("user_id", 0);
        c.name = r.s("fullname");
        c.market = r.s("marketname");
        c.text = r.s("comment");
        c.type = r.s("ishamkar").equals("1") ? "1" : "0";
        c.created = System.currentTimeMillis();
        db.comments.add(c);
        return ok("message", "دیدگاه شما ثبت شد");
    }

    // ---------- advanced search: filters, facet counts, results ----------

    private boolean isAttr(String key) {
        return db.attributes.stream().anyMatch(a -> a.slug.equals(key));
    }

    /** Whether a product passes every filter but the one named skip. */
    private boolean matches(Seed.Prod p, Map<String, String> f, String skip) {
        for (Map.Entry<String, String> e : f.entrySet()) {
            String k = e.getKey(), v = e.getValue().trim();
            if (k.equals(skip) || v.isEmpty()) continue;
            boolean ok = switch (k) {
                case "search" -> nameMatches(p, v);
                case "main_cat_id" -> String.valueOf(chain(p)[0]).equals(v);
                case "type_cat_id" -> String.valueOf(p.cat).equals(v);
                case "brand_id" -> String.valueOf(p.brand).equals(v);
                case "in_stock" -> !v.equals("1") || p.qty > 0;
                default -> !isAttr(k) || v.equals(p.attrs.get(k));
            };
            if (!ok) return false;
        }
        return true;
    }

    private long count(Map<String, String> f, String skip, Predicate<Seed.Prod> also) {
        return db.products.stream().filter(p -> matches(p, f, skip) && also.test(p)).count();
    }

    private List<Object> mainFacet(Map<String, String> f) {
        List<Object> out = new ArrayList<>();
        for (Seed.Cat c : children(0)) {
            long n = count(f, "main_cat_id", p -> chain(p)[0] == c.id);
            if (n > 0) out.add(map("id", String.valueOf(c.id), "name", c.name, "product_count", String.valueOf(n)));
        }
        return out;
    }

    private List<Object> brandFacet(Map<String, String> f) {
        List<Object> out = new ArrayList<>();
        for (Seed.Brand b : db.brands) {
            long n = count(f, "brand_id", p -> p.brand == b.id);
            if (n > 0) out.add(map("id", String.valueOf(b.id), "name", b.name, "product_count", String.valueOf(n)));
        }
        return out;
    }

    private Set<String> values(String slug) {
        Set<String> out = new TreeSet<>();
        for (Seed.Prod p : db.products) if (p.attrs.containsKey(slug)) out.add(p.attrs.get(slug));
        return out;
    }

    private Object allFilters() {
        Map<String, String> none = Map.of();
        Map<String, Object> values = new LinkedHashMap<>();
        for (Seed.Attr a : db.attributes) values.put(a.slug, new ArrayList<>(values(a.slug)));
        return ok("message", "", "data", map("brands", brandFacet(none), "main_categories", mainFacet(none),
                "attribute_groups", db.attributes.stream().map(a -> map("id", a.id, "name", a.name, "slug", a.slug,
                        "sort_order", a.id)).toList(),
                "attributes_values", values));
    }

    /** Counts of each option over the products that pass the other filters. */
    private Object availableFilters(Req r) {
        Map<String, String> f = r.p;
        Map<String, Object> attrs = new LinkedHashMap<>();
        for (Seed.Attr a : db.attributes) {
            List<Object> list = new ArrayList<>();
            for (String v : values(a.slug)) {
                long n = count(f, a.slug, p -> v.equals(p.attrs.get(a.slug)));
                if (n > 0) list.add(map("value", v, "product_count", String.valueOf(n)));
            }
            attrs.put(a.slug, list);
        }
        // type categories are the level-4 categories, grouped under their level-3 parent
        Map<Long, List<Object>> groups = new LinkedHashMap<>();
        Map<Long, Long> totals = new HashMap<>();
        for (Seed.Cat c : db.categories) {
            if (level(c) != 4) continue;
            long n = count(f, "type_cat_id", p -> p.cat == c.id);
            if (n == 0) continue;
            groups.computeIfAbsent(c.parent, k -> new ArrayList<>()).add(map("id", String.valueOf(c.id),
                    "name", c.name, "product_count", String.valueOf(n)));
            totals.merge(c.parent, n, Long::sum);
        }
        List<Object> grouped = new ArrayList<>();
        groups.forEach((g, items) -> grouped.add(map("group_id", String.valueOf(g), "group_name", cat(g).name,
                "total_count", String.valueOf(totals.get(g)), "items", items)));
        return ok("message", "", "data", map("product_count", String.valueOf(count(f, "", p -> true)),
                "main_categories", mainFacet(f), "brands", brandFacet(f), "attributes", attrs,
                "type_categories_grouped", grouped));
    }

    private int level(Seed.Cat c) {
        int level = 1;
        for (Seed.Cat x = c; x.parent != 0; x = cat(x.parent)) level++;
        return level;
    }

    private Object advancedSearch(Req r) {
        List<Seed.Prod> list = where(p -> matches(p, r.p, ""));
        switch (r.s("sort")) {
            case "price_asc" -> list.sort(Comparator.comparingLong(p -> p.price));
            case "price_desc" -> list.sort(Comparator.comparingLong((Seed.Prod p) -> p.price).reversed());
            default -> list.sort(Comparator.comparingLong(p -> p.id));
        }
        int page = Math.max(1, r.i("page", 1)), limit = Math.max(1, r.i("limit", 20));
        return ok("message", "", "data", map("products", page(list, page, limit).stream().map(this::productsJson).toList(),
                "total", list.size(), "page", page, "limit", limit, "total_pages", (list.size() + limit - 1) / limit));
    }
}
