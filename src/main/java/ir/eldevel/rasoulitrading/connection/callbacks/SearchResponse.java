/*
 * Maps a search reply: status, message and a paged Data block, plus top-level match lists,
 * suggestions and category suggestions. Every list, data and categorySuggestions start non-null,
 * so code can iterate them without null checks when a key is missing.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import com.google.gson.annotations.SerializedName;

import ir.eldevel.rasoulitrading.model.Products;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResponse implements Serializable {

    @SerializedName("status")
    public String status = "";

    @SerializedName("message")
    public String message = "";

    @SerializedName("data")
    public Data data = new Data();

    /**
     * کلاس داده اصلی
     */
    public static class Data implements Serializable {
        @SerializedName("products")
        public List<Products> products = new ArrayList<>();

        @SerializedName("total")
        public int total = 0;

        @SerializedName("page")
        public int page = 0;

        @SerializedName("limit")
        public int limit = 0;

        /**
         * totalPages is taken from the reply as sent, not computed from total and limit; all four
         * paging numbers read as 0 when absent.
         */
        @SerializedName("total_pages")
        public int totalPages = 0;
    }

    /**
     * These lists have no SerializedName, so Gson reads them under their field names, such as
     * exactMatch. The products list here is separate from data.products.
     */
    public List<Products> products = new ArrayList<>();
    public List<Products> exactMatch = new ArrayList<>();
    public List<Products> categoryMatch = new ArrayList<>();
    public List<Products> attributeMatch = new ArrayList<>();
    public List<String> suggestions = new ArrayList<>();
    @SerializedName("categorySuggestions")
    public CategorySuggestions categorySuggestions;

    /**
     * Gson builds the object with this no-arg constructor, so these assignments run on every
     * parse. They repeat the field initializers and add an empty CategorySuggestions for replies
     * that omit that key.
     */
    public SearchResponse() {
        products = new ArrayList<>();
        exactMatch = new ArrayList<>();
        categoryMatch = new ArrayList<>();
        attributeMatch = new ArrayList<>();
        suggestions = new ArrayList<>();
        categorySuggestions = new CategorySuggestions();
    }

    /**
     * Its three lists are not initialized, so each is null when its key is missing, even though
     * the holder itself is non-null.
     */
    public static class CategorySuggestions implements Serializable {
        @SerializedName("main_categories")
        public List<CategoryItem> mainCategories;

        @SerializedName("sub_categories")
        public List<CategoryItem> subCategories;

        @SerializedName("all_categories")
        public List<CategoryItem> allCategories;
    }

    public static class CategoryItem implements Serializable {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("product_count")
        public String productCount;
    }
}
