/*
 * Maps the initial filter reply: status, message and a Data block of brands, main categories,
 * attribute groups and a value list for each attribute. Every class is Serializable. No list or
 * map is initialized, so a missing key leaves it null, and callers must check for that before
 * iterating.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

// مدل‌های داده
public class InitialFilterResponse implements Serializable {

    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public Data data;

    /**
     * attributesValues is keyed by a string and holds plain strings with no per-value counts.
     */
    public static class Data implements Serializable {
        @SerializedName("brands")
        public List<SimpleItem> brands;

        @SerializedName("main_categories")
        public List<SimpleItem> mainCategories;

        @SerializedName("attribute_groups")
        public List<AttributeGroup> attributeGroups;

        // مقادیر هر ویژگی به صورت آرایه ساده از رشته‌ها
        @SerializedName("attributes_values")
        public Map<String, List<String>> attributesValues;
    }

    public static class SimpleItem implements Serializable {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("product_count")
        public String productCount;

        // خروجی کامل با فرمت: نام (تعداد)
        @Override
        public String toString() {
            // A null count or exactly "0" gives the bare name; any other text, even an empty
            // string, is appended. For example, name "Shoes" with count "12" gives "Shoes (12)".
            return name + (productCount != null && !productCount.equals("0") ? " (" + productCount + ")" : "");
        }
    }

    /**
     * id and sortOrder are ints, so each reads as 0 when its key is missing.
     */
    public static class AttributeGroup implements Serializable {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("slug")
        public String slug;

        @SerializedName("sort_order")
        public int sortOrder;
    }
}
