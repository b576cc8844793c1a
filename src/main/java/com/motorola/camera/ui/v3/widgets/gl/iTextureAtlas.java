package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;

import java.util.NoSuchElementException;

/**
 * The sprite atlas: where each sprite lies in the one atlas texture.
 */
public interface iTextureAtlas {

    /**
     * One sprite as a texture draws it.
     */
    class SpriteData {
        /** size of the untrimmed source image */
        public Point mSourceSize;
        /** the drawn part inside the source image */
        public Rect mSpriteSize;
        /** density of the atlas the sprite comes from */
        public ResourceTexture.DPI mAtlasDpi;
        /** X, Y, Z, U, V for the four corners of the sprite quad */
        public float[] mVerticeData;
    }

    SpriteData getSpriteData(int spriteRes) throws NoSuchElementException;

    /**
     * @return the sprite's place in the atlas, each edge in the 0..1 range
     */
    RectF getNormalizedAltasRect(int spriteRes);

    Point getAtlasSize();
}
