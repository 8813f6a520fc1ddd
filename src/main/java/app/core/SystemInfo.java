/*
 * Gathers device, OS and app package facts once, in the private constructor of a lazily created
 * singleton, and answers licence and display questions from them. The constructor reads build
 * properties, the kernel version, and installer, signature and version data for this app and, in
 * one package only, for the pro package; it then reads the device's total memory. It also
 * registers onAdIdentityUpdated with the ad identity provider, which later replaces manufacturer
 * and trackingId. Licence answers are never cached: isLicensed, getAppName, getAppVersion and
 * isPromptEnabled ask LicenseChecker on every call.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.cylenex.autosync.util.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;

/**
 * Device and app facts, collected once in the constructor (only manufacturer and trackingId change
 * later, through the ad identity listener), and the licence answers, which come from LicenseChecker.
 */
public class SystemInfo {
    private static SystemInfo instance;

    /**
     * @return the singleton instance
     */
    public static synchronized SystemInfo getInstance() {
        // The method is synchronized, so concurrent first calls build only one instance and
        // register only one ad identity listener.
        if (instance == null) {
            instance = new SystemInfo();
        }
        return instance;
    }

    public final String osRelease;
    public final String osBuild;
    public final String kernelVersion;
    /**
     * Not final because onAdIdentityUpdated replaces it; it starts as the build's manufacturer.
     */
    public String manufacturer;
    public final String model;
    public String trackingId;
    /**
     * The installer PackageManager reports for this app, or null when none is recorded;
     * hideBatteryOptimizationSetting compares it.
     */
    public final String installerPackage;
    public final String signatureHash;

    public final String packageName;
    public final int versionCode;
    public final String versionName;
    /**
     * The four pro fields stay null or 0 unless the constructor's package check passes and the pro
     * package is installed.
     */
    public final String proInstaller;
    public final String proSignatureHash;
    public final int proVersionCode;
    public final String proVersionName;

    /**
     * Total device memory in bytes, or 0 when the activity manager was unavailable; only
     * isPromptEnabled reads it.
     */
    private long totalMemory;

    private SystemInfo() {
        Context appContext = AppContext.get();

        osRelease = Build.VERSION.RELEASE;
        osBuild = Build.DISPLAY;
        kernelVersion = readKernelVersion();

        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        trackingId = AdIdentityProvider.getCachedTrackingId();
        // The listener overwrites manufacturer and trackingId whenever the provider reports a
        // result without an error.
        AdIdentityProvider.getInstance(appContext).addListener(this::onAdIdentityUpdated);

        String appPackage = appContext.getPackageName();
        PackageManager pm = appContext.getPackageManager();
        installerPackage = pm.getInstallerPackageName(appPackage);
        signatureHash = getSignatureHash(appPackage);

        int versionCode;
        String versionName;
        try {
            PackageInfo pi = pm.getPackageInfo(appPackage, 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info is missing, the version fields become -1 and
            // "unknown".
            versionCode = -1;
            versionName = "unknown";
        }

        this.packageName = appPackage;
        this.versionCode = versionCode;
        this.versionName = versionName;

        // Locals are used first so each final field is assigned exactly once after the optional
        // lookups, whichever of them fail.
        String proInstaller = null;
        String proSignatureHash = null;
        int proVersionCode = 0;
        String proVersionName = null;
        // The companion package is inspected only in this package. Elsewhere its fields stay null
        // and 0.
        if ("com.cylenex.dropsync".equals(packageName)) {
            try {
                // getInstallerPackageName throws IllegalArgumentException when the package is not
                // installed.
                proInstaller = pm.getInstallerPackageName("com.cylenex.dropsync.pro");
            } catch (IllegalArgumentException ignored) {
            }

            // Null when the pro package is absent, because getSignatureHash turns every exception
            // into null.
            proSignatureHash = getSignatureHash("com.cylenex.dropsync.pro");

            try {
                PackageInfo proPackageInfo = pm.getPackageInfo("com.cylenex.dropsync.pro", 0);
                proVersionCode = proPackageInfo.versionCode;
                proVersionName = proPackageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                //  Ignore
            }
        }
        this.proVersionCode = proVersionCode;
        this.proVersionName = proVersionName;
        this.proInstaller = proInstaller;
        this.proSignatureHash = proSignatureHash;

        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service the total memory stays 0, so isPromptEnabled returns false.
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            totalMemory = mi.totalMem;
        }
    }

