/*
 * Before building its view, logs the upgrade status that UpgradeStatusProvider reports for five
 * package names, then returns BaseProductsFragment's view unchanged.
 */
package com.cylenex.autosync.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.FileLogger

class UpgradeFragment : BaseProductsFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // These lookups run again each time the view is created; their results are only written to
        // the log.
        FileLogger.info(
            "*** MegaSync: {}",
            UpgradeStatusProvider.lookup.fetchUpgradeStatus("com.cylenex.megasync")
        )
        FileLogger.info(
            "*** Dropsync: {}",
            UpgradeStatusProvider.lookup.fetchUpgradeStatus("com.cylenex.dropsync")
        )
        FileLogger.info(
            "*** DriveSync: {}",
            UpgradeStatusProvider.lookup.fetchUpgradeStatus("com.cylenex.drivesync")
        )
        FileLogger.info(
            "*** BoxSync: {}",
            UpgradeStatusProvider.lookup.fetchUpgradeStatus("com.cylenex.boxsync")
        )
        FileLogger.info(
            "*** OneSync: {}",
            UpgradeStatusProvider.lookup.fetchUpgradeStatus("com.cylenex.onesyncv2")
        )

        // The layout comes entirely from BaseProductsFragment.
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
