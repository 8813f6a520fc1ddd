/*
 * Turns a list of font queries plus a style into a Typeface and caches built typefaces under a key
 * from buildCacheKey. getFontSync does the real work: cache lookup, provider fetch, status mapping
 * through resultCodeFromFontResult, typeface construction and cache store. getFontAsync runs
 * getFontSync on an executor, and through pendingReplies guarded by lock, concurrent callers for
 * one key share a single load and receive the same result. getFontWithTimeout loads one query
 * inline when the timeout is -1, or on the shared executor otherwise. Code 0 is success, -1 a
 * missing package, -2 fetch status 1, -3 other failures.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Loads typefaces for font queries, synchronously or on an executor, and caches them.
 */
public abstract class FontLoader {
    /**
     * The outcome of one load: code 0 with a typeface on success, or a nonzero code with a null
     * typeface; isSuccess looks only at the code.
     */
    static final class FontResult {
        public final Typeface typeface;
        public final int resultCode;

        public FontResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
            }

        public FontResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
            }

        boolean isSuccess() {
            return this.resultCode == 0;
            }
    }

    public static final LruStore typefaceCache =
        new LruStore(16);
    public static final ExecutorService executor =
        ExecutorUtils.createExecutor("fonts-androidx", 10, 10000);

    // pending callbacks per cache key
    public static final KeyedMap pendingReplies =
        new KeyedMap();
    /**
     * Guards every access to pendingReplies, so checking for a pending list and creating one
     * happen as a single step.
     */
    public static final Object lock = new Object();

    /**
     * Maps a fetch result to a result code; 0 means the fonts can be used.
     */
    public static int resultCodeFromFontResult(FontFetch.Result result) {
        // Status 0 still fails with 1 when no fonts came back; otherwise the first font with a
        // nonzero code decides, negative codes becoming -3 and positive ones returned as they are.
        // For font codes [0, 2, -1] the loop stops at 2 and returns 2; for [0, 0] it returns 0.
        switch (result.getStatusCode()) {
            case 0:
                FontFetch.FontInfo[] fonts = result.getFonts();
                int resultCode = 1;
                if (fonts != null && fonts.length != 0) {
                    resultCode = 0;
                    for (final FontFetch.FontInfo font : fonts) {
                        if (font.getResultCode() != 0) {
                            resultCode = font.getResultCode();
                            if (resultCode < 0) {
                                return -3;
                            }
                            return resultCode;
                        }
                    }
                }
                return resultCode;
            case 1:
                return -2;
            default:
                return -3;
        }
    }

    public static FontResult getFontSync(
        String key,
        Context context,
        List<FontQuery> fonts,
        int style
    ) {
        // The trace section opened here is closed in the finally block, so each early return below
        // still ends it.
        Tracing.beginSection("getFontSync");
        try {
            Typeface typeface;

            // Check the cache first
            typeface = (Typeface) typefaceCache.get(key);
            // A cache hit returns at once without querying the provider.
            if (typeface != null) {
                return new FontResult(typeface);
            }

            // Query and cache the font
            final FontFetch.Result result;
            // A missing provider package becomes code -1 instead of propagating the exception.
            try {
                result = FontProviderQuery.fetchFonts(context, fonts, null);
            } catch (PackageManager.NameNotFoundException e) {
                // Package not found.
                return new FontResult(-1);
            }
            final int resultCode = resultCodeFromFontResult(result);
            // Any nonzero code is returned as it is, without building a typeface or caching
            // anything.
            if (resultCode != 0) {
                return new FontResult(resultCode);
            }
            // Use the font groups on API 29+.
            if (result.hasFontGroups() && (Build.VERSION.SDK_INT >= 29)) {
                typeface = TypefaceFactory.createFromFontGroups(
                    context, null, result.getFontGroups(), style);
            } else {
                typeface = TypefaceFactory.createFromFonts(
                    context, null, result.getFonts(), style);
            }
            // Only typefaces that were built are cached, so after a failed build the next call
            // queries the provider again.
            if (typeface != null) {
                typefaceCache.put(key, typeface);
                return new FontResult(typeface);
            }
            // Typeface creation failed.
            return new FontResult(-3);
        } finally {
            Tracing.endSection();
        }
    }

    /**
     * Each request adds its identifier and the style, joined by ';' with no trailing separator;
     * ids a and b at style 1 give "a-1;b-1", and the same queries in another order give a
     * different key.
     */
    public static String buildCacheKey(List<FontQuery> requests, int style) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < requests.size(); i++) {
            final FontQuery request = requests.get(i);
            sb.append(request.getIdentifier());
            sb.append("-");
            sb.append(style);
            if (i < requests.size() - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    // Runs the requests on the executor; callbacks for the same key share one load.
    public static Typeface getFontAsync(
        final Context context,
        final List<FontQuery> requests,
        final int style,
        Executor executor,
        final ResultCallback callback
    ) {

        // Check cache first and create pending reply if cannot.
        final String key = buildCacheKey(requests, style);
        // On a cache hit the callback runs synchronously on the calling thread and the typeface is
        // returned; every other path returns null and reports only through the callback.
        final Typeface typeface = (Typeface) typefaceCache.get(key);
        if (typeface != null) {
            callback.onResult(new FontResult(typeface));
            return typeface;
        }

        // Wrap callback to report a failure instead of a null result.
        final TrimMemoryListener reply =
            new TrimMemoryListener() {
                // A null result is turned into code -3, so the caller's callback never receives
                // null.
                public void handle(FontResult result) {
                    if (result == null) {
                        result = new FontResult(-3);
                        }
                    callback.onResult(result);
                    }

                @Override
                public void accept(Object o) {
                    handle((FontResult) o);
                }
                };


        // If a list already exists for the key, a load is in flight: this reply joins it and no
        // second load is scheduled.
        synchronized (lock) {
            final ArrayList pendingReply =
                (ArrayList) pendingReplies.get(key);
            if (pendingReply != null) {
                pendingReply.add(reply);
                return null;
                }

            // Only the first caller for a key reaches here, creating the list and then scheduling
            // the load.
            final ArrayList newReplies = new ArrayList<>();
            newReplies.add(reply);
            pendingReplies.put(key, newReplies);
        }

        final Callable<FontResult> fontResultCallable =
            new Callable<FontResult>() {
                @Override
                public FontResult call() {
                    // Any Throwable becomes code -3, so the callable always returns a FontResult
                    // for the waiting replies.
                    try {
                        return getFontSync(key, context, requests, style);
                    } catch (Throwable t) {
                        return new FontResult(-3);
                    }
                }
            };
        // A null executor falls back to the shared font executor.
        final Executor executor2 = executor != null ? (Executor) executor : FontLoader.executor;
        // Completion takes and removes the key's reply list under lock, then calls the replies
        // without holding it; after removal a new request for the same key starts a fresh load
        // instead of joining this finished one.
        ExecutorUtils.execute(executor2, fontResultCallable, new TrimMemoryListener() {
            public void handle(FontResult result) {
                final ArrayList replies;
                synchronized (lock) {
                    replies = (ArrayList) pendingReplies.get(key);
                    // With no list left for the key there is no one to notify.
                    if (replies == null) {
                        return;
                    }
                    pendingReplies.remove(key);
                }

                for (int i = 0; i < replies.size(); i++) {
                    ((TrimMemoryListener) replies.get(i)).accept(result);
                    }
                }

            @Override
            public void accept(Object o) {
                handle((FontResult) o);
            }
            });
        return null;
    }

    public static Typeface getFontWithTimeout(
        final Context context,
        final FontQuery request,
        final ResultCallback callback,
        final int style,
        final int timeoutMs
    ) {

        final String key = buildCacheKey(RequestListForKey.of(request), style);
        // As in getFontAsync, a cache hit is reported synchronously and the typeface is returned.
        final Typeface typeface = (Typeface) typefaceCache.get(key);
        if (typeface != null) {
            callback.onResult(new FontResult(typeface));
            return typeface;
        }

        // A timeout of -1 means loading on the calling thread with no limit; the callback gets
        // whatever getFontSync produced, success or failure.
        if (timeoutMs == -1) {
            final FontResult result = getFontSync(key, context, RequestListForSync.of(request), style);
            callback.onResult(result);
            return result.typeface;
        }

        // Otherwise the load runs on the shared executor field, since this method takes no
        // executor, and the caller waits with timeoutMs passed to ExecutorUtils.submitAndWait.
        final Callable<FontResult> fontResultCallable =
            new Callable<FontResult>() {
                @Override
                public FontResult call() {
                    return getFontSync(key, context, RequestListForTimeout.of(request), style);
                    }
                };

        try {
            final FontResult result = (FontResult) ExecutorUtils.submitAndWait(
                executor,
                fontResultCallable,
                timeoutMs);
            callback.onResult(result);
            return result.typeface;
        } catch (InterruptedException e) {
            // An interrupted wait is reported as code -3 and yields null; these loads bypass
            // pendingReplies, so concurrent calls for one key each run their own load.
            callback.onResult(new FontResult(-3));
            return null;
            }
    }
}
