/*
 * Handles broadcast intents that let other apps drive syncing. It first checks that automation is
 * enabled and that the supplied secret equals the stored one, then runs one of five named actions.
 * Folder pairs are chosen by a comma-separated name list from the extras and matched against the
 * connected pairs. Without a list, the autosync actions change the global setting instead. Matched
 * pairs are the same objects as in the full list, so the actions change them in place and save the
 * whole list. Each action that changes settings then asks the scheduler to re-check monitoring and
 * the schedule.
 */
package com.cylenex.autosync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.app.SyncService
import app.core.LicenseChecker
import com.cylenex.autosync.sync.SyncConditions as AutosyncController
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.FolderPair as SyncPair
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.util.NameMatcher
import app.core.FileLogger

class Automation : BroadcastReceiver() {
    /**
     * Keeps each pair whose name matches any trimmed entry: "Photos, Docs" tests "Photos" and
     * "Docs". The break adds a pair at most once even when several entries match, and the pairs
     * keep their original order. A null pair name is tested as an empty name.
     */
    private fun filterPairsByNames(pairs: List<SyncPair>, nameList: String): List<SyncPair> {
        val names = nameList.split(",")
        val filtered = ArrayList<SyncPair>()
        for (pair in pairs) {
            for (name in names) {
                val trimmed = name.trim()
                val pairName = pair.getName() ?: ""
                if (NameMatcher.matches(trimmed, pairName)) {
                    filtered.add(pair)
                    break
                }
            }
        }
        return filtered
    }

    override fun onReceive(context: Context, intent: Intent) {
        SyncApp.ensureInitialized(context)
        val settings = SyncSettings.getInstance()
        // When this check returns false, automation is switched off in the settings, so the test
        // below returns early for this broadcast and for later ones until it is turned on again.
        if (!LicenseChecker.INSTANCE.isAccountRestricted("Automation")) {
            settings.setAutomationEnabled(false)
        }
        if (!settings.isAutomationEnabled()) {
            FileLogger.debug("AutomationReceiver.onReceive: automation disabled")
            return
        }

        // A broadcast without an action or without extras is dropped before the secret is checked.
        val action = intent.getAction() ?: return
        val extras = intent.getExtras() ?: return

        FileLogger.debug("AutomationReceiver.onReceive: action: {}", action)
        val secret = extras.getString("secret", null)
        val secretValue = secret ?: ""
        // Only whether a secret was supplied is logged, never its value
        FileLogger.debug("AutomationReceiver.onReceive: secret: {}", if (secretValue.isEmpty()) "" else "***")
        // The plural key wins; "folderPair" is read only when "folderPairs" is absent.
        var nameList = extras.getString("folderPairs", null)
        FileLogger.debug("AutomationReceiver.onReceive: folderPairs: {}", nameList)
        if (nameList == null) {
            nameList = extras.getString("folderPair", null)
            FileLogger.debug("AutomationReceiver.onReceive: folderPair: {}", nameList)
        }

        // The secret is compared before any action runs, so a mismatch leaves all settings and
        // syncs untouched.
        if (secretValue != settings.getAutomationSecret()) {
            FileLogger.debug("AutomationReceiver.onReceive: secret does not match")
            return
        }

        val pairs = SyncPair.getConnectedPairs()
        // Stays null when no names were given; the actions below test nameList or this null to
        // tell the global case from the per-pair case.
        var filteredPairs: List<SyncPair>? = null
        if (nameList != null) {
            filteredPairs = filterPairsByNames(pairs, nameList)
        }

        // Any other action string matches no branch and is ignored.
        when (action) {
            "syncNow" -> {
                val state = SyncState.getInstance()
                if (state.isCancelled()) {
                    return
                }
                if (nameList == null) {
                    // No names given: requestSyncFor is used instead of a per-pair request.
                    SyncService.requestSyncFor(SyncMode.MANUAL_SYNC, 999)
                    return
                }
                // Names that match no connected pair end the broadcast without any request.
                if (filteredPairs == null || filteredPairs.isEmpty()) {
                    return
                }
                val ids = ArrayList<Long>()
                for (pair in filteredPairs) {
                    ids.add(pair.getId())
                }
                if (ids.isEmpty()) {
                    return
                }
                SyncService.requestSync(SyncMode.MANUAL_SYNC, ids.toTypedArray<Long>())
            }
            "enableAutosync" -> {
                if (nameList == null) {
                    AutosyncController.setAutosyncEnabled(true)
                    SyncScheduler.checkMonitoringAndUpdateScheduleAsync()
                    return
                }
                if (filteredPairs == null || filteredPairs.isEmpty()) {
                    return
                }
                for (pair in filteredPairs) {
                    // Each matched pair gets the override flag and its own autosync value; the
                    // whole list is saved because the matched pairs are its elements.
                    pair.setOverrideSyncOptions(true)
                    pair.setAutosyncEnabled(true)
                }
                SyncPair.savePairs(pairs)
                SyncScheduler.checkMonitoringAndUpdateScheduleAsync()
            }
            "disableAutosync" -> {
                if (nameList == null) {
                    AutosyncController.setAutosyncEnabled(false)
                    SyncScheduler.checkMonitoringAndUpdateScheduleAsync()
                    return
                }
                if (filteredPairs == null || filteredPairs.isEmpty()) {
                    return
                }
                for (pair in filteredPairs) {
                    pair.setOverrideSyncOptions(true)
                    pair.setAutosyncEnabled(false)
                }
                SyncPair.savePairs(pairs)
                SyncScheduler.checkMonitoringAndUpdateScheduleAsync()
            }
            "enableFolderPair" -> {
                // With no names given, filteredPairs is null and the folder pair actions do
                // nothing.
                if (filteredPairs == null || filteredPairs.isEmpty()) {
                    return
                }
                for (pair in filteredPairs) {
                    pair.isEnabled = true
                }
                SyncPair.savePairs(pairs)
                SyncScheduler.checkMonitoringAndUpdateScheduleAsync()
            }
            "disableFolderPair" -> {
                if (filteredPairs == null || filteredPairs.isEmpty()) {
                    return
                }
                for (pair in filteredPairs) {
                    pair.isEnabled = false
                }
                SyncPair.savePairs(pairs)
                SyncScheduler.checkMonitoringAndUpdateScheduleAsync()
            }
        }
    }
}