    /**
     * Base64 of the SHA-1 of the first signature. Returns null when the package is absent, has no
     * signatures, or hashing fails.
     */
    private static String getSignatureHash(String appPackage) {
        // Every failure, including NameNotFoundException for a package that is not installed,
        // falls into the catch below and yields null.
        try {
            Context appContext = AppContext.get();

            PackageManager pm = appContext.getPackageManager();
            // GET_SIGNATURES is required, or the signatures array would not be filled in.
            PackageInfo pi = pm.getPackageInfo(appPackage, PackageManager.GET_SIGNATURES);

            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // Only the first signature is hashed, so a package with several signers is identified
            // by the first one alone.
            if (pi.signatures.length == 0) return null;

            md.update(pi.signatures[0].toByteArray());
            byte[] hash = md.digest();
            // NO_WRAP keeps the result on one line; a SHA-1 digest is 20 bytes, which encodes to
            // 28 characters.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readKernelVersion() {
        String line = null;
        BufferedReader br = null;
        try {
            File procVersion = new File("/proc/version");
            // canRead returns false for a missing or unreadable file without throwing, and then br
            // stays null.
            if (procVersion.canRead()) {
                br = new BufferedReader(new FileReader(procVersion));
                line = br.readLine();
            }
        } catch (Exception e) {
            // A read error is only logged, and the method goes on to return the os.version
            // fallback.
            FileLogger.error("Failed to read kernel information", e);
        } finally {
            // Runs on every path, including the one where br is still null because the file was
            // never opened.
            AppUtils.INSTANCE.closeQuietly(br);
        }

        // Only the first line of /proc/version is used. When that is unavailable, the os.version
        // property is returned.
        if (line != null) {
            return line.trim();
        } else {
            return System.getProperty("os.version");
        }
    }

    private void onAdIdentityUpdated(AdIdentityProvider.AdIdentityInfo adIdentityInfo, Exception e) {
        // On an error, the previous manufacturer and trackingId are kept.
        if (e != null) return;

        // Both values come from the same update, so they always change together.
        manufacturer = adIdentityInfo.manufacturer;
        trackingId = adIdentityInfo.getTrackingId();
    }

    /**
     * Whether the sync prompt (the interstitial ad) is shown.
     */
    public boolean isPromptEnabled() {
        // Devices reporting less than 1,000,000,000 bytes of total memory never show ads. This
        // includes a total of 0 when memory info was unavailable.
        if (totalMemory < (long) 1000 * 1000 * 1000) return false;

        // Should always show ads for free app
        // Show them for anyone forcing ad preview using the hidden file
        // Only licensed users do not see ads
        return !isLicensed()
                || (new File(Environment.getExternalStorageDirectory(), "cylenex.showads").exists());
    }

    public String getAppName() {
        Context context = AppContext.get();

        // The edition string is chosen on each call, so it follows licence changes without a
        // restart.
        return context.getString(isLicensed() ? StringResources.app_edition_pro : StringResources.app_edition_free);
    }

    public String getAppVersion() {
        // Only this one package uses the plain form; every other package also shows the licence
        // state in the version string.
        if ("com.cylenex.autosync".equals(packageName)) {
            // For example, "2.1 (42)" here and "2.1/42/pro" in other packages.
            return versionName + " (" + versionCode + ")";
        } else {
            return versionName + "/" + versionCode + (isLicensed() ? "/pro" : "");
        }
    }

    /**
     * The all-access purchase unlocks the whole app.
     */
    public boolean isLicensed() {
        return LicenseChecker.INSTANCE.hasAllAccessPurchase();
    }

    /**
     * Whether accounts of this type may be used: false once its trial ran out without a purchase.
     */
    public boolean isAccountTypeAllowed(String accountType) {
        return LicenseChecker.INSTANCE.isAccountRestricted(accountType);
    }

    public String getAccountTypeNotAllowedMessage(String cloudName) {
        // StringTemplate fills the cloud_name placeholder of the resource string with cloudName.
        return StringTemplate.from(AppContext.get(), StringResources.accountTypeNotAllowedMessage)
                .put("cloud_name", cloudName).format().toString();
    }

    /**
     * Store installs may not ask to ignore battery optimizations.
     */
    public boolean hideBatteryOptimizationSetting() {
        // A null installer compares unequal here, so the setting stays visible for installs with
        // no recorded installer.
        return "com.android.vending".equals(installerPackage);
    }
}
