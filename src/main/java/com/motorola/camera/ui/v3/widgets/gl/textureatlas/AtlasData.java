package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Wraps each passed-in Rect and Point as given. Nine-patch handling changes those objects in
 * place.
 */
public class AtlasData {
    private static final String NINE = ".9";

    /** name of the data */
    public String mFileName;
    /** Rect location in Atlas texture */
    public Rect mFrame;
    /**
     * The length of the trimmed content is given by the frame size. When
     * trimmed is true we also need to know the length with trim. These values
     * are the position and size of the non-trimmed data inside the trimmed
     * frame.
     */
    public boolean mTrimmed;
    /** Size that the frame should be drawn at (pre-trim) */
    public Rect mSpriteSourceSize;
    /** Size that the frame would have (pre-post trim) */
    public Point mSourceSize;
    /** Location in Atlas in 0-1 range */
    public RectF mFrameRel;
    /** does the texture need to expand for the 9PATCH */
    public boolean mNinePatch;

    AtlasData() {
    }

    AtlasData(final String fileName, final Rect frame, final boolean trimmed,
            final Rect spriteSourceSize, final Point sourceSize,
            final Point atlasSize) {
        mFileName = fileName;
        mFrame = frame;
        mTrimmed = trimmed;
        mSpriteSourceSize = spriteSourceSize;
        mSourceSize = sourceSize;
        // Throws NullPointerException when fileName is null.
        mNinePatch = mFileName.endsWith(NINE);
        if (mNinePatch) {
            // shrink the frame for a 9 patch so the border is stripped.
            mFrame.inset(4, 4);
            // shrink both the trim and the total size as well
            mSpriteSourceSize.inset(4, 4);
            mSourceSize.set(mSourceSize.x - 2, mSourceSize.y - 2);
        }
        // Computed after the nine-patch inset, so it covers the stripped frame. The float casts
        // avoid integer division, e.g. 571/1056 ≈ 0.5407.
        mFrameRel = new RectF((float) mFrame.left / (float) atlasSize.x,
                            (float) mFrame.top / (float) atlasSize.y,
                            (float) mFrame.right / (float) atlasSize.x,
                            (float) mFrame.bottom / (float) atlasSize.y);
    }

    @Override
    public String toString() {
        return "AtlasData{" +
                "mFileName='" + mFileName + '\'' +
                ", mFrame=" + mFrame +
                ", mTrimmed=" + mTrimmed +
                ", mSpriteSourceSize=" + mSpriteSourceSize +
                ", mSourceSize=" + mSourceSize +
                ", mFrameRel=" + mFrameRel +
                ", mNinePatch=" + mNinePatch +
                '}';
    }
}
