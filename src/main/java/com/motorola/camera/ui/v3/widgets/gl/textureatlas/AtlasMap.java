/*
 * Holds one atlas texture's pixel size and its sprite entries by int key; subclasses set both, and
 * the lookups here only read them.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Point;
import android.util.SparseArray;

public class AtlasMap {
    protected Point mSize;
    protected SparseArray<AtlasData> mAtlasMap = new SparseArray<AtlasData>();

    public Point getAtlasSize() {
        return mSize;
    }

    void clear() {
        mAtlasMap.clear();
    }

    /**
     * A key mapped to a null value counts as absent, the same as a key never put.
     */
    boolean containsKey(int i) {
        return mAtlasMap.get(i) != null;
    }

    AtlasData get(int i) {
        return mAtlasMap.get(i);
    }


    Point getAtlasImageSize() {
        return mSize;
    }
}
