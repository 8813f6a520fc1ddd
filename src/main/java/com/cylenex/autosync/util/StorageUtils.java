/*
 * Lists the device's storage volumes and builds user-facing helpers on that list: shortening a
 * path to a volume label, picking an icon for it, checking that a document-tree URI really writes
 * into a given path, and showing a dialog that leads the user to grant SD card access.
 * getStorageVolumes is the shared source, and findVolumeForPath walks its sorted result, so
 * abbreviatePath and getVolumeIconResId both depend on its primary-first order. No state is kept
 * between calls; every lookup queries the StorageManager again.
 */
package com.cylenex.autosync.util;

import app.core.StringTemplate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cylenex.autosync.R;
import com.cylenex.autosync.app.UpgradeUtils;

import app.core.FileLogger;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageUtils {
    /**
     * Replaces the volume root with its label in brackets and keeps the rest of the path. For
     * example, a volume at /storage/1A2B-3C4D with label 1A2B-3C4D turns /storage/1A2B-3C4D/Music
     * into [1A2B-3C4D]/Music. A null or empty path, no matching volume or an empty label returns
     * the path unchanged.
     */
    public static String abbreviatePath(String path) {
        if (TextUtils.isEmpty(path)) return path;

        StorageVolumeInfo volume = findVolumeForPath(path);
        if (volume != null && volume.getPath() != null && !TextUtils.isEmpty(volume.getLabel())) {
            // Cutting by the volume path's length lines up with the input because
            // findVolumeForPath matched that path as a prefix.
            String pathRelativeToStorageRoot = path.substring(volume.getPath().length());
            path = "[" + volume.getLabel() + "]" + pathRelativeToStorageRoot;
        }
        return path;
    }


    /**
     * Returns the first volume whose path, ignoring case, is a prefix of the given path, or null.
     * Because getStorageVolumes sorts the primary volume first, it is tried before removable ones.
     * The two callers in this class check for empty input before calling.
     */
    public static StorageVolumeInfo findVolumeForPath(String path) {
        path = path.toLowerCase();
        for (StorageVolumeInfo volume : getStorageVolumes()) {
            if (path.startsWith(volume.getPath().toLowerCase())) return volume;
        }
        return null;
    }

    /** The chooser's top level, where the storage volumes are listed; a volume's entry name is its path without the leading '/'. */
    public static String getStorageRootFolder() {
        return "/";
    }

    /**
     * Falls back to the phone icon for empty paths and for paths on no known volume.
     */
    public static int getVolumeIconResId(String path) {
        if (TextUtils.isEmpty(path)) return R.drawable.ic_settings_phone;

        StorageVolumeInfo volume = findVolumeForPath(path);
        return volume != null ? volume.getIconResId() : R.drawable.ic_settings_phone;
    }

    /**
     * Builds one StorageVolumeInfo per system volume, falls back to a single internal-storage
     * entry when none could be read, and sorts the result.
     */
    public static List<StorageVolumeInfo> getStorageVolumes() {
        List<StorageVolumeInfo> volumes = new ArrayList<>();
        Context context = AppContext.get();
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        // Get storage volume list
        List<StorageVolume> volumeList = null;
        // StorageManager.getStorageVolumes exists from Android N; on older levels volumeList stays
        // null and the reflective branch below fills it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            volumeList = manager.getStorageVolumes();
        }
        try {
            if (volumeList == null) {
                // Older API levels: use the hidden getVolumeList() method via reflection
                volumeList = new ArrayList<>();
                StorageVolume volumeInfos[] = (StorageVolume[]) manager.getClass().getMethod("getVolumeList").invoke(manager);
                java.util.Collections.addAll(volumeList, volumeInfos);
            }
            // Every property is read by reflection, even when the list came from the public API,
            // so one loop serves both branches.
            for (StorageVolume volume : volumeList) {
                String description = (String) volume.getClass().getMethod("getDescription", Context.class).invoke(volume, context);
                Boolean primary = (Boolean) volume.getClass().getMethod("isPrimary").invoke(volume);
                Boolean removable = (Boolean) volume.getClass().getMethod("isRemovable").invoke(volume);
                String state = (String) volume.getClass().getMethod("getState").invoke(volume);
                String path = (String) volume.getClass().getMethod("getPath").invoke(volume);

                volumes.add(new StorageVolumeInfo(description, path, primary, removable, state, volume));
            }

        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // A reflection failure stops the loop, but volumes added before it stay in the list;
            // only an empty list triggers the fallback below.
            FileLogger.error("Can't find available storage volumes", e);
        }

        // The fallback entry wraps no StorageVolume, so its createOpenIntent and getUuid both
        // return null.
        if (volumes.isEmpty()) {
            // Fallback to the primary storage
            File primaryStorage = Environment.getExternalStorageDirectory();
            volumes.add(new StorageVolumeInfo(context.getString(R.string.storage_internal),
                    primaryStorage.getPath(), true, false,
                    Environment.MEDIA_MOUNTED, null));
        }

        // Sort the list: primary storage first, then by description
        Collections.sort(volumes, (v1, v2) -> {
            // Primary volumes sort before non-primary ones whatever their descriptions; ties are
            // ordered by description ignoring case.
            if (v1.isPrimary() && !v2.isPrimary()) return -1;
            if (!v1.isPrimary() && v2.isPrimary()) return 1;
            return v1.getDescription().compareToIgnoreCase(v2.getDescription());
        });

        return volumes;
    }

    /**
     * Tests if storage is actually writeable by creating a test file via the SAF and then
     * verifying it appears under the specified path.
     * <p>
     * If the specified path can't be read directly, storage is treated as writeable.
     *
     * @param path storage path
     * @param uri  URI of the top-level DocumentFile
     * @return {@code true} if verified that storage path is writeable
     */
    public static boolean isStorageWriteable(String path, Uri uri) {
        FileLogger.debug("StorageUtils.isStorageWriteable: path={}, uri={}", path, uri);

        // The path can't be checked directly, so assume access via the SAF works
        if (!new File(path).canRead()) {
            FileLogger.debug("Storage path not visible, assume we can access it via SAF: path={}, uri={}",
                    path, uri);
            return true;
        }

        Context context = AppContext.get();
        // A null tree document means the URI cannot be used, which counts as not writeable.
        DocumentFile root = DocumentFile.fromTreeUri(context, uri);
        if (root == null) {
            FileLogger.debug("Can't find DocumentFile for {}", uri);
            return false;
        }

        // The modulo keeps the suffix between 0 and 99999 while varying it between calls; at
        // millisecond 1234567890123 the suffix is 90123.
        String tmpFileName = ".#ttxwrite.tst" + (System.currentTimeMillis() % 100000L);
        // A null result from DocumentFinder.findDocument ends the check with false before any
        // stream is opened.
        DocumentFile tmpFile = DocumentFinder.findDocument(root, tmpFileName);
        if (tmpFile == null) {
            FileLogger.debug("Can't create test DocumentFile {}", tmpFileName);
            return false;
        }

        try {
            // The write goes through the content resolver on the document URI, while the check
            // below looks through java.io.File; true comes back only when both reach the same
            // file.
            OutputStream os = context.getContentResolver().openOutputStream(tmpFile.getUri());
            if (os == null) {
                FileLogger.debug("Failed to open output stream for test DocumentFile {}", tmpFile.getUri());
                return false;
            }

            os.write("testing".getBytes(StandardCharsets.UTF_8));
            // The stream is closed before the existence check, so the write has finished when the
            // file is looked up.
            os.close();

            // Test if the file actually exists in the SD card folder
            File tmpFileOnSdCard = new File(path, tmpFileName);
            if (tmpFileOnSdCard.exists()) {
                FileLogger.debug("Test file created {}", tmpFileOnSdCard.getPath());
                return true;
            } else {
                FileLogger.error("Storage path and URI do not match: path={}, uri={}", path, uri);
                return false;
            }

        } catch (Exception e) {
            // Any exception, including one from writing, maps to false.
            FileLogger.error("Failed to test storage writeability path={}, uri={}", path, uri, e);
            return false;
        } finally {
            // The test document is deleted on every exit from the try block, whether it returns
            // true or false.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    /**
     * Shows a dialog explaining how to pick the SD card, then launches the system folder picker.
     * The result arrives in the activity's onActivityResult under request code 781, so the handler
     * there must check that same number.
     */
    public static void showSdCardInstructions(Activity activity, String sdCardName) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.view_sdcard, null);
        TextView instructions1 = dialogView.findViewById(R.id.text_instructions_1);
        instructions1.setText(StringTemplate.from(activity, R.string.dialog_sdcard_instructions1)
                .put("sd_card_name", sdCardName)
                .format());

        TextView instructions2 = dialogView.findViewById(R.id.text_instructions_2);
        int sdkLevel = Build.VERSION.SDK_INT;
        // Below Android Q both instruction texts get the card name. From Q on, the second text and
        // its arrow are hidden and only the icon changes: the up-arrow icon on Q itself and the
        // ok-arrow icon on later levels.
        if (sdkLevel < Build.VERSION_CODES.Q) {
            instructions2.setText(StringTemplate.from(activity, R.string.dialog_sdcard_instructions2)
                    .put("sd_card_name", sdCardName)
                    .format());
        } else {
            // Instructions don't make sense on Android Q and later
            instructions2.setVisibility(View.GONE);

            ImageView arrow2 = dialogView.findViewById(R.id.image_arrow2);
            arrow2.setVisibility(View.GONE);

            ImageView icon = dialogView.findViewById(R.id.image_instructions2);
            if (sdkLevel == Build.VERSION_CODES.Q) {
                icon.setImageResource(R.drawable.ic_sdcard_arrow_up_42dp);
            } else {
                icon.setImageResource(R.drawable.ic_sdcard_arrow_ok_42dp);
            }
        }

        TextView secondaryLabel = dialogView.findViewById(R.id.text_button_secondary);
        // The secondary label is an HTML link whose target comes from
        // UpgradeUtils.getSecondaryLabel; LinkMovementMethod makes the link respond to taps.
        secondaryLabel.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>",
                UpgradeUtils.getSecondaryLabel(), activity.getString(R.string.button_auto_detect))));
        secondaryLabel.setMovementMethod(LinkMovementMethod.getInstance());

        new AlertDialog.Builder(activity)
                .setTitle(R.string.button_continue)
                .setView(dialogView)
                .setPositiveButton(R.string.button_continue, (dialog, id) -> {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    try {
                        activity.startActivityForResult(intent, 781);
                    } catch (ActivityNotFoundException e) {
                        // Devices without a folder picker get a message instead of an uncaught
                        // exception.
                        FileLogger.error("ACTION_OPEN_DOCUMENT_TREE not implemented by this device", e);
                        app.core.AppUtils.INSTANCE.showMessageResource(activity, R.string.no_support_action_open_document_tree);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }
}
