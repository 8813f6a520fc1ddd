/*
 * A clickable text span that stands in for an accessibility action: when it is tapped, it asks the
 * stored accessibility node to run actionId. The span's own id goes into the action arguments so
 * the handler can tell which span was clicked.
 */
package app.core;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * ClickableSpan for accessibility actions
 */
public final class AccessibleClickableSpan extends ClickableSpan {
    public final int spanId;
    public final AccessibilityNodeInfoCompat host;
    public final int actionId;
    public AccessibleClickableSpan(int id, AccessibilityNodeInfoCompat host, int actionId) {
        this.spanId = id;
        this.host = host;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View v) {
        Bundle argument = new Bundle();
        argument.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        // The success flag returned by performAction is dropped, so a refused or unhandled action
        // fails silently.
        host.performAction(actionId, argument);
    }
}
