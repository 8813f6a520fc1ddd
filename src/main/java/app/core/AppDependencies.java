/*
 * Keeps one lazily created application scope and injects objects from it, or from a per-activity
 * scope when the target is a fragment. inject always calls getScope first, so the application
 * scope exists before a fragment's activity scope is opened beneath it.
 */
package app.core;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.cylenex.autosync.app.SyncApp;
import com.cylenex.autosync.di.SyncAppModule;
import com.cylenex.autosync.util.AppContext;

import toothpick.Scope;
import toothpick.Toothpick;

/**
 * Toothpick entry point. The application scope, opened with SyncAppModule on first use, fills the
 * injected fields of activities, services and connections. A fragment is injected from a child
 * scope of its activity that also binds that activity (ActivityModule); the child scope closes
 * when the activity is destroyed.
 */
public final class AppDependencies {
    private static Scope scope;

    public static synchronized Scope getScope() {
        // getScope is synchronized, so concurrent first calls open the scope and install
        // SyncAppModule only once.
        if (scope == null) {
            SyncApp app = AppContext.app();
            scope = Toothpick.openScope(app);
            scope.installModules(new SyncAppModule(app));
        }
        return scope;
    }

    public static void inject(Object target) {
        Scope targetScope = getScope();
        if (target instanceof Fragment) {
            // requireActivity throws if the fragment is not attached, so fragments must be
            // injected after attachment.
            final Activity activity = ((Fragment) target).requireActivity();
            // This check keeps a second fragment of the same activity from installing
            // ActivityModule again and adding another destroy observer.
            if (!Toothpick.isScopeOpen(activity)) {
                Toothpick.openScopes(AppContext.app(), activity).installModules(new ActivityModule(activity));
                ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) Toothpick.closeScope(activity);
                });
            }
            targetScope = Toothpick.openScope(activity);
        }
        Toothpick.inject(target, targetScope);
    }
}
