package com.cylenex.autosync.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.FileLogger

class UpgradeFragment : UpgradeFragment2() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only logs the upgrade status of each listed package before the view is built. The
        // returned view is unchanged.
        FileLogger.info(
            "*** MegaSync: {}",
            UpgradeStatusProvider.getStatus("com.cylenex.megasync")
        )
        FileLogger.info(
            "*** Dropsync: {}",
            UpgradeStatusProvider.getStatus("com.cylenex.dropsync")
        )
        FileLogger.info(
            "*** DriveSync: {}",
            UpgradeStatusProvider.getStatus("com.cylenex.drivesync")
        )
        FileLogger.info(
            "*** BoxSync: {}",
            UpgradeStatusProvider.getStatus("com.cylenex.boxsync")
        )
        FileLogger.info(
            "*** OneSync: {}",
            UpgradeStatusProvider.getStatus("com.cylenex.onesyncv2")
        )

        // The layout comes entirely from UpgradeFragment2.
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
