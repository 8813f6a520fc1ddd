/*
 * A base class for the settings fragments. It injects the context, the host activity and the
 * SharedPreferences through FragmentInjector in onAttach. PreferenceFragmentCompat calls
 * onCreatePreferences later, from onCreate, so subclasses can use these fields there. Subclasses
 * can also call showRestartDialog.
 */
package com.cylenex.autosync.settings

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceFragmentCompat
import com.cylenex.autosync.R
import com.cylenex.autosync.app.UpgradeUtils
import javax.inject.Inject
import app.core.FragmentInjector

abstract class SettingsBaseFragment : PreferenceFragmentCompat() {

    @field:Inject
    protected lateinit var hostContext: Context
    @field:Inject
    protected lateinit var hostActivity: Activity
    @field:Inject
    protected lateinit var sharedPrefs: SharedPreferences

    private fun restartApp(di: DialogInterface, i: Int) {
        UpgradeUtils.openUpgradeScreen(hostActivity)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection must finish before onCreate. Doing it in onAttach makes sure the lateinit
        // fields are set before any subclass reads them.
        FragmentInjector.inject(this)
    }

    protected fun showRestartDialog() {
        // The positive button opens the upgrade screen through UpgradeUtils. "Later" only
        // dismisses the dialog.
        AlertDialog.Builder(hostActivity)
            .setTitle(R.string.app_name)
            .setMessage(R.string.restart_application)
            .setPositiveButton(R.string.restart_now) { di, i -> restartApp(di, i) }
            .setNegativeButton(R.string.restart_later, null)
            .show()
    }
}
