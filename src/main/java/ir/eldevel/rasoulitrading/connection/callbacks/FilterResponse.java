package ir.eldevel.rasoulitrading.connection.callbacks;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * پاسخ سرور برای لیست فیلترها
 */
public class FilterResponse implements Serializable {

    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public Data data;

    /**
     * داده‌های فیلترهای موجود
     */
    public static class Data implements Serializable {

        /**
         * Counts come as strings here too, so they must be parsed before comparing as numbers.
         */
        @SerializedName("product_count")
        public String productCount;

        /**
         * لیست دسته‌بندی‌های اصلی
         */
        @SerializedName("main_categories")
        public List<SimpleFilterItem> mainCategories;

        /**
         * برندهای موجود در فیلترهای فعلی
         */
        @SerializedName("brands")
        public List<SimpleFilterItem> brands;

        /**
         * مقادیر ویژگی‌های سفارشی
         * مقدار: لیست مقادیر موجود
         */
        @SerializedName("attributes")
        public Map<String, List<AttributeValue>> attributes;

        /**
         * گروه‌بندی شده دسته‌بندی‌های نوع
         */
        @SerializedName("type_categories_grouped")
        public List<TypeCategoryGroup> typeCategoriesGrouped;
    }

    /**
     * گروه دسته‌بندی‌های نوع
     */
    public static class TypeCategoryGroup implements Serializable {

        @SerializedName("group_id")
        public String groupId;

        @SerializedName("group_name")
        public String groupName;

        @SerializedName("total_count")
        public String totalCount;

        /**
         * لیست آیتم‌های داخل این گروه
         */
        @SerializedName("items")
        public List<SimpleFilterItem> items;
    }

    /**
     * آیتم ساده فیلتر (برند، دسته‌بندی اصلی، دسته‌بندی نوع)
     */
    public static class SimpleFilterItem implements Serializable {

        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("product_count")
        public String productCount;
    }

    /**
     * مقدار ویژگی سفارشی
     */
    public static class AttributeValue implements Serializable {

        @SerializedName("value")
        public String value;

        @SerializedName("product_count")
        public String productCount;
    }

    /**
     * آیتم فیلتر با نام و تعداد کالا
     */
    public static class SimpleItem implements Serializable {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("product_count")
        public String productCount;

        /**
         * نمایش کامل با تعداد کالا
         * مثال: "نام (12)"
         */
        @Override
        public String toString() {
            // The count is hidden only when it is null, empty or exactly "0"; "00" would still
            // show. For example, name "Red" and count "12" give "Red (12)", and a null name prints
            // as "null".
            if (productCount != null && !productCount.isEmpty() && !productCount.equals("0")) {
                return name + " (" + productCount + ")";
            }
            return name;
        }
    }
}
