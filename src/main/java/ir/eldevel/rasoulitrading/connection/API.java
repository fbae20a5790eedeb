/*
 * Declares the shop server's endpoints for Retrofit, which turns each method into an HTTP call
 * built from its annotations. @Body arguments are sent as JSON through the instance's converter,
 * @FormUrlEncoded methods send their @Field values as a form body, and @Query values go into the
 * URL; Retrofit leaves out a @Query or @Field whose value is null. Routes have no leading slash,
 * so they resolve under the path of the base URL, which Retrofit requires to end in "/". Each
 * returned Call runs only when executed or enqueued.
 */
package ir.eldevel.rasoulitrading.connection;

import ir.eldevel.rasoulitrading.connection.callbacks.CallbackBrand;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackCatBrand;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackCategory;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackCategoryNew;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackClassify;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackDevice;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackFcategory;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackFeaturedNews;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackGeneral;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackHavale;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackInfo;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackLastCategory;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackLogin;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackNotification;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackOrder;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackOrderStatus;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackProduct;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackProductDetails_beta;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackProducts;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackSarparast;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackShift;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackTahlil;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackTime;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackUser;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackVote;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackactivity;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackcode;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackcomment;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackcommentinsert;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackdetail;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackrecode;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackregister;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbacksubcategory;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackurl;
import ir.eldevel.rasoulitrading.connection.callbacks.FilterResponse;
import ir.eldevel.rasoulitrading.connection.callbacks.InitialFilterResponse;
import ir.eldevel.rasoulitrading.connection.callbacks.SearchResponse;
import ir.eldevel.rasoulitrading.model.Checkout;
import ir.eldevel.rasoulitrading.model.DeviceInfo;
import ir.eldevel.rasoulitrading.model.Loginuser;
import ir.eldevel.rasoulitrading.model.Otpcode;
import ir.eldevel.rasoulitrading.model.Product;
import ir.eldevel.rasoulitrading.model.Recode;
import ir.eldevel.rasoulitrading.model.Register;
import ir.eldevel.rasoulitrading.model.openai.OpenAIRequest;
import ir.eldevel.rasoulitrading.model.openai.OpenAIResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The shop server's routes, relative to Constant.WEB_URL. chatCompletion is relative to the
 * chat service's own base URL. Paged lists are 1-based.
 */
public interface API {

    // ---------- sign-up, login and one-time codes ----------

    @POST("api/auth/register")
    Call<Callbackregister> register(@Body Register register);

    /**
     * Same body type and response type as register, on its own route.
     */
    @POST("api/auth/hamregister")
    Call<Callbackregister> hamregister(@Body Register register);

    /**
     * Sends the Loginuser object as the JSON body.
     */
    @POST("api/auth/login")
    Call<CallbackLogin> login(@Body Loginuser loginuser);

    /**
     * Posts the one-time code as a JSON Otpcode body.
     */
    @POST("api/auth/verify")
    Call<Callbackcode> code(@Body Otpcode otpcode);

    /**
     * Asks for a new code; the Recode body is sent as JSON.
     */
    @POST("api/auth/resend")
    Call<Callbackrecode> recode(@Body Recode recode);

    // ---------- user ----------

    @FormUrlEncoded
    @POST("api/user/log")
    Call<CallbackUser> userinfolog(@Field("user_id") String user_id, @Field("log") String log);

    /**
     * user_id travels in the query string here, unlike userinfolog, which sends it as a form
     * field.
     */
    @GET("api/user/activity")
    Call<Callbackactivity> marketactivity(@Query("user_id") String user_id);

    /**
     * Sends four form fields; a null one is left out of the body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("api/feedback")
    Call<CallbackVote> sendcomment(@Field("marketname") String marketname, @Field("user_id") String user_id,
                                   @Field("fullname") String fullname, @Field("comment") String comment);

    /**
     * The DeviceInfo object is sent as the JSON body.
     */
    @POST("api/device")
    Call<CallbackDevice> registerDevice(@Body DeviceInfo deviceInfo);

