package app.core;

/**
 * Only the supplier is shared. get() asks ProvidedValueModule again on every call.
 */
public final class SingletonSupplier implements Nv {

	/**
	 * Get an instance of the {@link SingletonSupplier}.
	 * @return the singleton supplier instance
	 */
	public static SingletonSupplier getInstance() {
		return SingletonSupplier.Holder.getInstance();
	}

	/**
	 * Resolve the {@link ProvidedValue}.
	 * @return the resolved {@link ProvidedValue}
	 */
	public static ProvidedValue resolveValue() {
		// The provided value passes a not-null check before the cast.
		return (ProvidedValue) Preconditions2.checkNotNull(ProvidedValueModule.provideValue());
	}

	@Override
	public ProvidedValue get() {
		return resolveValue();
	}

	/**
	 * The nested holder delays creating INSTANCE until getInstance first runs.
	 */
	private static abstract class Holder {

		public static final SingletonSupplier INSTANCE = new SingletonSupplier();

		/**
		 * Get a static Singleton instance of the {@link SingletonSupplier}.
		 * @return the singleton supplier
		 */
		public static SingletonSupplier getInstance() {
			return INSTANCE;
		}

	}

}
