// Stand-in for the Box Android SDK's BoxSession (the SDK is not served): a signed-in user's tokens,
// checked and refreshed against the local Box store (BoxLocalStore) instead of Box's OAuth server.
package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxLocalStore;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.auth.BoxAuthentication.BoxAuthenticationInfo;
import com.box.androidsdk.content.requests.BoxResponse;

import java.util.concurrent.FutureTask;

public class BoxSession {
    private final Context context;
    private final BoxAuthenticationInfo authInfo;
    private BoxAuthentication.AuthListener listener;
    private boolean suppressAuthErrorUI;

    /** refreshProvider: null refreshes against the store, the only refresher there is here. */
    public BoxSession(Context context, BoxAuthenticationInfo authInfo, Object refreshProvider) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.authInfo = authInfo;
    }

    public Context getApplicationContext() {
        return context;
    }

    public BoxAuthenticationInfo getAuthInfo() {
        return authInfo;
    }

    /** This stand-in never shows a sign-in screen on an auth error; the flag is only kept. */
    public void suppressAuthErrorUIAfterLogin(boolean suppress) {
        this.suppressAuthErrorUI = suppress;
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        this.listener = listener;
    }

    /** Runs the refresh at once on the calling thread; the returned task holds its response. */
    public FutureTask<BoxResponse> refresh() {
        FutureTask<BoxResponse> task = new FutureTask<>(() -> {
            try {
                BoxLocalStore.of(context).refresh(authInfo);
            } catch (BoxException e) {
                if (listener != null) listener.onAuthFailure(authInfo, e);
                return new BoxResponse(null, e);
            }
            if (listener != null) listener.onRefreshed(authInfo);
            return new BoxResponse(this, null);
        });
        // The SDK submits the refresh to a background executor. Here the task has already finished
        // when it is returned, so get() never waits.
        task.run();
        return task;
    }
}
