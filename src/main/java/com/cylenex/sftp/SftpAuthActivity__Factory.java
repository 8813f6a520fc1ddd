/*
 * Creates SftpAuthActivity objects for Toothpick: createInstance constructs the activity with no
 * arguments, then runs the member injector on it so injected fields are set before it is returned.
 */
package com.cylenex.sftp;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class SftpAuthActivity__Factory implements Factory<SftpAuthActivity> {
    private MemberInjector<SftpAuthActivity> memberInjector = new SftpAuthActivity__MemberInjector();

    @Override public SftpAuthActivity createInstance(Scope scope) {
        scope = getTargetScope(scope);
        SftpAuthActivity sftpAuthActivity = new SftpAuthActivity();
        memberInjector.inject(sftpAuthActivity, scope);
        return sftpAuthActivity;
    }

    /**
     * Hands back the given scope, so injection resolves from the caller's scope.
     */
    @Override public Scope getTargetScope(Scope scope) {
        return scope;
    }

    /**
     * Every flag is false: no singleton, releasable or scope annotation applies here.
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