    /**
     * Takes no parameters; the whole answer maps onto CallbackInfo.
     */
    @GET("api/info")
    Call<CallbackInfo> getInfo();

    @GET("api/news/featured")
    Call<CallbackFeaturedNews> getFeaturedNews();

    /**
     * count is the page size asked for; page picks which page of that size comes back.
     */
    @GET("api/notifications")
    Call<CallbackNotification> getNotifications(@Query("user_id") String user_id, @Query("page") int page,
                                                @Query("count") int count);

    // ---------- categories and brands ----------

    @GET("api/categories")
    Call<CallbackCategory> getCategories();

    @GET("api/categories/main")
    Call<CallbackCategoryNew> getMainCategories();

    /**
     * cat_id is a boxed Long, so passing null leaves the parameter out instead of sending a value.
     */
    @GET("api/categories/sub")
    Call<Callbacksubcategory> getsubcat(@Query("cat_id") Long cat_id);

    @GET("api/categories/last")
    Call<CallbackLastCategory> getlastcat(@Query("cat_id") Long cat_id);

    /**
     * Returns CallbackFcategory, the same type as finalbrand below, though from a different route.
     */
    @GET("api/categories/final")
    Call<CallbackFcategory> getfcat(@Query("cat_id") Long cat_id);

    @GET("api/categories/brands")
    Call<CallbackFcategory> finalbrand(@Query("cat_id") Long cat_id);

    @GET("api/brands")
    Call<CallbackBrand> getBrands();

    /**
     * A null brand_id leaves the parameter out of the query.
     */
    @GET("api/brands/categories")
    Call<CallbackCatBrand> getcategorybrand(@Query("brand_id") Long brand_id);

    // ---------- products ----------

    @GET("api/products/category")
    Call<CallbackProduct> getListProduct(@Query("page") int page, @Query("count") int count, @Query("id") Long id,
                                         @Query("level") int level, @Query("brandid") Long brandid,
                                         @Query("group") String group, @Query("filter") String filter);

    /**
     * The parameter order differs from getListProduct: brand, filter and category first, then page
     * and count.
     */
    @GET("api/products/brand")
    Call<CallbackProduct> getbrandproduct(@Query("brand_id") Long brand_id, @Query("filter") String filter,
                                          @Query("cat_id") Long cat_id, @Query("page") int page,
                                          @Query("count") int count);

    @GET("api/products/new")
    Call<CallbackProduct> getNewProduct(@Query("page") int page, @Query("count") int count);

    /**
     * The home variant takes no paging parameters; getNewProduct is the paged one.
     */
    @GET("api/products/new/home")
    Call<CallbackProduct> getisnew();

    @GET("api/products/sale")
    Call<CallbackProduct> getsaleproductall(@Query("page") int page, @Query("count") int count);

    /**
     * The home variant takes no paging parameters; getsaleproductall is the paged one.
     */
    @GET("api/products/sale/home")
    Call<CallbackProduct> getsaleproduct();

    @GET("api/products/next")
    Call<CallbackProduct> getNextProduct(@Query("page") int page, @Query("count") int count);

    /**
     * term and type go as separate query values, which Retrofit percent-encodes.
     */
    @GET("api/products/search")
    Call<CallbackProduct> getsearchProduct(@Query("page") int page, @Query("count") int count,
                                           @Query("term") String term, @Query("type") String type);

    /**
     * The three ids are strings, passed through as given.
     */
    @GET("api/products/same")
    Call<CallbackProduct> getsameproduct(@Query("mainid") String mainid, @Query("subid") String subid,
                                         @Query("lastid") String lastid);

    /**
     * Answers with CallbackProducts, a different type from the CallbackProduct of the other
     * product lists.
     */
    @GET("api/products/similar")
    Call<CallbackProducts> getSimilarProducts(@Query("category_id") String category_id,
                                              @Query("product_id") String product_id,
                                              @Query("brand_id") String brand_id);

    /**
     * id is a String here, while getcomments and getOrderDetail take Long ids.
     */
    @GET("api/products/detail")
    Call<CallbackProductDetails_beta> getProductDetails_beta(@Query("id") String id);

