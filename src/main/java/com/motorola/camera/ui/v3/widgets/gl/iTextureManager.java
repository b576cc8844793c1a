package com.motorola.camera.ui.v3.widgets.gl;

/**
 * What the GL components ask of the manager that holds them (TextureManager).
 */
public interface iTextureManager {

    /**
     * The projection the camera and HUD matrices are taken from.
     */
    enum Projection {
        ORTHO,
        PERSPECTIVE
    }

    iGlComponent getComponent(TextureManager.DrawOrder component);

    float[] getViewMatrix();

    void setViewMatrix(float[] viewMatrix);

    float[] getHudProjectionMatrix();

    void setProjection(Projection projection);

    void setProjectionMatrices(Matrices projection);

    int[] getViewPort();

    Vector3F getViewMatrixOffsetFromOrigin();

    void setViewMatrixOffsetFromOrigin(Vector3F offset);

    iTextureAtlas getTextureAtlas();

    void resetBlendFunc();

    void atlasLoaded();
}
