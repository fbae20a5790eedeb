/*
 * Builds a new OkHttp client and Retrofit instance on every createAPI call, so a kept API instance
 * keeps the base URL it was made with.
 */
package ir.eldevel.rasoulitrading.connection;

import android.os.Handler;
import android.os.Looper;

import ir.eldevel.rasoulitrading.data.Constant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {

    /**
     * Builds the shop API on Constant.WEB_URL as it is at the time of the call. Callbacks run on
     * the main thread.
     */
    public static API createAPI() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs headers and full bodies of every request and response.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // A call fails after 30 s when connecting or writing, or after 60 s without data while
        // reading.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constant.WEB_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        return retrofit.create(API.class);
    }

}
