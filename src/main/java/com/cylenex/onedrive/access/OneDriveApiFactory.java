/*
 * Builds a Retrofit client for the Graph API from the shared OkHttp client. The client gets an
 * interceptor that stamps authorization and user-agent headers, followed by a RetryInterceptor.
 * Retrofit then uses that client with a Gson converter and the account's Graph base URL.
 */
package com.cylenex.onedrive.access;

import app.core.HttpClientFactory;
import app.core.GraphApi;
import app.core.MsalAuth;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

public class OneDriveApiFactory {

    public static GraphApi create(final MsalAuth msalAuth) {
        // The token is read from msalAuth on every request, so a newly obtained token is used
        // without rebuilding the client. Retries made inside RetryInterceptor run further down the
        // chain and reuse the header set here.
        Interceptor interceptor = chain -> {
            Request request = chain.request();
            request = request.newBuilder()
                    .header("Authorization", "Bearer " + msalAuth.getAccessToken())
                    .header("User-Agent", "ISV|MetaCtrl|Autosync/1.0")
                    .method(request.method(), request.body())
                    .build();

            return chain.proceed(request);
        };

        OkHttpClient client = HttpClientFactory.INSTANCE.getClient().newBuilder()
                .addInterceptor(interceptor)
                .addInterceptor(new RetryInterceptor(true))
                .build();

        String graphApi = msalAuth.getGraphBaseUrl();
        // Retrofit rejects a base URL without a trailing slash, so one is added.
        if (!graphApi.endsWith("/"))
            graphApi += "/";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(graphApi)
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.create()))
                .client(client)
                .build();
        return retrofit.create(GraphApi.class);
    }
}
