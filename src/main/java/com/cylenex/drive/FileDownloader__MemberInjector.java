/*
 * Toothpick member injector that sets the downloader's Android context from the scope's Context
 * binding, writing the package-visible field directly.
 */
package com.cylenex.drive;

import android.content.Context;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Field injection for {@link FileDownloader}: context. */
public final class FileDownloader__MemberInjector implements MemberInjector<FileDownloader> {
  @Override public void inject(FileDownloader target, Scope scope) {
    target.context = scope.getInstance(Context.class);
  }
}
