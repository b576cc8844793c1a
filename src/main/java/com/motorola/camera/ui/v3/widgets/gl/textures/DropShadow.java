/*
 * Draws a soft drop shadow as five stacked quads, each scaled a step larger than the last and
 * colored black with alpha fading outward. The constructor precomputes one RGBA buffer per band,
 * and drawDropShadow reuses them with the caller's shader, drawing its current four-vertex
 * triangle strip.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.v3.widgets.gl.Shader;

import java.util.Arrays;

public class DropShadow {

    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int COLOR_POSITION_SIZE = 4;
    private static final int COLOR_DATA_STRIDE_BYTES = 4 * FLOAT_SIZE_BYTES;
    private static final int COLOR_DATA_LENGTH = 16;
    private static final int DROP_SHADOW_BANDS = 5;

    private float[][] mDropShadowBuffers;

    public DropShadow() {
        // cache shadow color buffers
        loadColours();
    }

    static float calculateScale(float percentWidth) {
        // For example, percentWidth 0.5 gives 1/0.5 + 1 = 3.
        return 1 / percentWidth + 1;
    }

    void drawDropShadow(Shader shader, float[] mvpMatrix, float sxMul, float syMul) {
        // work on a copy of the matrix
        float[] renderMatrix = mvpMatrix.clone();
        // set transparency and draw shadow
        for (int i = 0; i < DROP_SHADOW_BANDS; i++) {
            // Scale the model
            Matrix.scaleM(renderMatrix, 0, sxMul, syMul, 1.0f);
            // Scaling accumulates on the reused copy, so band i is scaled by sxMul to the power
            // i+1. For example, sxMul 1.1 makes the fifth band about 1.61 times wider.
            shader.setUniformValue("u_MVPMatrix", renderMatrix);
            shader.getProgramAttribute("a_Color").set(COLOR_POSITION_SIZE, GLES20.GL_FLOAT, false,
                    COLOR_DATA_STRIDE_BYTES, mDropShadowBuffers[i]);
            shader.pushAttributes();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    private void loadColours() {
        // init array
        float[] currentColor = new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1};
        mDropShadowBuffers = new float[DROP_SHADOW_BANDS][];
        // define shadow buffers
        int shadowStepIndex = 0;
        for (shadowStepIndex = 0; shadowStepIndex < DROP_SHADOW_BANDS; shadowStepIndex++) {
            // The float cast avoids integer division. Alpha falls from 0.1 for band 0 to 0.02 for
            // band 4.
            float alpha = (1 - (shadowStepIndex / (float)DROP_SHADOW_BANDS)) * 0.1f;
            currentColor[3] = alpha;
            currentColor[3+(COLOR_POSITION_SIZE*1)] = alpha;
            currentColor[3+(COLOR_POSITION_SIZE*2)] = alpha;
            currentColor[3+(COLOR_POSITION_SIZE*3)] = alpha;
            // The copy keeps each band's buffer separate from the reused scratch array. Only
            // indices 3, 7, 11 and 15 change, so the RGB values stay black.
            mDropShadowBuffers[shadowStepIndex] = Arrays.copyOf(currentColor, COLOR_DATA_LENGTH);
        }
    }

}
