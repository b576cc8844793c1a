package com.motorola.camera.ui.v3.widgets.gl;

import com.motorola.camera.ui.v3.widgets.gl.textures.BatchDrawTexture;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Draws a list of textures with one shared shader program per frame. The first texture in the list
 * sets up and tears down the program for the whole batch.
 */
public class BatchDraw {
    private BatchDrawTexture[] mDrawList;
    private BatchDrawTexture[] mFilteredBatch;

    public BatchDraw() {
        mDrawList = new BatchDrawTexture[0];
        mFilteredBatch = new BatchDrawTexture[0];
    }

    /** setDrawList is used to set the list of textures to draw for the next pass. It accepts safe
     *  updates from other threads and waits until the next draw cycle to process them
     * @param drawList The new list of textures to be drawn next.
     */
    public synchronized void setDrawList(List<BatchDrawTexture> drawList) {
        // The array is a snapshot of the list, so later changes to the caller's list are not seen.
        mDrawList = drawList.toArray(new BatchDrawTexture[drawList.size()]);
        // The filtered array is sized to match the draw list, so copying every visible texture can
        // never overflow it.
        mFilteredBatch = new BatchDrawTexture[mDrawList.length];
    }

    /**
     * Entries are nulled but the length is kept. batchDraw skips null entries, and views returned
     * earlier by getDrawList show the nulls.
     */
    public synchronized void clearDrawList() {
        for (int i = 0; i < mDrawList.length; i++) {
            mDrawList[i] = null;
        }
    }

    /** batchDraw is used to execute one frame of drawing. The matrices are used to set Shader
     *  Uniforms for vertex transformations. If no drawable textures are return it skips drawing.
     * @param vMatrix View Matrix
     * @param pMatrix Projection Matrix
     */
    public synchronized void batchDraw(float[] vMatrix, float[] pMatrix) {
        // Short circuit if the array is null or zero length.
        if (mDrawList == null || mDrawList.length == 0) return;

        // Filter the draw list quickly into a temporary list.
        // check the first texture to setup the program.
        // Filter out all null textures. If the user forgot to clean up the list, prevent
        // them from killing the batch.
        BatchDrawTexture firstTexture = mDrawList[0];
        // The number of entries that passed the filter. Only indices below this value are valid in
        // mFilteredBatch.
        int cullCount = 0;
        for (BatchDrawTexture texture : mDrawList) {
            if (texture != null) {
                if (firstTexture == null) firstTexture = texture;
                // A texture is drawn only if it is visible and its onPreDraw returns true.
                if (texture.mVisible && texture.onPreDraw()) {
                    mFilteredBatch[cullCount++] = texture;
                }
            }
        }

        // Check to make sure the list has some size.
        if (cullCount > 0) {
            // Get the program setup for drawing this texture set.
            Shader mainProg = firstTexture.onProgramSetup();

            // Perform the draw on all textures that passed the draw check.
            for (int i = 0; i < cullCount; i++) {
                // mainProg comes from the first non-null draw-list entry, even if that entry was
                // filtered out.
                mFilteredBatch[i].onRender(mainProg, vMatrix, pMatrix);
            }

            // The whole array is nulled, not just cullCount entries, so no texture stays
            // referenced until the next frame.
            for (int i = 0; i < mFilteredBatch.length; i++ ) {
                mFilteredBatch[i] = null;
            }

            // Pass on the program to the first texture to close it out.
            firstTexture.onPostDraw(mainProg);
        }
    }

    /** getDrawList returns an unmodifiable drawList so other threads can read information from it.
     * @return An unmodifiableList of all BatchDrawTextures
     */
    public synchronized List<BatchDrawTexture> getDrawList() {
        // Arrays.asList is a view backed by the current array. clearDrawList writes show through
        // it, but a later setDrawList swaps in a new array that this view does not see.
        return Collections.unmodifiableList(Arrays.asList(mDrawList));
    }
}
