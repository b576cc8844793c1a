package com.motorola.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.PreviewSurfaceView;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command of README: starts the program as Android does, in Robolectric, and shows
 * what comes up: the states of the camera state machine, the view tree and a screenshot.
 * Run with: mvn -B -q test -Dtest=StartCamera -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlesDriver.class, CameraDriver.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCamera {

    @Test
    public void start() throws Exception {
        // The first start: the program shows its help over the preview (FIRST_USE).
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), true);
        List<States> states = host.recordStates();
        host.runUntil("the preview with the help, or idle", () ->
                host.controller().getCameraState() == States.FIRST_USE
                        || host.controller().getCameraState() == States.IDLE);

        System.out.println("Camera started from the launcher intent.");
        System.out.println("States entered: " + states);
        System.out.println("State machine: " + host.controller().getCameraState());
        // The help is drawn by the GL UI, which the GL driver here does not draw: print its page.
        Object help = ((PreviewSurfaceView) host.activity().findViewById(R.id.preview_surface))
                .getTextureManager().getComponent(TextureManager.DrawOrder.HELP_SCREENS);
        for (String field : new String[] {"mHeaderTex", "mDescriptionTex", "mButtonTex"}) {
            TextTexture text = ReflectionHelpers.getField(help, field);
            if (text.isVisible()) {
                System.out.println("Help over the preview: " + text.getText());
            }
        }
        System.out.println("View tree:");
        View root = host.activity().getWindow().getDecorView();
        printTree(root, "  ");

        File png = new File(buildDir(), "start.png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }

    private static void printTree(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " @id/" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String visibility = view.getVisibility() == View.VISIBLE ? "visible"
                : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
        System.out.println(indent + view.getClass().getName() + id + " " + visibility + " ["
                + view.getLeft() + "," + view.getTop() + "][" + view.getRight() + ","
                + view.getBottom() + "]");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** The build directory: the parent of the test classes folder that holds this class. */
    private static File buildDir() throws Exception {
        File testClasses = new File(StartCamera.class.getResource("StartCamera.class").toURI());
        for (int i = 0; i < 4; i++) {
            testClasses = testClasses.getParentFile();
        }
        return testClasses.getParentFile();
    }
}
