/*
 * Acts as an OkHttp interceptor that sends each request through proceedLogged and retries in two
 * stages. An IOException on a GET is retried once after a 3000 ms pause. retryRequest then
 * re-sends any non-PUT request answered with 503, 509, 401 or 429, up to BACKOFF_MILLIS.length
 * times, with longer pauses each time. When throttleEnabled is set, throttle() spaces request
 * starts across all instances through the static lastRequestTime. Each send is logged by
 * proceedLogged, and each retry also records an analytics event through AppUtils.
 */
package app.core;

import androidx.paging.ukMx.FmdA;

import com.cylenex.onedrive.FileChangedDuringTransferException;

import java.io.IOException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class RetryingInterceptor implements Interceptor {
    /**
     * Companion has nothing but constructors, so INSTANCE carries no state.
     */
    public static final Companion INSTANCE = new Companion(null);

    /**
     * Read only by throttle(); when false, requests start without the one-second spacing.
     */
    public final boolean throttleEnabled;

    public RetryingInterceptor(boolean throttleEnabled) {
        this.throttleEnabled = throttleEnabled;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) {
        try {
            Intrinsics.checkNotNullParameter(chain, "chain");
            Request originalRequest = chain.request();

            IOException exception = null;
            Response response = null;
            try {
                // Only the first send is throttled; the retries below call proceedLogged directly.
                throttle();
                response = proceedLogged(chain, originalRequest);
            } catch (FileChangedDuringTransferException e) {
                // Rethrown at once, so this exception never triggers the GET retry below.
                throw e;
            } catch (IOException e) {
                exception = e;
            }

            // Retry GET requests in case of failing with IOException
            if (exception != null) {
                // The method comparison ignores case. Non-GET requests that hit an IOException are
                // rethrown below without a retry.
                if (kotlin.text.StringsKt.equals("GET", originalRequest.method(), true)) {
                    FileLogger.warn("Exception", exception);
                    FileLogger.warn("Sleep then retry...");
                    try {
                        // An interrupt ends the pause early, and the retry still happens.
                        Thread.sleep(3000);
                    } catch (InterruptedException ignore) {
                    }
                    FileLogger.warn("RETRY {} {}", originalRequest.method(), originalRequest.url());
                    AppUtils.INSTANCE.logAnalyticsEvent("ioe-retry", null);
                    try {
                        response = proceedLogged(chain, originalRequest);
                        // Clearing the exception lets the retry's response continue into the
                        // status-based retries below.
                        exception = null;
                        AppUtils.INSTANCE.logAnalyticsEvent("ioe-retry-success", null);
                    } catch (IOException ioe) {
                        exception = ioe;
                        AppUtils.INSTANCE.logAnalyticsEvent("ioe-retry-fail", null);
                    }
                }
            }

            if (exception != null) {
                throw exception;
            }
            // Starting at BACKOFF_MILLIS.length, which is 4, allows at most four status-based
            // retries.
            return retryRequest(chain, originalRequest, response, BACKOFF_MILLIS.length);
        } catch (Throwable t) {
            // This override declares no checked exceptions, so sneakyThrow lets IOException and
            // every other Throwable escape unchanged instead of wrapping it.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Recursive: each call either returns the response or sends once more and recurses with one
     * fewer attempt, so remainingAttempts bounds the depth and 0 returns at once.
     */
    private Response retryRequest(Interceptor.Chain chain, Request originalRequest, Response response, int remainingAttempts) throws IOException {
        if (remainingAttempts <= 0) {
            return response;
        }

        // PUT requests are never retried here, whatever the status.
        if ((response.code() == 503 || response.code() == 509 || response.code() == 401 || response.code() == 429) && !kotlin.text.StringsKt.equals("PUT", originalRequest.method(), true)) {
            String retryAfterHeader = response.header("Retry-After");
            if (retryAfterHeader != null) {
                FileLogger.warn("{} {} Retry-After: {}", response.code(), response.message(), retryAfterHeader);
                try {
                    Long.parseLong(retryAfterHeader);
                } catch (NumberFormatException e) {
                    FileLogger.warn(FmdA.xSrFMjg, retryAfterHeader, e);
                }
            }

            Response retryResponse;
            // The failed response is closed before the retry so its body is released; only its
            // status code and message are read after this.
            response.close();
            // Indexes from the end of the table. With 4 entries, attempts 4, 3, 2 and 1 wait 2000,
            // 4000, 6000 and 8000 ms, 20 seconds in all if every retry gets a retryable status.
            long backoffMillis = remainingAttempts <= BACKOFF_MILLIS.length ? BACKOFF_MILLIS[remainingAttempts - 1] : BACKOFF_MILLIS[0];
            FileLogger.warn("Sleep {} ms then retry...", backoffMillis);
            try {
                Thread.sleep(backoffMillis);
            } catch (InterruptedException ignore) {
            }
            FileLogger.warn("RETRY (remaining attempts: {}) {} {}", remainingAttempts - 1, originalRequest.method(), originalRequest.url().toString());
            // Event names embed the status. For example, a 429 logs http-429-retry and then
            // http-429-retry-success or http-429-retry-fail.
            String retryEventName = "http-" + response.code() + "-retry";
            AppUtils.INSTANCE.logAnalyticsEvent(retryEventName, null);
            retryResponse = proceedLogged(chain, originalRequest);
            String eventResult = retryResponse.isSuccessful() ? "-success" : "-fail";
            AppUtils.INSTANCE.logAnalyticsEvent(retryEventName + eventResult, null);
            // The retry's response is checked again with one fewer attempt, so a second 429 moves
            // to the next, longer backoff step.
            return retryRequest(chain, originalRequest, retryResponse, remainingAttempts - 1);
        }
        return response;
    }

    private Response proceedLogged(Interceptor.Chain chain, Request request) throws IOException {
        // Every literal plus sign in the URL string becomes %2B, so ?q=a+b is sent as ?q=a%2Bb and
        // cannot be read as an encoded space.
        Request fixedUpRequest = request.newBuilder().url(kotlin.text.StringsKt.replace(request.url().toString(), "+", "%2B", false)).build();
        long startTime = System.currentTimeMillis();
        FileLogger.debug("---> HTTP {} {}", fixedUpRequest.method(), fixedUpRequest.url());
        Response response = chain.proceed(fixedUpRequest);
        FileLogger.debug("<--- HTTP {} {} ({}ms)", response.code(), fixedUpRequest.url(), System.currentTimeMillis() - startTime);
        return response;
    }

    // Waits a second when the previous request started less than a second ago
    private void throttle() {
        if (!throttleEnabled) {
            return;
        }
        // Locking on the class and keeping lastRequestTime static make the spacing apply across
        // all instances and threads. The sleep happens inside the lock, so concurrent callers wait
        // in turn.
        synchronized (RetryingInterceptor.class) {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: the last start was at 10000 and now is 10400; 400 < 1000, so the thread
            // sleeps a full 1000 ms and then records 10400, the time read before sleeping.
            if (currentTimeMillis - lastRequestTime < 1000) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignore) {
                }
            }
            lastRequestTime = currentTimeMillis;
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * retryRequest reads this array from the end, and its length also sets the number of
     * status-based retries.
     */
    public static final long[] BACKOFF_MILLIS = new long[]{8000, 6000, 4000, 2000};
    /**
     * Shared by all instances; it starts at 0, so the first throttled request does not wait.
     */
    public static long lastRequestTime = 0;
}
