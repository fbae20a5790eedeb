/*
 * Maps a category-list JSON reply by Gson key names: status, message, an integer count and a list
 * of CategoryItem entries. The list starts empty, so a missing key leaves it non-null.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CategoryListResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    @SerializedName("count")
    public int count;

    @SerializedName("categories")
    public List<CategoryItem> categories = new ArrayList<>();

    // کلاس داخلی برای نگهداری اطلاعات هر آیتم دسته‌بندی
    public static class CategoryItem {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("parent_name")
        public String parentName;

        /**
         * Count and id arrive as strings, exactly as sent; nothing here converts them to numbers.
         */
        @SerializedName("product_count")
        public String productCount;

        @SerializedName("for_id")
        public String forId;
    }
}
