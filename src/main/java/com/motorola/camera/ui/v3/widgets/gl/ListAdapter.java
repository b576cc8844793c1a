/*
 * Keeps a concurrent list of textures and tells registered observers when it changes. add and
 * addAll notify only when the list actually changed. remove(int) and clear notify every time, even
 * when clear empties an already empty list, and invalidateContent notifies without touching the
 * list.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Texture list adapter. This class will notify registered observers on
 * changes to the list.
 */
public class ListAdapter extends CopyOnWriteArrayList<Texture> {
    /**
     * A copy-on-write list lets notifyDataSetChanged iterate while observers register or
     * unregister from other threads, without a ConcurrentModificationException.
     */
    List<DataSetObserver> mObservers = new CopyOnWriteArrayList<DataSetObserver>();

    public synchronized void registerDataSetObserver(DataSetObserver observer){
        mObservers.add(observer);
    }

    public synchronized void unregisterDataSetObserver(DataSetObserver observer){
        mObservers.remove(observer);
    }

    private void notifyDataSetChanged(){
        for (DataSetObserver observer : mObservers){
            observer.onChanged();
        }
    }

    @Override
    public boolean addAll(Collection<? extends Texture> c) {
        boolean add = super.addAll(c);
        if (add){
            notifyDataSetChanged();
        }
        return add;
    }

    @Override
    public boolean add(Texture object) {
        boolean add = super.add(object);
        if (add){
            notifyDataSetChanged();
        }

        return add;
    }

    @Override
    public Texture remove(int i) {
        // Observers are notified after the element is removed.
        Texture removed = super.remove(i);
        notifyDataSetChanged();
        return removed;
    }

    @Override
    public void clear() {
        super.clear();
        notifyDataSetChanged();
    }

    public void invalidateContent(){
        notifyDataSetChanged();
    }

    public interface DataSetObserver{
        public void onChanged();
    }
}
