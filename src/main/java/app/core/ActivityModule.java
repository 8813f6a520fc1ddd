/*
 * Toothpick module that binds the given activity as both Context and Activity; a null activity
 * fails the Kotlin null check.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import toothpick.config.Module;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityModule extends Module {
    public ActivityModule(Activity activity) {
        super();
        Intrinsics.checkNotNullParameter(activity, "activity");
        bind(Context.class).toInstance(activity);
        bind(Activity.class).toInstance(activity);
    }
}
