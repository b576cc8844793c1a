package android.support.v13.view;

import android.content.ClipData;
import android.support.v4.os.BuildCompat;
import android.view.View;

/**
 * Drag-and-drop calls that work at every platform level. Each one forwards to IMPL, so callers
 * never check the version themselves.
 */
public class ViewCompat extends android.support.v4.view.ViewCompat {

    private ViewCompat() {
    }
    
    public static void cancelDragAndDrop(View paramView) {
        IMPL.cancelDragAndDrop(paramView);
    }
    
    public static boolean startDragAndDrop(View paramView, ClipData paramClipData, View.DragShadowBuilder paramDragShadowBuilder, Object paramObject, int paramInt) {
        return IMPL.startDragAndDrop(paramView, paramClipData, paramDragShadowBuilder, paramObject, paramInt);
    }
    
    public static void updateDragShadow(View paramView, View.DragShadowBuilder paramDragShadowBuilder) {
        IMPL.updateDragShadow(paramView, paramDragShadowBuilder);
    }
    
    /**
     * Chosen once, when the class loads. On N and later the calls go to ViewCompatApi24; before N
     * they go to a fallback built on the older View API.
     */
    static ViewCompatImpl IMPL = !BuildCompat.isAtLeastN() ? new BaseViewCompatImpl() : new Api24ViewCompatImpl();
    
    private static class Api24ViewCompatImpl implements ViewCompatImpl {
        
        public void cancelDragAndDrop(View paramView) {
            ViewCompatApi24.cancelDragAndDrop(paramView);
        }
        
        public boolean startDragAndDrop(View paramView, ClipData paramClipData, View.DragShadowBuilder paramDragShadowBuilder, Object paramObject, int paramInt) {
            return ViewCompatApi24.startDragAndDrop(paramView, paramClipData, paramDragShadowBuilder, paramObject, paramInt);
        }
        
        public void updateDragShadow(View paramView, View.DragShadowBuilder paramDragShadowBuilder) {
            ViewCompatApi24.updateDragShadow(paramView, paramDragShadowBuilder);
        }
    }
    
    private static class BaseViewCompatImpl implements ViewCompatImpl {
        
        /**
         * There is no way to cancel a drag before N, so this does nothing.
         */
        public void cancelDragAndDrop(View paramView) {}
        
        public boolean startDragAndDrop(View paramView, ClipData paramClipData, View.DragShadowBuilder paramDragShadowBuilder, Object paramObject, int paramInt) {
            // Uses View.startDrag, which takes the same arguments and returns whether the drag
            // started.
            return paramView.startDrag(paramClipData, paramDragShadowBuilder, paramObject, paramInt);
        }
        
        /**
         * There is no shadow update before N, so the call is ignored.
         */
        public void updateDragShadow(View paramView, View.DragShadowBuilder paramDragShadowBuilder) {}
    }
    
    interface ViewCompatImpl {

        void cancelDragAndDrop(View paramView);

        boolean startDragAndDrop(View paramView, ClipData paramClipData, View.DragShadowBuilder paramDragShadowBuilder, Object paramObject, int paramInt);

        void updateDragShadow(View paramView, View.DragShadowBuilder paramDragShadowBuilder);
    }

}
