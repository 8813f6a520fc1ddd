/*
 * Supplies YandexConnection's injected member: inject copies the scope's Context instance into the
 * public context field, which getContext then reads.
 */
package com.cylenex.yandex;

import android.content.Context;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class YandexConnection__MemberInjector implements MemberInjector<YandexConnection> {
  @Override public void inject(YandexConnection target, Scope scope) {
    target.context = (Context) scope.getInstance(Context.class);
  }
}
