/*
 * Shows a one-time notice to users whose license includes an Ultimate upgrade for one of the
 * listed storage services. showIfNeeded checks a preference flag, then asks LicenseManager about
 * each storage name in order and shows the dialog on the first match. The help and close buttons
 * both dismiss the dialog and set the flag, so it stops appearing; dismissing it any other way
 * leaves the flag unset and the notice can return on the next call.
 */
package app.core;

import com.cylenex.autosync.util.AppContext;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylenex.autosync.app.AppDialogs;
import com.cylenex.autosync.iab.LicenseManager;

import java.util.Iterator;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

public final class LegacyUltimateDialog {
   public static final LegacyUltimateDialog instance = new LegacyUltimateDialog();

   private final void showDialog(final Activity activity) {
      // Inflated without a parent because the AlertDialog takes ownership of the view through
      // setView.
      View v = LayoutInflater.from(activity).inflate(LayoutIds.legacyUltimateDialog, null);
      ((TextView) v.findViewById(ViewIds.legacyUltimateMessage)).setText(HtmlCompat.fromHtml(activity.getString(StringIds.legacyUltimateMessage), 0));
      // The dialog is built before the listeners are attached so both lambdas can capture it to
      // dismiss it.
      Dialog dialog = (new AlertDialog.Builder(activity)).setTitle(StringIds.legacyUltimateTitle).setView(v).create();
      Button button = (Button) v.findViewById(ViewIds.helpButton);
      button.setOnClickListener(view -> onHelpClicked(activity, dialog, view));

      button = (Button) v.findViewById(ViewIds.closeButton);
      button.setOnClickListener(view -> onCloseClicked(dialog, view));
      dialog.show();
   }

   // Opens the help page and remembers that the notice has been shown
   public static final void onHelpClicked(Activity activity, Dialog dialog, View view) {
      AppUtils.INSTANCE.openUri(activity, AppDialogs.instance.getHelpUrl());
      dialog.dismiss();
      // apply saves the flag asynchronously, so the click isn't blocked and later showIfNeeded
      // calls see it.
      AppContext.getPreferences().edit().putBoolean("LegacyUltimateMessageShown", true).apply();
   }

   public static final void onCloseClicked(Dialog dialog, View view) {
      dialog.dismiss();
      AppContext.getPreferences().edit().putBoolean("LegacyUltimateMessageShown", true).apply();
   }

   public final void showIfNeeded(Activity activity) {
      // The flag defaults to false, so the license check runs on every call until one of the
      // buttons sets it.
      if (!AppContext.getPreferences().getBoolean("LegacyUltimateMessageShown", false)) {
         // The notice is shown once if any of these storages holds a legacy Ultimate license
         Iterator iterator = kotlin.collections.CollectionsKt.listOf(new String[]{"GoogleDrive", "OneDrive", "Dropbox", "Box", "MEGA"}).iterator();

         while (iterator.hasNext()) {
            String storage = (String) iterator.next();
            // Returns on the first storage with the upgrade, so a call shows at most one dialog.
            if (LicenseManager.INSTANCE.hasUltimateUpgrade(storage)) {
               this.showDialog(activity);
               return;
            }
         }

      }
   }
}
