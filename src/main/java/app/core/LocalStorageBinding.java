/*
 * Shows one storage entry in two text views and redraws them whenever a new entry is set. setEntry
 * stores the entry and calls invalidateAll, which marks the binding dirty and asks the library for
 * a rebind. The library then calls executeBindings, which takes the entry and clears the flag
 * under the same lock before it touches the views.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cylenex.autosync.dirchooser.LocalStorageAdapter;

/**
 * Binding for the local_storage layout: the volume's label with its icon, and its path below.
 */
public class LocalStorageBinding extends ViewDataBinding {
    public final TextView storageLabel;
    public final TextView storagePath;
    /**
     * Changes only through setEntry; setVariable refuses every variable id.
     */
    private LocalStorageAdapter.LocalStorageEntry entry;
    private boolean dirty = true;

    public LocalStorageBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.storageLabel = root.findViewById(R.id.storageLabel);
        this.storagePath = root.findViewById(R.id.storagePath);
        setRootTag(root);
    }

    public LocalStorageAdapter.LocalStorageEntry getEntry() {
        return entry;
    }

    public void setEntry(LocalStorageAdapter.LocalStorageEntry entry) {
        this.entry = entry;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        LocalStorageAdapter.LocalStorageEntry entry;
        synchronized (this) {
            entry = this.entry;
            dirty = false;
        }
        // A null entry leaves the views showing whatever they held before.
        if (entry != null) {
            storageLabel.setText(entry.getLabel());
            // The icon goes on the start side, which is left or right depending on layout
            // direction; the zeros mean no drawable on the other sides.
            storageLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(entry.getIconRes(), 0, 0, 0);
            storagePath.setText(entry.getPath());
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
