package app.core;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SubscriberInfo;

/**
 * Builds EventBus method info by reflection from method names, so those names must still exist at
 * run time.
 */
public abstract class SubscriberInfoBase implements SubscriberInfo {

	public final Class subscriberClass;

	public final Class infoClass;

	public final boolean skipMethodVerification;

	public SubscriberInfoBase(final Class subscriberClass, final Class info, final boolean skipMethodVerification) {
		this.subscriberClass = subscriberClass;
		this.infoClass = info;
		this.skipMethodVerification = skipMethodVerification;
	}

	@Override
	public SubscriberInfo getSuperSubscriberInfo() {
		// A null infoClass ends the chain of superclass subscriber info.
		if (infoClass == null) {
			return null;
		} else {
			try {
				// infoClass needs an accessible no-argument constructor; any failure becomes a
				// RuntimeException.
				return (SubscriberInfo) infoClass.newInstance();
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public Class getSubscriberClass() {
		return subscriberClass;
	}

	protected SubscriberMethod createSubscriberMethod(final String methodName, final Class eventType, final ThreadMode threadMode, final int priority, final boolean sticky) {
		try {
			// Finds only methods declared on subscriberClass itself that take exactly one
			// eventType parameter.
			final Method method = subscriberClass.getDeclaredMethod(methodName, eventType);
			return new SubscriberMethod(method, eventType, threadMode, priority, sticky);
		} catch (NoSuchMethodException e) {
			throw new EventBusException("Could not find subscriber method in " + subscriberClass + ". Maybe a missing ProGuard rule?", e);
		}
	}

}
