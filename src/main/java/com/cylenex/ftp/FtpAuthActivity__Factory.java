/*
 * Creates FtpAuthActivity objects for Toothpick: createInstance builds the activity with its
 * no-argument constructor, then hands it to the member injector so injected fields are set before
 * it is returned.
 */
package com.cylenex.ftp;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class FtpAuthActivity__Factory implements Factory<FtpAuthActivity> {
    private MemberInjector<FtpAuthActivity> memberInjector = new FtpAuthActivity__MemberInjector();

    @Override public FtpAuthActivity createInstance(Scope scope) {
        // The scope is returned unchanged, so injection resolves from the caller's scope.
        scope = getTargetScope(scope);
        FtpAuthActivity ftpAuthActivity = new FtpAuthActivity();
        memberInjector.inject(ftpAuthActivity, scope);
        return ftpAuthActivity;
    }

    @Override public Scope getTargetScope(Scope scope) {
        return scope;
    }

    /**
     * All flags are false: no singleton, releasable or scope annotation is declared for this
     * activity.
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
