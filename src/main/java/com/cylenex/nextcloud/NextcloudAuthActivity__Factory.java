/*
 * Builds NextcloudAuthActivity objects for Toothpick: createInstance calls the no-argument
 * constructor and passes the new activity through the member injector, so its fields are filled
 * before anyone receives it.
 */
package com.cylenex.nextcloud;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class NextcloudAuthActivity__Factory implements Factory<NextcloudAuthActivity> {
    private MemberInjector<NextcloudAuthActivity> memberInjector = new NextcloudAuthActivity__MemberInjector();

    @Override public NextcloudAuthActivity createInstance(Scope scope) {
        scope = getTargetScope(scope);
        NextcloudAuthActivity nextcloudAuthActivity = new NextcloudAuthActivity();
        memberInjector.inject(nextcloudAuthActivity, scope);
        return nextcloudAuthActivity;
    }

    /**
     * No scope redirection happens; the caller's scope is used as is.
     */
    @Override public Scope getTargetScope(Scope scope) {
        return scope;
    }

    /**
     * Each flag reports false, so the activity carries no singleton, releasable or scope
     * annotation.
     */
    @Override public boolean hasProvidesSingletonAnnotation() {
        return false;
    }

    @Override public boolean hasProvidesReleasableAnnotation() {
        return false;
    }

    @Override public boolean hasScopeAnnotation() {
        return false;
    }

    @Override public boolean hasSingletonAnnotation() {
        return false;
    }

    @Override public boolean hasReleasableAnnotation() {
        return false;
    }
}
