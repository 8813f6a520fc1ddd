/*
 * Holds a raw HashMap and a SparseIntArray as public fields, both created empty by the
 * constructor.
 */
package app.core;

import android.util.SparseIntArray;

import java.util.HashMap;

public class ViewStateHolder {

    public HashMap keyValueMap;

    public SparseIntArray sparseCounts;

    public ViewStateHolder() {
        sparseCounts = new SparseIntArray();
        keyValueMap = new HashMap<>();
    }
}
