/*
 * Hand-written data binding for one row whose root view is itself the label TextView. setEntry
 * stores the entry and calls invalidateAll, which marks the binding dirty and requests a rebind.
 * The rebind runs executeBindings, which reads the entry and clears the flag under the same lock,
 * then sets the text and the start icon.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cylenex.autosync.dirchooser.DirChooserEntry;

/**
 * Binding for the entry layout, a single TextView row: the entry's label with its icon at the
 * start.
 */
public class EntryBinding extends ViewDataBinding {
    public final TextView labelView;
    private DirChooserEntry entry;
    private boolean dirty = true;

    public EntryBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.labelView = (TextView) root;
        setRootTag(root);
    }

    public DirChooserEntry getEntry() {
        return entry;
    }

    public void setEntry(DirChooserEntry entry) {
        this.entry = entry;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // A null entry leaves the previous label and icon in place.
        DirChooserEntry entry;
        synchronized (this) {
            entry = this.entry;
            dirty = false;
        }
        if (entry != null) {
            labelView.setText(entry.getLabel());
            labelView.setCompoundDrawablesRelativeWithIntrinsicBounds(entry.getIconRes(), 0, 0, 0);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