    /**
     * ishamkar is sent as a string form field, not a boolean.
     */
    @FormUrlEncoded
    @POST("api/products/notify")
    Call<CallbackGeneral> awareme(@Field("user_id") String user_id, @Field("product_id") String product_id,
                                  @Field("ishamkar") String ishamkar);

    @GET("api/comments")
    Call<Callbackcomment> getcomments(@Query("product_id") Long product_id);

    /**
     * Shares its path with getcomments; only the HTTP method tells a read from a write.
     */
    @FormUrlEncoded
    @POST("api/comments")
    Call<Callbackcommentinsert> savecomment(@Field("product_id") Long product_id, @Field("user_id") String user_id,
                                            @Field("fullname") String fullname, @Field("marketname") String marketname,
                                            @Field("comment") String comment, @Field("ishamkar") String ishamkar);

    // ---------- advanced search ----------

    @GET("api/search/filters")
    Call<InitialFilterResponse> getAllFilters();

    /**
     * Each map entry becomes one query parameter with the value's string form; Retrofit throws if
     * a key or value is null.
     */
    @GET("api/search/filters/available")
    Call<FilterResponse> getAvailableFilters(@QueryMap Map<String, Object> filters);

    /**
     * Overloads searchProducts(String) below; Java picks this one for a Map argument.
     */
    @GET("api/search/products")
    Call<SearchResponse> searchProducts(@QueryMap Map<String, Object> params);

    // ---------- checkout, orders and accounts ----------

    @GET("api/schedule/shifts")
    Call<CallbackShift> gettodayshift(@Query("date") String date);

    @GET("api/schedule/times")
    Call<CallbackTime> gettodaytime(@Query("date") String date);

    /**
     * The whole Checkout is sent as one JSON body.
     */
    @POST("api/orders")
    Call<CallbackOrder> submitProductOrder(@Body Checkout checkout);

    @GET("api/orders/history")
    Call<CallbackOrderStatus> getOrderHistory(@Query("user_id") String user_id);

    @GET("api/orders/detail")
    Call<Callbackdetail> getOrderDetail(@Query("id") Long id);

    @GET("api/account/analysis")
    Call<CallbackTahlil> gettahlil(@Query("code") String code);

    @GET("api/account/statement")
    Call<Callbackurl> getStatementUrl(@Query("code") String code);

    /**
     * Reuses Callbackdetail, the same type getOrderDetail returns.
     */
    @GET("api/account/last-purchase")
    Call<Callbackdetail> getLastPurchase(@Query("code") String code);

    @GET("api/havale")
    Call<CallbackHavale> searchcode(@Query("code") String code);

    @GET("api/config/phones")
    Call<CallbackSarparast> getphone();

    // ---------- assistant ----------

    @FormUrlEncoded
    @POST("api/ai/classify")
    Call<CallbackClassify> classifyMessage(@Field("message") String message);

    /**
     * Returns a bare product list with no status wrapper, unlike the shop's product calls.
     */
    @GET("api/ai/products/search")
    Call<List<Product>> searchProducts(@Query("name") String name);

    @GET("api/ai/products/similar")
    Call<List<Product>> searchSimilarProducts(@Query("name") String name);

    /**
     * A null category ranks over all products.
     */
    @GET("api/ai/products/ranked")
    Call<List<Product>> getRankedProducts(@Query("type") String type, @Query("category") String category);

    @GET("api/ai/last-order")
    Call<List<Product>> getmylastorder(@Query("code") String code);

    /**
     * The caller URL-encodes product itself.
     */
    @GET("api/ai/purchase-total")
    Call<String> getTotalPurchase(@Query("code") String code, @Query(value = "product", encoded = true) String product);

    /**
     * The answer is read as a plain JSON array of strings.
     */
    @GET("api/ai/havale")
    Call<List<String>> gethavaleinfo(@Query("code") String code);

    /**
     * The answer is read as a plain JSON array of strings.
     */
    @GET("api/ai/account")
    Call<List<String>> getaccountinfo(@Query("code") String code);

    /**
     * The OpenAIRequest is sent as the JSON body and the reply parsed into OpenAIResponse.
     */
    @POST("v1/chat/completions")
    Call<OpenAIResponse> chatCompletion(@Body OpenAIRequest request);

}
