package com.cylenex.autosync.util;

import app.core.StringTemplate;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cylenex.autosync.R;
import com.cylenex.autosync.iab.LicenseGate;
import com.cylenex.autosync.iab.PurchaseManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;

import app.core.AdIdentityProvider;
import app.core.FileLogger;

/**
 * Device and app facts are collected once in the constructor. Only manufacturer and trackingId
 * change later, through the ad identity listener.
 */
public class AppInfo {
    private static AppInfo instance;

    /**
     * @return the singleton instance
     */
    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    public final String osRelease;
    public final String osBuild;
    public final String kernelVersion;
    public String manufacturer;
    public final String model;
    public String trackingId;
    public final String installerPackage;
    public final String signatureHash;

    public final String packageName;
    public final int versionCode;
    public final String versionName;
    public final String proInstaller;
    public final String proSignatureHash;
    public final int proVersionCode;
    public final String proVersionName;

    private long totalMemory;
    private int memoryClass;
    private int largeMemoryClass;

    private AppInfo() {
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
        // Without the service the memory fields stay 0, so shouldShowAds returns false.
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            totalMemory = mi.totalMem;
            memoryClass = am.getMemoryClass();
            largeMemoryClass = am.getLargeMemoryClass();
        }
    }

    /**
     * Base64 of the SHA-1 of the first signature. Returns null when the package is absent, has no
     * signatures, or hashing fails.
     */
    private static String getSignatureHash(String appPackage) {
        try {
            Context appContext = AppContext.get();

            PackageManager pm = appContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(appPackage, PackageManager.GET_SIGNATURES);

            MessageDigest md = MessageDigest.getInstance("SHA-1");
            if (pi.signatures.length == 0) return null;

            md.update(pi.signatures[0].toByteArray());
            byte[] hash = md.digest();
            return Base64Codec.encode(hash);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readKernelVersion() {
        String line = null;
        BufferedReader br = null;
        try {
            File procVersion = new File("/proc/version");
            if (procVersion.canRead()) {
                br = new BufferedReader(new FileReader(procVersion));
                line = br.readLine();
            }
        } catch (Exception e) {
            FileLogger.error("Failed to read kernel information", e);
        } finally {
            FileUtils.closeQuietly(br);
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

        manufacturer = adIdentityInfo.manufacturer;
        trackingId = adIdentityInfo.getTrackingId();
    }

    public boolean shouldShowAds() {
        // Devices reporting less than 1,000,000,000 bytes of total memory never show ads. This
        // includes a total of 0 when memory info was unavailable.
        if (getTotalMemory() < (long) 1000 * 1000 * 1000) return false;

        // Should always show ads for free app
        // Show them for anyone forcing ad preview using the hidden file
        // Only premium editions users do not see ads
        return !isPro() && !isNoAds()
                || (new File(Environment.getExternalStorageDirectory(), "cylenex.showads").exists());
    }

    public boolean shouldShowAdBanner() {
        Context context = AppContext.get();

        return shouldShowAds() && !context.getString(R.string.ad_unit_id_banner).trim().isEmpty();
    }

    public boolean isUltimateVersion() {
        return isUltimate();
    }

    public boolean isProductPurchased(String productId) {
        return PurchaseManager.getInstance().isLicenseBlocked(productId);
    }

    public String getEdition() {
        // This package name has no edition and returns null.
        if (TextUtils.equals("com.cylenex.autosync", packageName)) {
            return null;
        }

        // Checked from the highest edition down. Ultimate always implies pro, since isPro also
        // accepts isAlwaysEnabled.
        return isUltimate() ? "ultimate" : (isPro() ? "pro" : (isNoAds() ? "noads" : "free"));
    }

    public String getEditionName() {
        Context context = AppContext.get();

        // There is no separate noads name, so noads users get the free label.
        return context.getString(isUltimate() ? R.string.app_edition_ultimate : (isPro() ? R.string.app_edition_pro : R.string.app_edition_free));
    }

    public String getVersionLabel() {
        if (TextUtils.equals("com.cylenex.autosync", packageName)) {
            // For example, "2.1 (42)" here and "2.1/42/pro" in other packages.
            return versionName + " (" + versionCode + ")";
        } else {
            return versionName + "/" + versionCode +
                    (isUltimate() ? "/ultimate" :
                            (isPro() ? "/pro" :
                                    (isNoAds() ? "/noads" : "")));
        }
    }

    public int getLargeMemoryClass() {
        return largeMemoryClass;
    }

    public int getMemoryClass() {
        return memoryClass;
    }

    public long getTotalMemory() {
        return totalMemory;
    }


    public boolean isNoAds() {
        return LicenseGate.isAccessible();
    }

    public boolean isPro() {
        return LicenseGate.isLicenseValid()
                || LicenseGate.isAlwaysEnabled();
    }

    public boolean isUltimate() {
        return LicenseGate.isAlwaysEnabled();
    }


    public String getCloudLabel(String cloudName) {
        Context context = AppContext.get();

        return StringTemplate.from(context, R.string.label_google_drive)
                .put("cloud_name", cloudName)
                .format().toString();
    }
}
