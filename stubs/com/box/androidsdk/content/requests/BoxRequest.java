// Stand-in for the Box Android SDK's BoxRequest (the SDK is not served): a call answered by the local
// Box store (BoxLocalStore) for the session's user; send() first checks the session's access token.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxLocalStore;
import com.box.androidsdk.content.models.BoxSession;

public abstract class BoxRequest<T, R extends BoxRequest<T, R>> {
    protected final BoxSession session;
    protected int timeOut;
    protected String[] fields;

    protected BoxRequest(BoxSession session) {
        this.session = session;
    }

    /** Kept for the caller; the local store answers at once. */
    @SuppressWarnings("unchecked")
    public R setTimeOut(int timeOut) {
        this.timeOut = timeOut;
        return (R) this;
    }

    /** Kept for the caller; the local store always answers with every field it has. */
    @SuppressWarnings("unchecked")
    public R setFields(String... fields) {
        this.fields = fields;
        return (R) this;
    }

    public T send() throws BoxException {
        BoxLocalStore store = BoxLocalStore.of(session.getApplicationContext());
        return onSend(store, store.userOf(session.getAuthInfo()));
    }

    protected abstract T onSend(BoxLocalStore store, String user) throws BoxException;
}
