/*
 * Builds, once and on first use, a Retrofit API whose every call goes through an OkHttp
 * interceptor that adds headers identifying the box and the signed-in user. Calls pass full URLs
 * with @Url, so the loopback base URL is there only because Retrofit requires one. Results come
 * back as raw ResponseBody, since no converter is added.
 */
package com.weltevel.baselib.api;

import android.text.TextUtils;

import com.weltevel.tv.AppContext;
import com.weltevel.tv.api.LoginApiUtils;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.PackageUtils;
import com.weltevel.tv.utils.SystemPropertiesProxy;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The backend API. Every request carries what identifies the box.
 */
public class Networks {

    public interface Api {
        /**
         * isForeign goes out as a header on this call only.
         */
        @GET
        Call<ResponseBody> get(@Url String url, @Header("isForeign") int isForeign);

        @GET
        Call<ResponseBody> get(@Url String url);

        @POST
        Call<ResponseBody> post(@Url String url, @Body RequestBody body);

        @GET
        Call<ResponseBody> getfeedback(@Url String url, @Query("cid") String cid, @Query("fid") String fid);
    }

    private static Networks instance;
    private final Api api;

    private Networks() {
        // The interceptor runs identify on every request, so a new token or ubCode takes effect at
        // once.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(identify(chain.request().newBuilder()).build()))
                .build();
        api = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1/")
                .client(client)
                .build()
                .create(Api.class);
    }

    /**
     * Synchronized so that two first calls cannot build two clients.
     */
    public static synchronized Networks getInstance() {
        if (instance == null) {
            instance = new Networks();
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }

    /**
     * header() on the builder replaces any header of the same name instead of adding a second one.
     */
    private static Request.Builder identify(Request.Builder builder) {
        header(builder, "deviceFlag", AppContext.getAppDeviceFlag());
        header(builder, "mac", AppContext.getAppMac());
        header(builder, "model", AppContext.getAppModel());
        header(builder, "model2", AppContext.getAppModel2());
        header(builder, "brand", AppContext.getAppBrand());
        header(builder, "chipId", SystemPropertiesProxy.getChipId());
        header(builder, "version", String.valueOf(PackageUtils.getSelfVersionCode()));
        header(builder, "token", MMKVUtil.getValue(LoginApiUtils.LOGIN_TOKEN_DATA_KEY, ""));
        header(builder, "ubCode", MMKVUtil.getValue(LoginApiUtils.UB_CODE_KEY, ""));
        return builder;
    }

    private static void header(Request.Builder builder, String name, String value) {
        // Null or empty values are skipped, so a missing token sends no token header at all rather
        // than an empty one.
        if (!TextUtils.isEmpty(value)) {
            builder.header(name, value);
        }
    }
}
