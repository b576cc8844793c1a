package com.motorola.camera.ui.v3.widgets.gl.textures;

import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * An OpenGL ES 2.0 Texture base class that provides common OpenGL functionality
 * for all textures that implement {@link BatchDraw}. This texture will set the
 * proper draw hierarchy so that all BatchDraw objects provided by the
 * implementing class are drawn with the correct program. This is a convenience
 * class, and using {@link BatchDraw} and {@link Texture} directly is also
 * viable solution.
 */
public abstract class BatchDrawTexture extends Texture {

    /**
     * Constructor for batch draw texture
     *
     * @param renderer Renderer hosting this texture object
     */
    public BatchDrawTexture(iRenderer renderer) {
        super(renderer);
    }

    /**
     * {@inheritDoc} Draw logic for this texture. Runs the pre-draw, program
     * setup, render and post-draw steps in order.
     */
    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        // If pre-draw declines, no program is set up, so neither render nor post-draw runs for
        // this frame.
        if (!onPreDraw()) {
            return;
        }

        // The same shader instance passes through render and post-draw, so cleanup acts on the
        // program that was actually used.
        Shader program = onProgramSetup();
        onRender(program, viewMatrix, projectionMatrix);
        onPostDraw(program);
    }

    /**
     * Pre-draw call for this texture
     *
     * @return true if the texture should draw
     */
    public abstract boolean onPreDraw();

    /**
     * Program setup for this texture
     *
     * @return Program used for render step
     */
    public abstract Shader onProgramSetup();

    /**
     * Render step to draw this texture
     *
     * @param program Program used for render step
     * @param viewMatrix View matrix for the current frame
     * @param projectionMatrix Projection matrix for the current frame
     */
    public abstract void onRender(Shader program, float[] viewMatrix,
        float[] projectionMatrix);

    /**
     * Post-draw cleanup for this texture
     *
     * @param program Program used for render step and should be cleaned up
     */
    public abstract void onPostDraw(Shader program);
}
