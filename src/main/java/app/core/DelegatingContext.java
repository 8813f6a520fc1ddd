package app.core;

/**
 * A {@link ContextOwner} wrapped around another {@link ContextOwner}, built on its context.
 */
public abstract class DelegatingContext extends ContextBase
    implements ContextOwner {

  protected ContextOwner getDelegate() {
    return delegate;
  }

  public final ContextOwner delegate;

  /** Create an instance wrapping another context owner. */
  public DelegatingContext(ContextOwner delegate) {
    // The delegate's context is read here, so a null delegate throws NullPointerException.
    super(delegate.getContext());
    this.delegate = delegate;
  }
}
