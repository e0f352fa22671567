/*
 * Lazily builds one shared Retrofit instance. It pairs a Gson converter that has a custom Date
 * deserializer with an OkHttp client that has 60-second timeouts and a logging interceptor. On
 * first use it reads the app's debuggable flag through DebrecenApplication.getAppContext().
 */
package hu.fenvebex.debrecen.debreceni_programok.service;

import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hu.fenvebex.debrecen.debreceni_programok.DebrecenApplication;
import hu.fenvebex.debrecen.debreceni_programok.utils.DateDeserializer;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Taken from the JVM property "api.base.url" if set. Retrofit rejects a base URL that does not
     * end in '/', and relative paths such as "events/{id}" resolve against it.
     */
    private static String API_BASE_URL = System.getProperty("api.base.url", "https://service-api.example/v1/");
    private static Retrofit retrofit = null;

    /**
     * Every Date field goes through DateDeserializer, and lenient mode lets Gson accept JSON that
     * is not strictly well-formed.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .setLenient()
            .create();

    public static Retrofit getClient() {
        // Built on the first call and reused afterwards, so later changes to the base URL or gson
        // have no effect on the returned instance.
        if (retrofit == null) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Request and response bodies are logged only in a debuggable build, and the session
            // token header never.
            boolean debuggable = (DebrecenApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            logging.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            logging.redactHeader("X-Session-Token");
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // A call that takes longer than 60 seconds to connect or read fails and reaches the
            // caller's Callback.onFailure.
            httpClient.readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS);
            httpClient.addInterceptor(logging);

            // Adding the client to retrofit instance
            retrofit = new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient.build())
                    .build();
        }

        return retrofit;
    }
}
