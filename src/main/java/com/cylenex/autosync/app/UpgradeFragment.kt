package com.cylenex.autosync.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.Logger2

class UpgradeFragment : UpgradeFragment2() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only logs the upgrade status of each listed package before the view is built. The
        // returned view is unchanged.
        Logger2.info(
            "*** MegaSync: {}",
            UpgradeStatusProvider.getStatus("com.cylenex.megasync")
        )
        Logger2.info(
            "*** Dropsync: {}",
            UpgradeStatusProvider.getStatus("com.cylenex.dropsync")
        )
        Logger2.info(
            "*** DriveSync: {}",
            UpgradeStatusProvider.getStatus("com.cylenex.drivesync")
        )
        Logger2.info(
            "*** BoxSync: {}",
            UpgradeStatusProvider.getStatus("com.cylenex.boxsync")
        )
        Logger2.info(
            "*** OneSync: {}",
            UpgradeStatusProvider.getStatus("com.cylenex.onesyncv2")
        )

        // The layout comes entirely from UpgradeFragment2.
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
