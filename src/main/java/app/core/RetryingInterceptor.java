package app.core;

import androidx.paging.ukMx.FmdA;

import com.cylenex.onedrive.FileChangedDuringTransferException;

import java.io.IOException;

public final class RetryingInterceptor implements YI {
    public static final Companion INSTANCE = new Companion(null);

    public final boolean throttleEnabled;

    public RetryingInterceptor(boolean throttleEnabled) {
        this.throttleEnabled = throttleEnabled;
    }

    @Override
    public HttpResponse intercept(YI.a chain) {
        try {
            gJ.f(chain, "chain");
            HttpRequest originalRequest = chain.a();

            IOException exception = null;
            HttpResponse response = null;
            try {
                // Only the first attempt is throttled. None of the retries below are.
                throttle();
                response = proceedLogged(chain, originalRequest);
            } catch (FileChangedDuringTransferException e) {
                throw e;
            } catch (IOException e) {
                exception = e;
            }

            // Retry GET requests in case of failing with IOException
            if (exception != null) {
                // Makes a single retry after 3 s. Any other method rethrows the first IOException.
                if (kotlin.text.i.z("GET", originalRequest.method(), true)) {
                    FileLogger.warn("Exception", exception);
                    FileLogger.warn("Sleep then retry...");
                    // An interrupt ends the wait early and is swallowed, and the retry still runs.
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException ignore) {
                    }
                    FileLogger.warn("RETRY {} {}", originalRequest.method(), originalRequest.url());
                    AppUtils.logEvent(AppUtils.INSTANCE, "ioe-retry", null, 2, null);
                    try {
                        response = proceedLogged(chain, originalRequest);
                        exception = null;
                        AppUtils.logEvent(AppUtils.INSTANCE, "ioe-retry-success", null, 2, null);
                    } catch (IOException ioe) {
                        exception = ioe;
                        AppUtils.logEvent(AppUtils.INSTANCE, "ioe-retry-fail", null, 2, null);
                    }
                }
            }

            if (exception != null) {
                throw exception;
            }
            // Status-based retries start with all four backoff slots, so at most four more
            // requests follow.
            return retryRequest(chain, originalRequest, response, BACKOFF_MILLIS.length);
        } catch (Throwable t) {
            // Rethrows unchanged, checked exceptions included, though intercept declares none.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private HttpResponse retryRequest(YI.a chain, HttpRequest originalRequest, HttpResponse response, int remainingAttempts) throws IOException {
        if (remainingAttempts <= 0) {
            return response;
        }

        // 503, 509, 401 and 429 are retried for every method except PUT. Other codes are returned
        // as is.
        if ((response.code() == 503 || response.code() == 509 || response.code() == 401 || response.code() == 429) && !kotlin.text.i.z("PUT", originalRequest.method(), true)) {
            String retryAfterHeader = HttpResponse.header$default(response, "Retry-After", null, 2, null);
            if (retryAfterHeader != null) {
                FileLogger.warn("{} {} Retry-After: {}", response.code(), response.message(), retryAfterHeader);
                try {
                    // Retry-After is parsed only so a malformed value can be logged. The wait
                    // below never uses it.
                    Long.parseLong(retryAfterHeader);
                } catch (NumberFormatException e) {
                    FileLogger.warn(FmdA.xSrFMjg, retryAfterHeader, e);
                }
            }

            HttpResponse retryResponse;
            // The response is closed before the next request, and only its code is read
            // afterwards.
            response.close();
            // The index is remainingAttempts - 1, so waits grow: with 4 left the wait is 2000 ms,
            // then 4000, 6000 and 8000, or 20 s in all.
            long backoffMillis = remainingAttempts <= BACKOFF_MILLIS.length ? BACKOFF_MILLIS[remainingAttempts - 1] : BACKOFF_MILLIS[0];
            FileLogger.warn("Sleep {} ms then retry...", backoffMillis);
            try {
                Thread.sleep(backoffMillis);
            } catch (InterruptedException ignore) {
            }
            FileLogger.warn("RETRY (remaining attempts: {}) {} {}", remainingAttempts - 1, originalRequest.method(), originalRequest.url().toString());
            String retryEventName = "http-" + response.code() + "-retry";
            AppUtils.logEvent(AppUtils.INSTANCE, retryEventName, null, 2, null);
            retryResponse = proceedLogged(chain, originalRequest);
            String eventResult = retryResponse.isSuccessful() ? "-success" : "-fail";
            AppUtils.logEvent(AppUtils.INSTANCE, retryEventName + eventResult, null, 2, null);
            return retryRequest(chain, originalRequest, retryResponse, remainingAttempts - 1);
        }
        return response;
    }

    private HttpResponse proceedLogged(YI.a chain, HttpRequest request) throws IOException {
        // Every '+' in the whole URL becomes %2B, since form-style query decoding reads a bare '+'
        // as a space. Retries pass the original request, so the rewrite happens once per attempt.
        HttpRequest fixedUpRequest = request.newBuilder().url(kotlin.text.i.G(request.url().toString(), "+", "%2B", false, 4, null)).build();
        long startTime = System.currentTimeMillis();
        FileLogger.debug("---> HTTP {} {}", fixedUpRequest.method(), fixedUpRequest.url());
        HttpResponse response = chain.b(fixedUpRequest);
        FileLogger.debug("<--- HTTP {} {} ({}ms)", response.code(), fixedUpRequest.url(), System.currentTimeMillis() - startTime);
        return response;
    }

    // Waits a second when the previous request started less than a second ago
    private void throttle() {
        if (!throttleEnabled) {
            return;
        }
        // The lock and lastRequestTime are static, so throttling spans all instances. The lock is
        // held while sleeping, which queues concurrent callers.
        synchronized (RetryingInterceptor.class) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastRequestTime < 1000) {
                try {
                    // Sleeps a full second, not the remainder. A request 400 ms after the last one
                    // therefore starts about 1400 ms after it.
                    Thread.sleep(1000);
                } catch (InterruptedException ignore) {
                }
            }
            // Records the time taken before the sleep, not after it.
            lastRequestTime = currentTimeMillis;
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(Vn marker) {
            this();
        }
    }

    public static final long[] BACKOFF_MILLIS = new long[]{8000, 6000, 4000, 2000};
    public static long lastRequestTime = 0;
}
