/*
 * Holds thumbnails in a size-capped list: new items go to the front, and the overflow is evicted
 * from the tail and handed back to the caller.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ThumbnailQueue<T extends iThumbnail> {

    private final int mSize;
    private final boolean mIsSecure;
    private LinkedList<T> mList = new LinkedList<T>();

    public ThumbnailQueue(int maxSize, boolean isSecure) {
        mSize = maxSize;
        mIsSecure = isSecure;
    }

    /**
     * Inserts the item at the given position; if the queue grows past its size,
     * the last item is removed and returned.
     */
    public T add(int pos, T thumbnail) {
        mList.add(pos, thumbnail);
        if (mList.size() > mSize) {
            return removeLast();
        } else {
            return null;
        }
    }

    public T add(T thumbnail) {
        return add(0, thumbnail);
    }

    /**
     * In a secure queue, the last element stays in place and the one before it is evicted. With
     * max size 3 and [a, b, L], add(n) gives [n, a, b, L], then removes b, leaving [n, a, L].
     */
    public T removeLast() {
        return mList.remove(mList.size() - (mIsSecure ? 2 : 1));
    }

    public T remove(int pos) {
        return mList.remove(pos);
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    public void clear() {
        mList.clear();
    }

    /**
     * Returns a read-only view, not a copy: later changes to the queue show through it.
     */
    public List<T> getList() {
        return Collections.unmodifiableList(mList);
    }

    public int size() {
        return mList.size();
    }

    public T get(int pos) {
        return mList.get(pos);
    }

    public T getSeqId(int seqId) {
        for (T item : mList) {
            if (item.getSeqId() == seqId) {
                return item;
            }
        }
        return null;
    }

    public int indexOf(T item) {
        return mList.indexOf(item);
    }

    public List<T> sublist(int fromIndex, int toIndex) {
        return mList.subList(fromIndex, toIndex);
    }

}
