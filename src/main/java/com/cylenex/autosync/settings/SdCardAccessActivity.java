/*
 * showSdCards rebuilds the list from StorageUtils volumes and SyncSettings every time, so each
 * checkbox shows stored access rather than the last tap. pendingPath carries the card's path from
 * requestAccess across the picker to onActivityResult.
 */
package com.cylenex.autosync.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.util.StorageUtils;
import com.cylenex.autosync.util.StorageVolumeInfo;

import app.core.FileLogger;
import app.core.LayoutIds;
import app.core.SdCardAccessActivityBinding;
import app.core.StringResources;

/**
 * Lists the SD cards, each checked while the app holds write access to it. Checking a card asks
 * for its root folder in the system folder picker (request 781, as in
 * StorageUtils.showSdCardInstructions); the granted tree URI is kept with
 * SyncSettings.addSdCardAccess. Unchecking drops the stored access.
 */
public class SdCardAccessActivity extends AppCompatActivity {
    private static final int REQUEST_SD_CARD_ACCESS = 781;
    private SdCardAccessActivityBinding binding;
    /**
     * Holds one request at a time; a new request replaces it.
     */
    private String pendingPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = new SdCardAccessActivityBinding(null, getLayoutInflater().inflate(LayoutIds.sdCardAccessActivity, null));
        setContentView(binding.getRoot());
        setTitle(StringResources.pref_sd_card_access);
        showSdCards();
    }

    private void showSdCards() {
        binding.sdCardList.removeAllViews();
        SyncSettings settings = SyncSettings.getInstance();
        for (StorageVolumeInfo volume : StorageUtils.getStorageVolumes()) {
            // The primary storage and volumes without a path get no row.
            if (volume.isPrimary() || volume.getPath() == null) continue;
            CheckBox row = new CheckBox(this);
            row.setText(volume.getLabel() + "\n" + volume.getPath());
            row.setChecked(settings.getSdCardUri(volume.getPath()) != null);
            row.setOnClickListener(v -> {
                if (row.isChecked()) {
                    // The tap has already checked the box, so it is unchecked again. Only a stored
                    // grant, redrawn by showSdCards, checks it.
                    row.setChecked(false);
                    requestAccess(volume);
                } else {
                    settings.removeSdCardAccess(volume.getPath());
                }
            });
            binding.sdCardList.addView(row);
        }
    }

    private void requestAccess(StorageVolumeInfo volume) {
        pendingPath = volume.getPath();
        Intent intent = volume.createOpenIntent();
        if (intent == null) {
            // Without a picker intent the user gets instructions instead; pendingPath is still
            // set.
            StorageUtils.showSdCardInstructions(this, volume.getLabel().toString());
        } else {
            startActivityForResult(intent, REQUEST_SD_CARD_ACCESS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancel, an empty result and a missing pending path all return
        // with nothing stored.
        if (requestCode != REQUEST_SD_CARD_ACCESS || resultCode != RESULT_OK || data == null || data.getData() == null || pendingPath == null) return;
        Uri uri = data.getData();
        // Taking the persistable grant keeps access to the tree after the app restarts.
        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The URI is stored for the path only when StorageUtils can write there through it;
        // otherwise only a warning is logged.
        if (StorageUtils.isStorageWriteable(pendingPath, uri)) {
            SyncSettings.getInstance().addSdCardAccess(pendingPath, uri);
        } else {
            FileLogger.warn("No write access to {} through {}", pendingPath, uri);
        }
        showSdCards();
    }
}
