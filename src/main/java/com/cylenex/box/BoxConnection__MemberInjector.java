/*
 * Toothpick member injector that fills a BoxConnection's context field with the Context instance
 * held by the given scope.
 */
package com.cylenex.box;

import android.content.Context;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class BoxConnection__MemberInjector implements MemberInjector<BoxConnection> {
    @Override
    public void inject(BoxConnection boxConnection, Scope scope) {
        boxConnection.context = (Context) scope.getInstance(Context.class);
    }
}
