/*
 * Screen that inflates the data-access rationale layout, uses its toolbar as the action bar and
 * sets a fixed title.
 */
package com.cylenex.autosync.app;

import android.os.Bundle;

import app.core.DataAccessRationaleBinding;
import kotlin.jvm.internal.Intrinsics;
import app.core.StringResources;

public final class DataAccessRationaleActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DataAccessRationaleBinding binding = DataAccessRationaleBinding.inflate(getLayoutInflater());
    Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
    // The binding root must become the content view before its toolbar can be installed as the
    // action bar.
    setContentView(binding.getRoot());
    setSupportActionBar(binding.toolbar);
    setTitle(StringResources.dataAccessRationaleTitle);
  }
}
