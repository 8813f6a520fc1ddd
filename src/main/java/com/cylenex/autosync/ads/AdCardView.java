package com.cylenex.autosync.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Placeholder view for an ad card; its ad methods do nothing.
 */
public final class AdCardView extends View {

  /**
   * Only the layout-inflation constructor exists, so this view can be created from XML but not
   * directly from code.
   */
  public AdCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** No-op. */
  public final void reloadAd() {
  }

  /** No-op. */
  public final void clearAd() {
  }

  /** No-op. */
  public final void pauseAd() {
  }
}
