/*
 * Toothpick factory that builds a NextcloudConnection with its no-argument constructor. It then
 * lets NextcloudConnection__MemberInjector fill the injected fields from the requesting scope.
 * getTargetScope returns that scope unchanged, and every annotation flag reports false, so no
 * scope, singleton or releasable behaviour is declared.
 */
package com.cylenex.nextcloud;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class NextcloudConnection__Factory implements Factory<NextcloudConnection> {
  private MemberInjector<NextcloudConnection> memberInjector;

  public NextcloudConnection__Factory() {
    // One injector is created per factory and reused for every instance it builds.
    memberInjector = new NextcloudConnection__MemberInjector();
  }

  @Override public NextcloudConnection createInstance(Scope scope) {
    Scope toothpickParentScope = getTargetScope(scope);
    NextcloudConnection nextcloudconnection = new NextcloudConnection();
    // Injection happens right after construction, so injected fields are still unset inside the
    // constructor.
    memberInjector.inject(nextcloudconnection, toothpickParentScope);
    return nextcloudconnection;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasReleasableAnnotation() {
    return false;
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesSingletonAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesReleasableAnnotation() {
    return false;
  }

  @Override public boolean hasSingletonAnnotation() {
    return false;
  }
}
