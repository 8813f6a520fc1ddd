/*
 * Drives the location permission flow for an activity. A rationale dialog leads to the foreground
 * permission request, and on Q and later a grant there leads to a second dialog for background
 * location. Both permission launchers are registered when the delegate is constructed, so it has
 * to be created while the activity is being set up, before it is started. The companion checks
 * read permission and location state from the application context and need no instance.
 */
package com.cylenex.autosync.app

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import app.core.AppUtils
import com.cylenex.autosync.util.AppContext
import androidx.core.text.HtmlCompat
import androidx.core.location.LocationManagerCompat as LocationEnabledChecker
import androidx.core.content.PermissionChecker
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import app.core.StringResources
import app.core.StringTemplate

class LocationRequestDelegate(private val activity: BaseActivity) {
    /**
     * Q and later ask for fine location, older versions for coarse. hasForegroundPermission makes
     * the same choice, so the permission requested and the permission checked always match.
     */
    private val permission: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            Manifest.permission.ACCESS_FINE_LOCATION
        else
            Manifest.permission.ACCESS_COARSE_LOCATION

    private val foregroundPermissionLauncher: ActivityResultLauncher<String> =
            activity.registerForActivityResult(RequestPermission()) { onForegroundPermissionResult(it) }

    private val backgroundPermissionLauncher: ActivityResultLauncher<String> =
            activity.registerForActivityResult(RequestPermission()) { onBackgroundPermissionResult(it) }

    /**
     * Return true when dialog is showing.
     */
    fun showBackgroundPermissionDialog(): Boolean {
        // Before Q, hasBackgroundPermission returns true because no separate background grant
        // exists, so no dialog is shown and false is returned.
        if (!hasBackgroundPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val context = AppContext.get()
                var s = context.getString(StringResources.messageBackgroundLocation)
                // Only above Q is the system's label for the background option appended as an
                // extra HTML paragraph, naming the choice the user has to pick on the system
                // screen.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    val permissionLabel = context.packageManager.backgroundPermissionOptionLabel
                    s += "<p>" +
                            StringTemplate.from(context, StringResources.messageBackgroundLocationLabel)
                                    .put("background_permission_label", permissionLabel)
                                    .format()
                                    .toString()
                }

                AlertDialog.Builder(activity)
                        .setTitle(StringResources.titleBackgroundLocation)
                        .setMessage(HtmlCompat.fromHtml(s, 0))
                        .setCancelable(false)
                        .setNegativeButton(StringResources.labelCancel, null)
                        .setPositiveButton(StringResources.labelContinue) { _: DialogInterface, _: Int -> onBackgroundRationaleClick() }
                        .show()

                return true
            }
        }

        return false
    }

    /**
     * Above Q the background permission is requested through its launcher; on Q itself the app
     * settings screen is opened instead.
     */
    private fun onBackgroundRationaleClick() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            backgroundPermissionLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            AppUtils.openAppSettings()
        }
    }

    private fun onBackgroundPermissionResult(granted: Boolean) {
        // Do nothing for now
    }

    /**
     * Return true when dialog is showing.
     */
    fun showLocationSettingsDialog(): Boolean {
        // When the foreground permission is already held, no dialog is shown and false lets the
        // caller go on directly.
        if (hasForegroundPermission()) {
            return false
        }

        AlertDialog.Builder(activity)
                .setTitle(StringResources.titleLocationPermission)
                .setMessage(StringResources.messageLocationPermission)
                .setCancelable(false)
                .setNegativeButton(StringResources.labelCancel, null)
                .setPositiveButton(StringResources.labelContinue) { _: DialogInterface, _: Int -> onSettingsRationaleClick() }
                .show()

        return true
    }

    private fun onSettingsRationaleClick() {
        requestForegroundPermission()
    }

    fun requestForegroundPermission() {
        foregroundPermissionLauncher.launch(permission)
    }

    /**
     * The rationale flag is read after the result arrives. A denial while a rationale may still be
     * shown leads to nothing further, and a denial without it opens app settings. A grant on Q or
     * later without background access chains into the background dialog.
     */
    private fun onForegroundPermissionResult(granted: Boolean) {
        val rationaleNeeded = activity.shouldShowRequestPermissionRationale(permission)
        if (granted || rationaleNeeded) {
            if (granted) {
                if (!hasBackgroundPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    showBackgroundPermissionDialog()
                }
            }
        } else {
            // Ask a user to open settings
            AppUtils.openAppSettings()
        }
    }

    companion object {
        fun hasBackgroundPermission(): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return true
            }

            val permission = Manifest.permission.ACCESS_BACKGROUND_LOCATION
            return PermissionChecker.checkSelfPermission(AppContext.get(), permission) ==
                    PackageManager.PERMISSION_GRANTED
        }

        fun hasForegroundPermission(): Boolean {
            val permission: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    Manifest.permission.ACCESS_FINE_LOCATION
                else
                    Manifest.permission.ACCESS_COARSE_LOCATION

            return PermissionChecker.checkSelfPermission(AppContext.get(), permission) ==
                    PackageManager.PERMISSION_GRANTED
        }

        /**
         * Reports whether location services are switched on for the device, regardless of the
         * app's permissions.
         */
        fun isLocationEnabled(): Boolean {
            val locationManager = AppContext.get().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return LocationEnabledChecker.isLocationEnabled(locationManager)
        }
    }
}
