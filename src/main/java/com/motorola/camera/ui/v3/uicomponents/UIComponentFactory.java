package com.motorola.camera.ui.v3.uicomponents;

import android.view.View;

import com.motorola.camera.EventListener;
import com.motorola.camera.R;

import java.util.Collection;
import java.util.HashSet;

public class UIComponentFactory {

    /**
     * Builds one component per type and drops any type with no case. An empty array gives an empty
     * set.
     */
    public static Collection<UIComponent> getComponents(AbstractComponent.Type[] types, View view,
            EventListener listener) {
        Collection<UIComponent> collection = new HashSet<UIComponent>();
        for (AbstractComponent.Type type : types) {
            UIComponent component = createComponent(type, view, listener);
            if (component != null) {
                collection.add(component);
            }
        }
        return collection;
    }

    private static UIComponent createComponent(AbstractComponent.Type type, View root, EventListener handler) {
        UIComponent component = null;
        // Types without a case here return null.
        switch (type) {
            case RECORD_BUTTON:
                // If the id is not under root, the view is null and the component's init fails
                // when it sets a click listener.
                component = new RecordButton(root.findViewById(R.id.btn_record), handler);
                break;
            case CAMERA_SWITCH:
                component = new CameraSwitch(root.findViewById(R.id.btn_ff_switch), handler);
                break;
            case GL_CAMERA_PREVIEW:
                // The root holds the PreviewSurfaceView (id preview_surface) in a RelativeLayout.
                component = new GlCameraPreviewComponent(root, handler);
                break;
            case PICTURE_REVIEW:
                // Built on its ViewStub, which is inflated when a review state is entered.
                component = new PictureReview(root.findViewById(R.id.review_stub), handler);
                break;
            case TOAST:
                component = new ToastUIComponent(root.findViewById(R.id.toast_layout), handler);
                break;
            case DIALOG_POPUP:
                component = new DialogPopup(root, handler);
                break;
            case DEBUG_UI:
                // Built on its ViewStub (in the root RelativeLayout), inflated on entering DEBUG_UI.
                component = new DebugUi(root.findViewById(R.id.debug_ui_stub), handler);
                break;
            case DETECTED_ACTIONS_LIST:
                // Replaces its fragment into the container with id fragment under the root.
                component = new DetectedActionsList(root, handler);
                break;
            case ALWAYS_AWARE_POPUP:
                component = new AlwaysAwarePopup(root, handler);
                break;
            case MEDIA_CONTROL:
                component = new MediaControlComponent(root, handler);
                break;
            case SETTINGS_LIST_DIALOG:
                // Built on its ViewStub, which is inflated when the settings list opens.
                component = new SettingsListDialog(root.findViewById(R.id.settings_list_stub), handler);
                break;
        }
        return component;
    }
}
