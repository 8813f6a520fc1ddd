/*
 * Data-binding class for a layout with a scroll view, a text view and two buttons. Changes are
 * tracked as bits in dirtyFlags. invalidateAll marks the text bit and requests a rebind, and
 * executeBindings takes and clears the flags, then sets the text view's string resource.
 */
package app.core;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

public class ScrollLayoutBinding extends ScrollLayoutBindingBase {
    /**
     * Maps the two button ids to binding slots 2 and 3. Slot 0 holds the root scroll view and slot
     * 1 the text view.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    public long dirtyFlags = -1L;
    public final ScrollView scrollView;

    static {
        viewIdMap.put(R.id.primaryButton, 2);
        viewIdMap.put(R.id.secondaryButton, 3);
    }

    public ScrollLayoutBinding(DataBindingComponent boundComponent, View root) {
        // Asks the data-binding library to collect the views into an array of 4 slots using
        // viewIdMap.
        this(boundComponent, root, androidx.databinding.ViewDataBinding.mapBindings(boundComponent, root, 4, null, viewIdMap));
    }

    public ScrollLayoutBinding(DataBindingComponent boundComponent, View root, Object[] bindings) {
        super(boundComponent, root, 0, (Button) bindings[2], (Button) bindings[3], (TextView) bindings[1]);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.textView.setTag(null);
        this.setRootTag(root);
        // Marks the text bit dirty so the first binding pass fills in the message.
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirty;
        // Reads and resets the flags under the same lock invalidateAll uses, so a change that
        // arrives after the reset starts another pass instead of being lost.
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        // Bit 2 is the only flag this binding acts on. When it is set, the text is bound to
        // R.string.message.
        long textDirty = dirty & 2L;
        int textRes = 0;
        if (textDirty != 0L) {
            textRes = R.string.message;
        }

        if (textDirty != 0L) {
            TextView view = this.textView;
            ViewHelper.setText(view, textRes, 0);
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0L) return false;
            return true;
        }
    }


    @Override
    public void setModel(ScrollLayoutModel model) {
        // Only stores the model. No dirty bit is set and no rebind is requested, so the views do
        // not update.
        this.model = model;
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }

        this.requestRebind();
    }
}
