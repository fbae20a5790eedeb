/*
 * Holds the server base address, page and request sizes, and helpers that build image URLs by
 * appending an upload subfolder and file name to that base. For example, getURLimgProduct("a.jpg")
 * gives the base followed by "assets/uploads/product/a.jpg".
 */
package ir.eldevel.rasoulitrading.data;

public class Constant {

    /**
     * The helpers append their paths with no leading slash, so this value must keep its trailing
     * slash. It is not final, so reassigning it at runtime changes every URL built afterwards.
     */
    public static String WEB_URL = "https://shop.example/";

    public static String CHAT_URL = "https://api.openai.com/";

    public static String AUTHORITY = "ir.eldevel.rasoulitrading.provider";
    public static String getAUTHORITY() {
        return AUTHORITY;
    }

    public static int WISHLIST_PAGE = 20;

    public static int NOTIFICATION_PAGE = 20;

    public static int PRODUCT_PER_REQUEST = 6;

    public static int NEWS_PER_REQUEST = 10;

    public static String getURLimgProduct(String img){
        return WEB_URL + "assets/uploads/product/"+ img;
    }

    public static String getURLimgBrand(String img){
        return WEB_URL + "assets/uploads/brand/"+ img;
    }

    public static String getURLimgNotif(String img){
        return WEB_URL + "assets/uploads/notif/"+ img;
    }

    public static String getURLimgNews(String img){
        // News images are read from the slider upload folder.
        return WEB_URL + "assets/uploads/slider/"+ img;
    }

    public static String getURLimgCategory(String img){
        return WEB_URL + "assets/uploads/category/"+ img;
    }

    public static int LOAD_IMAGE_NOTIF_RETRY = 3;

}
