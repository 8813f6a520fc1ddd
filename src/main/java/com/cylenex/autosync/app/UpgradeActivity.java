/*
 * Activity whose only content is an UpgradeFragment placed in the system content container.
 */
package com.cylenex.autosync.app;

import android.os.Bundle;

/**
 * Upgrade screen: shows the upgrade products (UpgradeFragment), as the tablet layout's upgrade page does.
 */
public class UpgradeActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After recreation the fragment manager restores the fragment itself, so adding it again would
    // stack a second copy.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new UpgradeFragment()).commit();
    }
  }
}
