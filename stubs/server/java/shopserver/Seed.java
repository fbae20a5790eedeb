/*
 * Stand-in for the shop's web server (test and run-time helper, not part of the app): the types of
 * its in-memory state, first read from seed.json beside this package. Dates in the seed are given
 * as days before the start, so the data stays recent whenever the server runs.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Seed {

    static final long DAY = 24L * 3600 * 1000;

    JsonObject info;
    Map<String, String> phones = new LinkedHashMap<>();
    List<User> users = new ArrayList<>();
    List<Cat> categories = new ArrayList<>();
    List<Tag> tags = new ArrayList<>();
    List<Brand> brands = new ArrayList<>();
    List<Attr> attributes = new ArrayList<>();
    List<Prod> products = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<Payment> payments = new ArrayList<>();
    List<News> news = new ArrayList<>();
    List<Notif> notifications = new ArrayList<>();

    static Seed load() {
        try (Reader r = new InputStreamReader(Seed.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    static final class User {
        long id;
        String fullname = "";
        String phone = "";
        boolean partner;
        boolean active = true;
        String code = "";
        String market = "";
        transient String otp;
    }

    static final class Cat {
        long id;
        String name;
        long parent;
        String image;
    }

    static final class Tag {
        long id;
        String name;
        long cat;
    }

    static final class Brand {
        long id;
        String name;
        String image;
    }

    static final class Attr {
        int id;
        String name;
        String slug;
    }

    static final class Prod {
        long id;
        String name;
        long cat;
        long brand;
        long price;
        long old;
        long cash;
        long cheque;
        long qty;
        int pack = 1;
        String unit = "عدد";
        String barcode = "";
        String image;
        List<String> images = new ArrayList<>();
        /** n = new, s = on sale, x = coming next. */
        String flags = "";
        int sold;
        int likes;
        List<Long> tags = new ArrayList<>();
        Map<String, String> attrs = new LinkedHashMap<>();
        String vitrin = "1";
        String desc = "";
        transient int views;

        boolean is(char flag) {
            return flags.indexOf(flag) >= 0;
        }
    }

    static final class Comment {
        long id;
        long product;
        long user;
        String name = "";
        String market = "";
        String text = "";
        String type = "0";
        int days_ago;
        transient long created;
    }

    static final class Line {
        long product;
        int amount;
        String name;
        String unit;
        long price;
        long cash;
        long cheque;
    }

    static final class Order {
        long id;
        long user;
        int days_ago;
        String status = "wait";
        List<Line> lines = new ArrayList<>();
        transient String code;
        transient long created;
        transient String type = "";
        transient String buyer = "";
        transient String phone = "";
        transient String address = "";
        transient String comment = "";
        transient String olaviat = "1";
        transient String ersaldate = "";
        transient String ersalshift = "";
        transient String ersaltime = "";
        transient long total;
        transient long totalCheck;
    }

    static final class Payment {
        String code;
        int days_ago;
        long amount;
        String kind = "cash";
        boolean returned;
    }

    static final class News {
        long id;
        String name;
        String image;
        String video = "";
        long brand;
    }

    static final class Notif {
        long id;
        long user;
        String title;
        String body;
        String type = "0";
        String item = "";
        int days_ago;
        transient long created;
    }
}
