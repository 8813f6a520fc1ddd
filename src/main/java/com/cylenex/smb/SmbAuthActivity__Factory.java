/*
 * Creates SmbAuthActivity objects for Toothpick: createInstance builds the activity with its
 * no-argument constructor and sends it through the member injector, so fields are injected before
 * it is returned.
 */
package com.cylenex.smb;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class SmbAuthActivity__Factory implements Factory<SmbAuthActivity> {
    private MemberInjector<SmbAuthActivity> memberInjector = new SmbAuthActivity__MemberInjector();

    @Override public SmbAuthActivity createInstance(Scope scope) {
        scope = getTargetScope(scope);
        SmbAuthActivity smbAuthActivity = new SmbAuthActivity();
        memberInjector.inject(smbAuthActivity, scope);
        return smbAuthActivity;
    }

    /**
     * Returns the scope untouched, so lookups use the caller's scope.
     */
    @Override public Scope getTargetScope(Scope scope) {
        return scope;
    }

    /**
     * All flags report false; the activity declares no singleton, releasable or scope annotation.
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
