/*
 * Toothpick member injector that sets the uploader's Android context from the scope's Context
 * binding, writing the package-visible field directly.
 */
package com.cylenex.drive;

import android.content.Context;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Field injection for {@link FileUploader}: context. */
public final class FileUploader__MemberInjector implements MemberInjector<FileUploader> {
  @Override public void inject(FileUploader target, Scope scope) {
    target.context = scope.getInstance(Context.class);
  }
}
