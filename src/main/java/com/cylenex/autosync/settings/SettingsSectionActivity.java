/*
 * Hosts a single settings section. It inflates an app-bar layout, sets the title from an int
 * extra, and on first creation instantiates the fragment whose class name arrives in a second
 * extra. Callers build the intent with the two keys exposed through Companion, as
 * SettingsSupportFragment.Companion.start does.
 */
package com.cylenex.autosync.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentFactory;

import app.core.AppBarContentBinding;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.core.ResultFinishActivity;
import app.core.ViewIds;

public final class SettingsSectionActivity extends ResultFinishActivity {
  public static final Companion Companion = new Companion(null);
  /**
   * Both keys are prefixed with this class's name, so they cannot collide with other intent
   * extras.
   */
  private static final String extraTitleResourceId = SettingsSectionActivity.class.getName() + ".EXTRA_TITLE_RESOURCE_ID";
  private static final String extraFragmentClassName = SettingsSectionActivity.class.getName() + ".EXTRA_FRAGMENT_CLASS_NAME";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    AppBarContentBinding binding = AppBarContentBinding.inflate(getLayoutInflater());
    Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
    setContentView(binding.getRoot());
    setSupportActionBar(binding.toolbar);

    // An absent title extra reads as 0.
    setTitle(getIntent().getIntExtra(extraTitleResourceId, 0));

    // Runs only on first creation. After recreation the fragment manager restores the fragment it
    // already holds, and adding another here would replace that restored instance.
    if (savedInstanceState == null) {
      String fragmentClassName = getIntent().getStringExtra(extraFragmentClassName);
      // Without a class name extra, the container stays empty.
      if (fragmentClassName != null) {
        // The class name also serves as the fragment tag, so the fragment can be looked up by that
        // name later.
        String fragmentTag = fragmentClassName;
        getSupportFragmentManager()
          .beginTransaction()
          .replace(ViewIds.fragmentContainer, new FragmentFactory()
            .instantiate(getClassLoader(), fragmentClassName), fragmentTag)
          .commit();
      }
    }
  }

  public static final class Companion {
    private Companion() {
    }
    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }

    public final String getExtraFragmentClassName() {
      return SettingsSectionActivity.getExtraFragmentClassName();
    }

    public final String getExtraTitleResourceId() {
      return SettingsSectionActivity.getExtraTitleResourceId();
    }
  }

  public static final String getExtraFragmentClassName() {
    return extraFragmentClassName;
  }

  public static final String getExtraTitleResourceId() {
    return extraTitleResourceId;
  }
}
