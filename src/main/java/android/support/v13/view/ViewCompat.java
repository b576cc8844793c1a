/*
 * Static drag-and-drop helpers that forward each call to IMPL, a platform implementation chosen
 * once when the class loads. On N and later the calls go to ViewCompatApi24. On older platforms
 * starting a drag falls back to View.startDrag, while cancelling a drag and updating its shadow do
 * nothing.
 */
package android.support.v13.view;

import android.content.ClipData;
import android.support.v4.os.BuildCompat;
import android.view.View;

public class ViewCompat extends android.support.v4.view.ViewCompat {

    /**
     * Private so the class is used only through its static methods.
     */
    private ViewCompat() {
    }
    
    public static void cancelDragAndDrop(View view) {
        IMPL.cancelDragAndDrop(view);
    }
    
    public static boolean startDragAndDrop(View view, ClipData data, View.DragShadowBuilder shadowBuilder, Object localState, int flags) {
        return IMPL.startDragAndDrop(view, data, shadowBuilder, localState, flags);
    }
    
    public static void updateDragShadow(View view, View.DragShadowBuilder shadowBuilder) {
        IMPL.updateDragShadow(view, shadowBuilder);
    }
    
    /**
     * Picked during class initialization from BuildCompat.isAtLeastN(), so every later call uses
     * the same implementation.
     */
    static ViewCompatImpl IMPL = !BuildCompat.isAtLeastN() ? new BaseViewCompatImpl() : new Api24ViewCompatImpl();
    
    private static class Api24ViewCompatImpl implements ViewCompatImpl {
        
        public void cancelDragAndDrop(View view) {
            ViewCompatApi24.cancelDragAndDrop(view);
        }
        
        public boolean startDragAndDrop(View view, ClipData data, View.DragShadowBuilder shadowBuilder, Object localState, int flags) {
            return ViewCompatApi24.startDragAndDrop(view, data, shadowBuilder, localState, flags);
        }
        
        public void updateDragShadow(View view, View.DragShadowBuilder shadowBuilder) {
            ViewCompatApi24.updateDragShadow(view, shadowBuilder);
        }
    }
    
    private static class BaseViewCompatImpl implements ViewCompatImpl {
        
        /**
         * Does nothing, so on platforms before N this method does not cancel a started drag.
         */
        public void cancelDragAndDrop(View view) {}
        
        public boolean startDragAndDrop(View view, ClipData data, View.DragShadowBuilder shadowBuilder, Object localState, int flags) {
            // Returns whatever View.startDrag reports about whether the drag started.
            return view.startDrag(data, shadowBuilder, localState, flags);
        }
        
        public void updateDragShadow(View view, View.DragShadowBuilder shadowBuilder) {}
    }
    
    interface ViewCompatImpl {

        void cancelDragAndDrop(View view);

        boolean startDragAndDrop(View view, ClipData data, View.DragShadowBuilder shadowBuilder, Object localState, int flags);

        void updateDragShadow(View view, View.DragShadowBuilder shadowBuilder);
    }

}
