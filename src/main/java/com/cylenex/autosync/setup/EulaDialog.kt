package com.cylenex.autosync.setup

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.core.LayoutIds
import app.core.StringResources
import app.core.ViewIds
import com.cylenex.autosync.util.AppContext
import app.core.StringTemplate
import androidx.core.text.HtmlCompat

object EulaDialog {
    /**
     * Show an End-User License Agreement dialog, unless it has already been accepted.
     * @param activity The owner activity.
     * @param okClickListener The listener on the OK button.
     * @return The shown end-user license dialog, or null if the EULA is already accepted.
     */
    @JvmStatic
    fun showEulaDialog(activity: Activity, okClickListener: DialogInterface.OnClickListener): Dialog? {
        // Check if EULA has been accepted
        val prefs = AppContext.getPreferences()
        // "EULA_Accepted" is the only gate. Once acceptEula sets it, this returns null and never
        // shows the dialog again.
        val eulaAccepted = prefs.getBoolean("EULA_Accepted", false)
        if (eulaAccepted) return null

        // Show EULA in a Dialog
        val contentView: View = LayoutInflater.from(activity).inflate(LayoutIds.eulaDialog, null)
        val dlg: BottomSheetDialog = BottomSheetDialog(activity)
        dlg.setContentView(contentView)
        // Touches outside the sheet and Back both leave the dialog open, so it closes only through
        // agree or decline.
        dlg.setCanceledOnTouchOutside(false)
        dlg.setCancelable(false)
        dlg.dismissWithAnimation = true
        dlg.behavior.state = BottomSheetBehavior.STATE_EXPANDED

        val messageView: TextView = contentView.findViewById<TextView>(ViewIds.message_view)
        messageView.setText(HtmlCompat.fromHtml(
            StringTemplate.from(activity, StringResources.eula_message)
                .put("eula_url", activity.getString(StringResources.UrlEula))
                .put("privacy_policy_url", activity.getString(StringResources.UrlPrivacyPolicy))
                .format().toString(), 0))
        // Needed so the EULA and privacy policy links in the message respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance())

        val agreeButton: Button = contentView.findViewById<Button>(ViewIds.positive_button)
        agreeButton.setOnClickListener({ view: View? ->
            acceptEula(prefs, dlg, okClickListener, view)
        })
        val declineButton: Button = contentView.findViewById<Button>(ViewIds.negative_button)
        declineButton.setOnClickListener({ view: View? ->
            declineEula(dlg, activity, view)
        })

        dlg.show()
        return dlg
    }

    private fun acceptEula(prefs: SharedPreferences, dlg: BottomSheetDialog, okClickListener: DialogInterface.OnClickListener, view: View?) {
        // The flag is stored before dismissing and calling back, so a callback that shows the
        // dialog again gets null. The callback receives ViewIds.positive_button as its "which"
        // argument.
        prefs.edit().putBoolean("EULA_Accepted", true).apply()
        dlg.dismiss()
        okClickListener.onClick(dlg, ViewIds.positive_button)
    }

    private fun declineEula(dlg: BottomSheetDialog, activity: Activity, view: View?) {
        dlg.dismiss()
        // Declining leaves the flag false, so the dialog appears again on the next call.
        activity.finish()
    }
}
