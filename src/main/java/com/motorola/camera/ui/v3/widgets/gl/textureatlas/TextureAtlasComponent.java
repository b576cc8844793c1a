/*
 * Loads a sprite atlas bitmap that fits the surface density on a background thread, then uploads
 * it as one GL texture and answers per-sprite lookups from the matching AtlasMap. loadTextures
 * reads the surface DPI and starts a FutureTask. The worker picks an AtlasMap subclass and a
 * bitmap for that DPI, then posts ATLAS_LOADED_MSG so the handler can call
 * mTextureManager.atlasLoaded(). loadTexturesDeferred blocks on the future, swaps in the loaded
 * map and DPI, and uploads the bitmap. unloadTextures empties the map and deletes the texture.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.iTextureAtlas;
import com.motorola.camera.ui.v3.widgets.gl.iTextureManager;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class TextureAtlasComponent extends iGlComponent implements iTextureAtlas {
    private static final int ATLAS_LOADED_MSG = 1;
    
    private static final int INVALID_TEX_ID = -1;
    
    private static final String TAG = TextureAtlasComponent.class.getSimpleName();
    
    static final float[] VERTICES_DATA = {
            //X, Y, Z, U, V
            -1.0f, -1.0f, 0.0f, 0.f, 1.f, // bottom left
            1.0f, -1.0f, 0.0f, 1.f, 1.f, // bottom right
            -1.0f,  1.0f, 0.0f, 0.f, 0.f, // top left
            1.0f, 1.0f, 0.0f, 1.f, 0.f, // top right
    };
    
    /**
     * The pending or finished load; a later loadTextures reuses it only while it is still running.
     */
    private FutureTask<AtlasHolder> mAtlasFutureTask;
    
    /**
     * GL texture name of the uploaded atlas, or INVALID_TEX_ID while none exists; unloadTextures
     * checks it so a texture is deleted at most once.
     */
    private int mId = INVALID_TEX_ID;
    
    /**
     * Starts empty, so until the GPU load swaps in the real map, getSpriteData throws
     * NoSuchElementException and getNormalizedAltasRect returns an empty RectF.
     */
    private AtlasMap mAtlasMap = new AtlasMap();
    
    ResourceTexture.DPI mDisplayDpi;
    ResourceTexture.DPI mAtlasDpi;
    
    /**
     * Created during construction, so it is bound to that thread's Looper; the worker thread's
     * message is handled there, not on the loader thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            mTextureManager.atlasLoaded();
            return true;
        }
    });
    
    /**
     * Runs on the loader thread. It tries the requested density first and falls back to
     * XHDPI_SCALE when no bitmap comes back.
     */
    class LoadAtlasImageCallable implements Callable<AtlasHolder> {
        
        private final int mResource;
        private ResourceTexture.DPI mDpiToLoad;
        
        public LoadAtlasImageCallable(int resource, ResourceTexture.DPI dpiToLoad) {
            this.mResource = resource;
            this.mDpiToLoad = dpiToLoad;
        }

        @Override
        public AtlasHolder call() throws Exception {
            if (Util.DEBUG) Log.d(TAG, "Loading atlas bitmap for DPI:" + mDisplayDpi);
            final long time_beg = SystemClock.elapsedRealtimeNanos();
            
            AtlasHolder holder = null;
            holder = getAtlasMap(mDpiToLoad);
            if (null == holder.mAtlas) {
                mDpiToLoad = ResourceTexture.DPI.XHDPI_SCALE;
                holder = getAtlasMap(mDpiToLoad);
            }
            
            if (Util.DEBUG) {
                final long time_end = SystemClock.elapsedRealtimeNanos();
                final float dt_ms = (time_end - time_beg) / 1000L / 1000.0f;
                Log.d(TAG, "Atlas image loaded (dur:" + dt_ms + "ms)");
            }
            // The message goes out before call returns, so atlasLoaded can run before the future
            // reports done; loadAtlasImageIntoGpu copes by blocking in get.
            mHandler.sendEmptyMessage(ATLAS_LOADED_MSG);
            return holder;
        }
        
        /**
         * Maps densities that have no atlas of their own onto the nearest one and records that
         * density in the holder. For example, HDPI400_SCALE loads the xxhdpi map and stores
         * XXHDPI_SCALE. Any density not listed gets the xhdpi map, but the holder keeps the
         * density that was asked for.
         */
        private AtlasHolder getAtlasMap(ResourceTexture.DPI dpiToLoad) {
            AtlasMap map = null;

            if (ResourceTexture.DPI.LDPI_SCALE == dpiToLoad) {
                map = new Atlasmdpi();
                dpiToLoad = ResourceTexture.DPI.MDPI_SCALE;
            } else if (ResourceTexture.DPI.MDPI_SCALE == dpiToLoad) {
                map = new Atlasmdpi();
            } else if (ResourceTexture.DPI.HDPI_SCALE == dpiToLoad) {
                map = new Atlashdpi();
            } else if (ResourceTexture.DPI.XHDPI_SCALE == dpiToLoad) {
                map = new Atlasxhdpi();
            } else if (ResourceTexture.DPI.HDPI400_SCALE == dpiToLoad) {
                map = new Atlasxxhdpi();
                dpiToLoad = ResourceTexture.DPI.XXHDPI_SCALE;
            } else if (ResourceTexture.DPI.XXHDPI_SCALE == dpiToLoad) {
                map = new Atlasxxhdpi();
            } else if (ResourceTexture.DPI.HDPI560_SCALE == dpiToLoad) {
                map = new Atlasxxxhdpi();
                dpiToLoad = ResourceTexture.DPI.XXXHDPI_SCALE;
            } else if (ResourceTexture.DPI.XXXHDPI_SCALE == dpiToLoad) {
                map = new Atlasxxxhdpi();
            } else {
                map = new Atlasxhdpi();
            }

            final AtlasHolder holder = new AtlasHolder();
            holder.mAtlasMap = map;
            holder.mAtlasDpi = dpiToLoad;
            holder.mAtlas = getAtlasBitmapFor(dpiToLoad);
            return holder;
        }
        
        /**
         * Any result that is not a BitmapDrawable, null included, yields a null bitmap plus a
         * warning; call treats null as the cue to retry at XHDPI.
         */
        private Bitmap getAtlasBitmapFor(ResourceTexture.DPI dpi) {
            final Drawable drawable;
            // Below LOLLIPOP_MR1 the two-argument overload is used; otherwise the three-argument
            // form is called with a null theme.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                drawable = CameraApp.getInstance().getResources().getDrawableForDensity(mResource, dpi.mDensity);
            } else {
                drawable = CameraApp.getInstance().getResources().getDrawableForDensity(mResource, dpi.mDensity, null);
            }
            final Bitmap bmp;
            if (drawable instanceof BitmapDrawable) {
                bmp = ((BitmapDrawable)drawable).getBitmap();
            } else {
                bmp = null;
                Log.w(TAG, "Unable to load atlas bitmap for " + dpi);
            }
            return bmp;
        }
        
    }

    /**
     * Carries the bitmap, its map and the density actually loaded from the worker to the GL thread
     * in one value.
     */
    private class AtlasHolder {
        Bitmap mAtlas;
        AtlasMap mAtlasMap;
        ResourceTexture.DPI mAtlasDpi;
    }
    
    public TextureAtlasComponent(iTextureManager textureManager, iRenderer iRenderer) {
        super(textureManager, iRenderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public boolean loadTextures() {
        // The DPI is captured before the task starts, so a task that is still running keeps the
        // density it began with.
        mDisplayDpi = mRenderer.getSurfaceDpi();
        loadAtlasImageIntoMemory();
        return false;
    }

    @Override
    protected boolean loadTexturesDeferred() {
        loadAtlasImageIntoGpu();
        return true;
    }
    
    @Override
    protected void unloadTextures() {
        mAtlasMap.clear();
        if (INVALID_TEX_ID != mId) {
            GlToolBox.deleteTexture(mId);
            mId = INVALID_TEX_ID;
        }
    }

    @Override
    public void onSurfaceChanged(PreviewSize previewSize) {}

    @Override
    public void onCameraStateEntry(States state) {}

    @Override
    public void onCameraStateExit(States state) {}

    @Override
    public void onDraw(float[] vpMatrix, float[] eye, float[] lightPosInEye) {}

    @Override
    public boolean onPreDraw(float[] vpMatrix, float[] eye, float[] lightPosInEye) {
        return false;
    }

    
    /**
     * Copies the quad template and replaces only its U/V pairs, which sit at offsets 3, 8, 13 and
     * 18 of the five-float stride. Bottom vertices take rect.bottom and top vertices take
     * rect.top, matching the template, where V grows downward. For example, a frame of left 0.25,
     * top 0.5, right 0.5, bottom 0.75 gives bottom-left UV (0.25, 0.75). Returns null for an
     * unknown sprite.
     */
    private float[] getVerticeData(int spriteRes) {
        float[] vertices = null;
        if (mAtlasMap.containsKey(spriteRes)) {
            RectF atlasRectTex = getNormalizedAltasRect(spriteRes);
            vertices = new float[VERTICES_DATA.length];
            System.arraycopy(VERTICES_DATA, 0, vertices, 0, VERTICES_DATA.length);
            // U0/V0
            vertices[3] = atlasRectTex.left;
            vertices[4] = atlasRectTex.bottom;
            // U1/V0
            vertices[8] = atlasRectTex.right;
            vertices[9] = atlasRectTex.bottom;
            // U0/V1
            vertices[13] = atlasRectTex.left;
            vertices[14] = atlasRectTex.top;
            // U1/V1
            vertices[18] = atlasRectTex.right;
            vertices[19] = atlasRectTex.top;
            if (Util.VERBOSE) Log.v(TAG, "getVerticeData -> res:" + spriteRes + " vertices:" + Arrays.toString(vertices));
        }
        
        return vertices;
    }
    
    @Override
    public RectF getNormalizedAltasRect(int spriteRes) {
        return mAtlasMap.containsKey(spriteRes) ? mAtlasMap.get(spriteRes).mFrameRel : new RectF();
    }
    
    /**
     * Synchronized together with loadAtlasImageIntoGpu, so a lookup never sees mAtlasMap and
     * mAtlasDpi from two different loads. The Point and Rect are fresh copies, so callers cannot
     * alter the map's entries.
     */
    @Override
    public synchronized SpriteData getSpriteData(int spriteRes) throws NoSuchElementException {
        if (!mAtlasMap.containsKey(spriteRes)) {
            throw new NoSuchElementException("Sprite not found");
        }
        AtlasData data = mAtlasMap.get(spriteRes);
        SpriteData spriteData = new SpriteData();
        spriteData.mSourceSize = new Point(data.mSourceSize);
        spriteData.mSpriteSize = new Rect(data.mSpriteSourceSize);
        spriteData.mAtlasDpi = mAtlasDpi;
        spriteData.mVerticeData = getVerticeData(spriteRes);
        return spriteData;
    }

    @Override
    public Point getAtlasSize() {
        return mAtlasMap.getAtlasSize();
    }
    
    private void loadAtlasImageIntoMemory() {
        if (Util.DEBUG) Log.d(TAG, "loadAtlasImageIntoMemory");
        // A finished task, or no task at all, leads to a fresh load, so a later loadTextures
        // reloads the atlas and picks up the new DPI.
        if ((null != mAtlasFutureTask) && !mAtlasFutureTask.isDone()) {
            if (Util.DEBUG) Log.d(TAG, "Atlas loading has already been started. Probably from resume/pause/resume condition");
        } else {
            mAtlasFutureTask = new FutureTask<>(new LoadAtlasImageCallable(R.drawable.drawable_atlas_texture, mDisplayDpi));
            new Thread(mAtlasFutureTask).start();
        }
    }
    
    private synchronized void loadAtlasImageIntoGpu() {
        // Must run on the GL thread with a current context. It blocks there until the background
        // decode finishes.
        if (Util.DEBUG && !mAtlasFutureTask.isDone()) Log.d(TAG, "loadAtlasImageIntoGpu -> need to wait for atlas to load into memory");
        AtlasHolder atlasHolder = null;
        try{
          atlasHolder = mAtlasFutureTask.get();  
        } catch(InterruptedException | ExecutionException e){
            Log.w(TAG, "loadAtlasImageIntoGpu -> Exception while waiting for atlas to load", e);
            return;
        }
        
        mAtlasDpi = atlasHolder.mAtlasDpi;
        mAtlasMap = atlasHolder.mAtlasMap;
        
        if (Util.DEBUG) Log.d(TAG, "loadAtlasImageIntoGpu -> load GPU");
        long time_beg = SystemClock.elapsedRealtimeNanos();
        // The atlas is placed on texture unit 2. texImage2D below writes into whatever texture is
        // bound to GL_TEXTURE_2D on the active unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        mId = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);
        // load the texture in GPU:
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, atlasHolder.mAtlas, 0/* border */);
        GlToolBox.checkGlError("texImage2D");
        if (Util.DEBUG) {
            final long time_end = SystemClock.elapsedRealtimeNanos();
            // Integer nanoseconds are cut to whole microseconds before the float divide; for
            // example, 12,345,678 ns becomes 12345 µs, which is 12.345 ms.
            final float dt_ms = (time_end - time_beg) / 1000L / 1000.0f;
            Log.d(TAG, "loadAtlasImageIntoGpu -> loaded (dur:" + dt_ms + "ms)");
        }
    }

}
