/*
 * Writes the current video resolution label, plus a frame rate when it is not 30, into the parent
 * TextView. The label is worked out once, by init from the constructor, using AppSettings values.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.view.View;
import android.widget.TextView;

import com.motorola.camera.AppSettings;
import com.motorola.camera.CameraApp;
import com.motorola.camera.R;

public class VideoResolutionComponent extends AbstractUIComponent {

    /**
     * Parallel arrays: the value at vidRes[i] is shown as resString[i], so they must match in
     * length and order.
     */
    private String[] vidRes = CameraApp.getInstance().getResources()
            .getStringArray(R.array.video_resolution_onscreen_entryvalues);
    private String[] resString = CameraApp.getInstance().getResources()
            .getStringArray(R.array.video_resolution_onscreen_entries);

    public VideoResolutionComponent(View view, EventListener handler) {
        super(view, handler);
        init();
    }

    @Override
    public void init() {
        String resolution = AppSettings.getInstance().getVideoResName();
        int frameRate = AppSettings.getInstance().getVideoFrameRate();

        // The first entry equal to the stored resolution name picks the label. If no entry
        // matches, the text is left unchanged.
        for (int i = 0; i < vidRes.length; i++) {
            if (vidRes[i].equals(resolution)) {
                String res = resString[i];

                // A 480p setting whose dimensions are 640x480 shows the VGA label instead of the
                // array entry.
                if ("480p".equals(resolution)) {
                    String resdimen = AppSettings.getInstance().getVideoResolution();
                    if ("640x480".equals(resdimen)) {
                        res = CameraApp.getInstance().getResources()
                                .getString(R.string.video_res_onscreen_vga);
                    }
                }

                // Example: frameRate 60 appends " 60" and the frames-per-second string. 30, 0 or
                // negative values append nothing.
                if (frameRate > 0 && frameRate != 30) {
                    res = res
                            + String.format(" %d", frameRate)
                            + CameraApp.getInstance().getResources()
                                    .getString(R.string.frames_per_second);
                }

                ((TextView) mParentView).setText(res);
                break;
            }
        }

    }
}
