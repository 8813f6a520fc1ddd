/*
 * Wraps each HTTP call in an OkHttp interceptor that paces requests, retries failures and logs
 * timings. intercept first waits in throttle and sends the request through executeLogged. It
 * retries a GET once after an IOException, then passes the response to retryRequest, which resends
 * recursively on selected status codes with growing delays. The pacing timestamp is static, so
 * every instance shares it under the class lock.
 */
package com.cylenex.onedrive.access;

import app.core.AppUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.core.FileLogger;

public class RetryInterceptor implements Interceptor {

    /**
     * When false, throttle does nothing; retries are unaffected.
     */
    private boolean retryEnabled;

    /**
     * Indexed by remaining attempts minus one, so with four attempts the waits run 2000, 4000,
     * 6000, then 8000 ms.
     */
    private static long[] retryDelays = new long[] { 8000, 6000, 4000, 2000 };
    private static long lastRequestTime;

    public RetryInterceptor(boolean enabled) {
        retryEnabled = enabled;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;

        IOException ioe = null;
        try {
            throttle();
            response = executeLogged(chain, request);
        } catch (IOException ioex) {
            ioe = ioex;
        }

        // Only a GET gets this single extra attempt after 3 s, and that attempt skips throttle;
        // other methods rethrow the first IOException.
        if (ioe != null && "GET".equalsIgnoreCase(request.method())) {
            FileLogger.warn("Exception", ioe);
            FileLogger.warn("Sleep then retry...");
            try { Thread.sleep(3000); } catch (InterruptedException ignore) {}
            FileLogger.warn("RETRY {} {}", request.method(), request.url());
            AppUtils.INSTANCE.logAnalyticsEvent("ioe-retry", null);
            try {
                response = executeLogged(chain, request);
                ioe = null;
                AppUtils.INSTANCE.logAnalyticsEvent("ioe-retry-success", null);
            } catch (IOException ioex) {
                ioe = ioex;
                AppUtils.INSTANCE.logAnalyticsEvent("ioe-retry-fail", null);
            }
        }

        if (ioe != null)
            throw ioe;

        // Starts status retries with the full budget of four, so a request that got a response may
        // be resent up to four more times.
        return retryRequest(chain, request, response, retryDelays.length);
    }

    private Response retryRequest(Interceptor.Chain chain, Request request, Response response, int tryAgain) throws IOException {
        // Only retry on status 503, 509, 401 and 429; upload PUT requests are never retried
        if (tryAgain <= 0 || !(response.code() == 503 || response.code() == 509 || response.code() == 401 || response.code() == 429))
            return response;

        if ("PUT".equalsIgnoreCase(request.method()))
            return response;

        // Retry-After is only logged; the wait always comes from retryDelays.
        String retryAfter = response.header("Retry-After");
        if (retryAfter != null) {
            FileLogger.warn("{} {} Retry-After: {}", response.code(), response.message(), retryAfter);
            try {
                Long retryAfter2 = Long.valueOf(retryAfter);
            } catch (NumberFormatException nfe) {
                FileLogger.warn("Can't parse Retry-After: {}", retryAfter, nfe);
            }
        }

        // The old response is closed before resending so its connection is released; its code is
        // still read afterwards to build the analytics tag.
        response.close();
        long delay = tryAgain <= retryDelays.length ? retryDelays[tryAgain - 1] : retryDelays[0];
        FileLogger.warn("Sleep {} ms then retry...", delay);
        try { Thread.sleep(delay); } catch (InterruptedException ignore) {}

        FileLogger.warn("RETRY (remaining attempts: {}) {} {}", tryAgain - 1, request.method(), request.url().toString());

        String tag = "http-" + response.code() + "-retry";
        AppUtils.INSTANCE.logAnalyticsEvent(tag, null);
        response = executeLogged(chain, request);
        AppUtils.INSTANCE.logAnalyticsEvent(tag + (response.isSuccessful() ? "-success" : "-fail"), null);

        // Each level decrements tryAgain, so after the last attempt the response is returned
        // whatever its status.
        return retryRequest(chain, request, response, tryAgain - 1);
    }

    /**
     * Rewrites the whole URL string, so a '+' in the query as well as in the path is sent as %2B.
     * Then logs the method, the URL and the elapsed time around chain.proceed.
     */
    private Response executeLogged(Interceptor.Chain chain, Request request) throws IOException {
        // Escape literal '+' characters in the URL
        request = request.newBuilder()
                .url(request.url().toString().replace("+", "%2B"))
                .build();

        long start = System.currentTimeMillis();
        FileLogger.debug("---> HTTP {} {}", request.method(), request.url());

        Response response = chain.proceed(request);

        long elapsed = System.currentTimeMillis() - start;
        FileLogger.debug("<--- HTTP {} {} ({}ms)", response.code(), request.url(), elapsed);

        return response;
    }

    private void throttle() {
        if (!retryEnabled)
            return;

        // Wait a second if the previous request started less than a second ago
        synchronized (RetryInterceptor.class) {
            long now = System.currentTimeMillis();
            // The sleep happens inside the lock, so concurrent callers wait one after another.
            // lastRequestTime keeps the time read before sleeping: a call 400 ms after the
            // previous one sleeps 1000 ms and records the 400 ms mark.
            if (now - lastRequestTime < 1000) {
                try { Thread.sleep(1000); } catch (InterruptedException ignore) {}
            }
            lastRequestTime = now;
        }
    }

}
