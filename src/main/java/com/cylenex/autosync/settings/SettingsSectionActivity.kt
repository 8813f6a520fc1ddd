/*
 * A generic host activity that shows one settings fragment, chosen by the class name in its Intent
 * extras, under the title in the other extra. The fragment is created only on first creation.
 * After a recreation, the fragment manager restores the fragment it already holds. A class name
 * outside this activity's package, or a missing one, leaves the container empty.
 */
package com.cylenex.autosync.settings

import android.os.Bundle
import androidx.fragment.app.FragmentFactory
import com.cylenex.autosync.R

class SettingsSectionActivity : BaseActivity2() {

    companion object {
        @JvmField
        val EXTRA_TITLE: String = SettingsSectionActivity::class.java.name + ".EXTRA_TITLE"
        @JvmField
        val EXTRA_FRAGMENT_CLASS_NAME: String = SettingsSectionActivity::class.java.name + ".EXTRA_FRAGMENT_CLASS_NAME"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        title = intent.getStringExtra(EXTRA_TITLE)

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            val fragmentClassName = intent.getStringExtra(EXTRA_FRAGMENT_CLASS_NAME) ?: return
            if (!isSectionFragmentName(fragmentClassName)) return
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container,
                    FragmentFactory().instantiate(classLoader, fragmentClassName), fragmentClassName
                )
                .commit()
        }
    }

    /**
     * This is a prefix match on the package plus a dot. For example,
     * com.cylenex.autosync.settings.CoreSettingsFragment passes, and subpackages pass too.
     */
    private fun isSectionFragmentName(className: String): Boolean {
        val sectionPackage = SettingsSectionActivity::class.java.name.substringBeforeLast('.')
        // The trailing dot stops a sibling package such as com.cylenex.autosync.settingsx from
        // matching.
        return className.startsWith("$sectionPackage.")
    }
}
