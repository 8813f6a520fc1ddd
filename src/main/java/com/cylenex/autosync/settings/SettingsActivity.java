/*
 * Activity whose whole content is a MoreSettingsFragment placed in the system content container.
 */
package com.cylenex.autosync.settings;

import android.os.Bundle;

import com.cylenex.autosync.app.BaseActivity;

/**
 * Settings root: shows the list of settings sections (MoreSettingsFragment).
 */
public class SettingsActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Skipped on recreation, because the fragment manager has already restored the fragment.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MoreSettingsFragment()).commit();
    }
  }
}
