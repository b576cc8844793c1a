// Stand-in for support-v13's ViewCompatApi24 (support-v13 is not served): forwards the drag and
// drop calls of android.support.v13.view.ViewCompat to the platform View (API 24+).
package android.support.v13.view;

import android.content.ClipData;
import android.view.View;

class ViewCompatApi24 {
    static void cancelDragAndDrop(View view) {
        view.cancelDragAndDrop();
    }

    static boolean startDragAndDrop(View view, ClipData data, View.DragShadowBuilder shadowBuilder,
            Object localState, int flags) {
        return view.startDragAndDrop(data, shadowBuilder, localState, flags);
    }

    static void updateDragShadow(View view, View.DragShadowBuilder shadowBuilder) {
        view.updateDragShadow(shadowBuilder);
    }
}
