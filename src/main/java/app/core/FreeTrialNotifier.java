/*
 * Shows, on an Activity, at most one free-trial notice per call for the user's remote accounts. It
 * makes two passes over the accounts. The first shows a purchase dialog for an account type no
 * longer allowed, and the second shows a days-left warning for a licensed type still in its trial.
 * Each notice writes a timestamp under a per-type preferences key before showing, so a given type
 * gets each notice once. The method returns true when a notice was shown.
 */
package app.core;

import com.cylenex.autosync.util.AppContext;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.cylenex.autosync.app.AppDialogs;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class FreeTrialNotifier {
    /**
     * Stateless singleton; all persisted state lives in shared preferences.
     */
    public static final FreeTrialNotifier INSTANCE = new FreeTrialNotifier();

    public final boolean maybeShowTrialNotice(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        SharedPreferences prefs = AppContext.getPreferences();
        SystemInfo systemInfo = SystemInfo.getInstance();
        long now = System.currentTimeMillis();
        for (RemoteAccount account : (List<RemoteAccount>) RemoteAccount.getAccounts()) {
            String accountType = account.getAccountType();
            // SFTP shares FTP's licensing, so both use the same keys and checks.
            if (Intrinsics.areEqual(accountType, "SFTP")) {
                accountType = "FTP";
            }
            // Allowed types need no expiry notice.
            if (systemInfo.isAccountTypeAllowed(accountType)) continue;
            String key = "FreeTrialExpired_" + accountType;
            // A missing key reads as -1, so only types never notified get past this check.
            if (prefs.getLong(key, -1L) > 0) continue;
            SharedPreferences.Editor editor = prefs.edit();
            // Recorded before the dialog is shown, so the notice does not repeat even if the
            // dialog is dismissed.
            editor.putLong(key, now).apply();
            // Maps internal type names to display names. The hash is checked first and then the
            // exact string, and any other type keeps its own name.
            switch (accountType.hashCode()) {
                case -1070312702: {
                    if (!accountType.equals("Nextcloud")) break;
                    accountType = "ownCloud/Nextcloud";
                    break;
                }
                case 69954: {
                    if (!accountType.equals("FTP")) break;
                    accountType = "FTP/SFTP";
                    break;
                }
                case 1308159665: {
                    if (!accountType.equals("GoogleDrive")) break;
                    accountType = "Google Drive";
                }
            }
            String cloudName = systemInfo.getAccountTypeNotAllowedMessage(accountType);
            new AlertDialog.Builder(activity)
                    .setMessage(cloudName).setNegativeButton(StringResources.dismissLabel, null)
                    .setPositiveButton(StringResources.purchaseLabel, (dialog, which) -> { FreeTrialNotifier.onDialogPositive(activity, dialog, which); })
                    .show();
            // Stops after the first dialog, so the warning pass is skipped on this call.
            return true;
        }
        // Warning pass: applies only to types with an active license that still have days left and
        // no earlier warning.
        for (RemoteAccount account : (List<RemoteAccount>) RemoteAccount.getAccounts()) {
            String accountType = account.getAccountType();
            if (Intrinsics.areEqual(accountType, "SFTP")) {
                accountType = "FTP";
            }
            LicenseChecker licenseChecker = LicenseChecker.INSTANCE;
            if (!licenseChecker.hasActiveLicense(accountType)) continue;
            int daysLeft = licenseChecker.getLicenseStatus(accountType);
            String key = "FreeTrialWarn_" + accountType;
            // Zero or negative days left skips the warning, since the expiry pass covers that
            // case.
            if (daysLeft <= 0 || prefs.getLong(key, -1L) > 0) continue;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, now).apply();
            String cloudName = accountType;
            switch (accountType.hashCode()) {
                case -1070312702: {
                    if (!accountType.equals("Nextcloud")) break;
                    cloudName = "ownCloud/Nextcloud";
                    break;
                }
                case 69954: {
                    if (!accountType.equals("FTP")) break;
                    cloudName = "FTP/SFTP";
                    break;
                }
                case 1308159665: {
                    if (!accountType.equals("GoogleDrive")) break;
                    cloudName = "Google Drive";
                }
            }
            // daysLeft selects the plural form and also fills the number; for example, 1 selects
            // the singular text.
            String qs = activity.getResources().getQuantityString(PluralResources.freeTrialDaysLeft, daysLeft, daysLeft);
            Intrinsics.checkNotNullExpressionValue(qs, "getQuantityString(...)");
            // Fills the cloud_name and email placeholders in the plural string.
            String message = StringTemplate.from(qs).put("cloud_name", cloudName)
                    .put("email", AppDialogs.instance.getFeedbackText())
                    .format().toString();
            AppUtils.INSTANCE.showMessageDialog(activity, message);

            return true;
        }
        return false;
    }

    /**
     * Purchase button handler; the dialog and button index are ignored.
     */
    public static final void onDialogPositive(Activity activity, DialogInterface dialog, int which) {
        LicenseChecker.INSTANCE.openPurchaseScreen(activity);
    }
}
