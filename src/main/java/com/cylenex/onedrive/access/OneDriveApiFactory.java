package com.cylenex.onedrive.access;

import com.cylenex.autosync.util.HttpClientProvider;
import com.cylenex.onedrive.MsalAuth;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;

import app.core.GsonConverterFactory;

public class OneDriveApiFactory {

    /**
     * Every outgoing request gets the Authorization header built from msalAuth.getAccessToken() at
     * the moment it is sent.
     */
    public static OneDriveApi create(final MsalAuth msalAuth) {
        Interceptor interceptor = chain -> {
            Request request = chain.request();
            request = request.newBuilder()
                    .e("Authorization", "Bearer " + msalAuth.getAccessToken())
                    .e("User-Agent", "ISV|MetaCtrl|Autosync/1.0")
                    .method(request.method(), request.body())
                    .build();

            return chain.proceed(request);
        };

        OkHttpClient client = HttpClientProvider.newBuilder()
                .a(interceptor)
                .a(new RetryInterceptor(true))
                .build();

        String graphApi = msalAuth.getGraphBaseUrl();
        // Retrofit rejects a base URL that does not end in '/', and the relative paths in
        // OneDriveApi depend on it.
        if (!graphApi.endsWith("/"))
            graphApi += "/";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(graphApi)
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.create()))
                .client(client)
                .build();
        return retrofit.create(OneDriveApi.class);
    }
}
