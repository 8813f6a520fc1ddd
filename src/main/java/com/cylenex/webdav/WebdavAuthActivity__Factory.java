/*
 * Builds WebdavAuthActivity objects for Toothpick: createInstance makes the activity with its
 * no-argument constructor, then the member injector fills its fields before the instance is
 * returned.
 */
package com.cylenex.webdav;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class WebdavAuthActivity__Factory implements Factory<WebdavAuthActivity> {
    private MemberInjector<WebdavAuthActivity> memberInjector = new WebdavAuthActivity__MemberInjector();

    @Override public WebdavAuthActivity createInstance(Scope scope) {
        scope = getTargetScope(scope);
        WebdavAuthActivity webdavAuthActivity = new WebdavAuthActivity();
        memberInjector.inject(webdavAuthActivity, scope);
        return webdavAuthActivity;
    }

    /**
     * The scope passes through unchanged, so the caller's scope supplies the dependencies.
     */
    @Override public Scope getTargetScope(Scope scope) {
        return scope;
    }

    /**
     * Each flag is false, meaning no singleton, releasable or scope annotation is declared.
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
