/*
 * Matches USB devices by the class and subclass of one of their interfaces and claims that
 * interface on an open connection. supports and claim share findInterface, which returns the first
 * interface in index order whose class and subclass both match. As a result, claim takes the same
 * interface that supports detected.
 */
package app.core;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

public abstract class UsbInterfaceFilter implements UsbDeviceMatcher {
   public final int interfaceClass;
   public final int interfaceSubclass;

   public UsbInterfaceFilter(int interfaceClass, int interfaceSubclass) {
      this.interfaceClass = interfaceClass;
      this.interfaceSubclass = interfaceSubclass;
   }

   private final UsbInterface findInterface(UsbDevice device) {
      for (int i = 0; i < device.getInterfaceCount(); ++i) {
         UsbInterface candidate = device.getInterface(i);
         if (candidate.getInterfaceClass() == this.interfaceClass && candidate.getInterfaceSubclass() == this.interfaceSubclass) {
            return candidate;
         }
      }
      return null;
   }

   @Override
   public boolean supports(UsbDevice device) {
      return this.findInterface(device) != null;
   }

   /**
    * Throws IllegalStateException when no interface matches, and IOException when the platform
    * refuses the claim.
    */
   protected UsbInterface claim(UsbDevice device, UsbDeviceConnection connection) throws IOException {
      UsbInterface usbInterface = this.findInterface(device);
      if (usbInterface == null) {
         throw new IllegalStateException("The connection type is not available via this transport");
      }
      // Passing true asks Android to detach any kernel driver bound to the interface before
      // claiming it.
      if (!connection.claimInterface(usbInterface, true)) {
         throw new IOException("Unable to claim interface");
      } else {
         return usbInterface;
      }
   }
}
