/*
 * Watches USB attach and detach events and hands recognised key devices to a callback. Loading the
 * class registers three connection handlers with HandlerRegistry once. attach and detach are
 * synchronized on the manager, so it keeps at most one registered listener, and attach unregisters
 * any earlier one first. The listener wraps each attached device, asks for USB permission when the
 * filter requires it, and closes the wrapper when the device is detached.
 */
package app.core;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Map;

public class YubiKeyManager {

    static {
        HandlerRegistry.register(FirstConnection.class, new FirstConnectionHandler());
        HandlerRegistry.register(SecondConnection.class, new SecondConnectionHandler());
        HandlerRegistry.register(ThirdConnection.class, new ThirdConnectionHandler());
    }

    public static final Logger LOGGER = LoggerFactory.getLogger(YubiKeyManager.class);

    public final Context context;
    public final UsbManager usbManager;
    public AttachListener attachListener = null;

    public YubiKeyManager(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public synchronized void detach() {
        if (this.attachListener != null) {
            UsbDeviceMonitor.unregisterListener(this.context, this.attachListener);

            this.attachListener = null;
        }
    }

    public synchronized void attach(UsbOptions filter, DeviceCallback deviceListener) {
        this.detach();

        this.attachListener = new AttachListener(filter, deviceListener);

        UsbDeviceMonitor.registerListener(this.context, this.attachListener);
    }

    private class AttachListener implements UsbDeviceMonitor.Listener {
        public final UsbOptions filter;
        public final DeviceCallback handler;
        /**
         * Keyed by the platform device so deviceDetached can find and close the wrapper made for
         * it.
         */
        public final Map<UsbDevice, UsbKeyDevice> devices = new HashMap<>();

        public AttachListener(UsbOptions filter, DeviceCallback handler) {
            this.filter = filter;
            this.handler = handler;
        }

        @Override
        public void deviceAttached(UsbDevice usbDevice) {
            try {
                UsbKeyDevice device = new UsbKeyDevice(usbManager, usbDevice);

                // Stored before permission is asked, so a detach during the request still closes
                // the wrapper.
                devices.put(usbDevice, device);

                if (filter.shouldRequestPermission() && !device.hasPermission()) {
                    LogUtil.log(LOGGER, "request permission");

                    UsbDeviceMonitor.requestPermission(context, usbDevice, (usbDevice1, granted) -> {
                        LogUtil.logArg(LOGGER, "permission result {}", granted);

                        if (granted) {
                            // The permission reply arrives later; the lock and identity check drop
                            // it if attach or detach has since replaced this listener, a check the
                            // direct path below does not make.
                            synchronized (YubiKeyManager.this) {
                                if (attachListener == AttachListener.this) {
                                    handler.invoke(device);
                                }
                            }
                        }
                    });
                } else {
                    handler.invoke(device);
                }
            } catch (IllegalArgumentException e) {
                // Any IllegalArgumentException in the block, including from the wrapper's
                // constructor, is logged as an unrecognised device with its vendor and product id.
                LogUtil.logArgs(LOGGER, "Attached usbDevice(vid={},pid={}) is not recognized as a valid YubiKey", usbDevice.getVendorId(), usbDevice.getProductId());
            }
        }

        @Override
        public void deviceDetached(UsbDevice usbDevice) {
            UsbKeyDevice d = this.devices.remove(usbDevice);

            if (d != null) {
                d.close();
            }
        }
    }
}
