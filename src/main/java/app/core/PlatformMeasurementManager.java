/*
 * Adapts the platform ad-services MeasurementManager to the shared androidx measurement
 * implementation by fetching it as a system service from the given context.
 */
package app.core;

import android.adservices.measurement.MeasurementManager;
import android.content.Context;

import androidx.privacysandbox.ads.adservices.measurement.MeasurementManagerImplCommon;

public final class PlatformMeasurementManager extends MeasurementManagerImplCommon {
  public PlatformMeasurementManager(Context context) {
    super(PlatformMeasurementManager.manager(context));
  }

  /**
   * Looks the service up by class, so the caller needs no service name string.
   */
  private static MeasurementManager manager(Context context) {
    Object obj = context.getSystemService(MeasurementManager.class);
    return (MeasurementManager) obj;
  }
}
