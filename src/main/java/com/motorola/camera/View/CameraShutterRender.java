/*
 * Animates a circular shutter with OpenGL ES 1.0 by drawing one textured square whose texture
 * coordinates widen or narrow to shrink or enlarge the shutter image. Both bitmaps are uploaded
 * when the surface is created. Each frame updates status, scale and the running flag under the
 * renderer's monitor, which openShutter and SetRunning share. SetRunning(true) starts a close
 * phase that grows the scale over CLOSE_TIME and then holds on the second texture. openShutter
 * starts an open phase that shrinks the scale each frame, then resets to idle and sends message 70
 * to the handler given to SetCallBackHandle.
 */
package com.motorola.Camera.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.Handler;
import android.util.Log;

import com.motorola.Camera.CameraGlobalType;
import com.motorola.Camera.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraShutterRender implements GLSurfaceView.Renderer {
    public static final String TAG = "CameraCircleShutter";
    final int SHUTTERCLOSE = 0;
    final int SHUTTERHOLD = 1;
    final int SHUTTEROPEN = 2;
    /**
     * The image spans 1 / scale of the quad: 0.5 shows its middle half stretched across, and 12
     * shrinks it to a twelfth.
     */
    final float texScaleMax = 12.0f;
    
    final float texScaleMin = 0.5f;
    final float texScaleRange = texScaleMax - texScaleMin ;
    static final int CLOSE_TIME = 500;
    
    int mShutterStatus = SHUTTERCLOSE;
    float mTexScale = texScaleMin;
    Handler mCallBackHander;
    private Context mContext;
    private CameraShutterObject mShutterObject;
    /**
     * Only the first two slots get texture names.
     */
    int[] textures = new int[3];
    private boolean bRunning = false;
    long mStartTime;
    
    public CameraShutterRender(final Context context){
        super();
        mContext = context;
        mShutterObject  = new CameraShutterObject();
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (CameraGlobalType.cameraDebug) Log.d(TAG, "onSurfaceCreated begin ");
        GLES10.glDisable(GL10.GL_DITHER);

        GLES10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        // White with zero alpha; blending by source alpha lets transparent texels keep what is
        // already in the color buffer.
        GLES10.glClearColor(1.0f, 1.0f, 1.0f, 0);
        GLES10.glShadeModel(GL10.GL_SMOOTH);
        GLES10.glDisable(GL10.GL_DEPTH_TEST);
        GLES10.glEnable(GL10.GL_TEXTURE_2D);
        
        GLES10.glEnable(GL10.GL_BLEND);
        GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // define texture 0
       
        GLES10.glGenTextures(2, textures, 0);        
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        
        InputStream is = mContext.getResources()
                .openRawResource(R.drawable.circle_shutter1);
        Bitmap bitmap;
        try
        {
            bitmap = BitmapFactory.decodeStream(is);
        } finally
        {
            try
            {
                is.close();
            }
            catch(IOException e)
            {
            }
        }
        if (CameraGlobalType.cameraDebug) Log.d(TAG, "Load texture 1");
        // The pixels are copied into the bound texture, so the bitmap can be recycled right after.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
               
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER , GL10.GL_LINEAR); 
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);    
        // Edge clamping repeats the border texels for coordinates outside 0..1, which occur
        // whenever the scale exceeds 1.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S , GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);    
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);


        // define texture 1
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[1]);
        InputStream anotheris = mContext.getResources()
                .openRawResource(R.drawable.circle_shutter2);
         try
        {
            bitmap = BitmapFactory.decodeStream(anotheris);
        } finally
        {
            try
            {
                anotheris.close();
            }
            catch(IOException e)
            {
            }
        }

        if (CameraGlobalType.cameraDebug) Log.d(TAG, "Load texture2");
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER , GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S , GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        if (CameraGlobalType.cameraDebug) Log.d(TAG, "onSurfaceCreated end ");
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
        
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        
        // The eye at z = -2 facing the origin puts the quad at distance 2, inside the 1 to 7 depth
        // range set in onSurfaceChanged.
        GLU.gluLookAt(gl, 0 ,0, -2, 0, 0, 0, 0, 1, 0);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glFrontFace(GL10.GL_CW);
       
        synchronized(this) {
            if (mShutterStatus == SHUTTERCLOSE) {
               if (bRunning) {
                   // The first running frame of the close phase records the start time and nudges
                   // the scale off texScaleMin, so later frames use the time-based branch.
                   if (mTexScale == texScaleMin){
                       mStartTime = System.currentTimeMillis();
                       mTexScale += 0.1f;
                   } else {
                       long curr = System.currentTimeMillis();                       
                       // Linear in elapsed time: at 250 ms the scale is 0.5 + 250 * 11.5 / 500 =
                       // 6.25, reaching 12 at 500 ms.
                       mTexScale = texScaleMin + ((curr - mStartTime) * texScaleRange/ CLOSE_TIME);
                   } 
               }
               
               if (mTexScale >= texScaleMax ) {
                   mShutterStatus = SHUTTERHOLD ;
               }
            }
           
            if (mShutterStatus == SHUTTEROPEN){
                if (bRunning) {
                    // From 12 it takes 20 frames to reach 0.5 or below: 12 * 0.85^19 is about
                    // 0.55, and 12 * 0.85^20 is about 0.47.
                    mTexScale*=0.85f;
                }
                if (mTexScale <= texScaleMin) {
                      // Resetting before the send leaves the state idle, so the message goes out
                      // once per open; a handler must already be set through SetCallBackHandle.
                      SetRunning(false);
                      mCallBackHander.sendEmptyMessage(70);
                } 
            }
            if (CameraGlobalType.cameraDebug) Log.d(TAG, "new mTexScale: "+mTexScale);
        }
        
        // Hold binds the second texture, which draw pairs with fixed coordinates.
        if (mShutterStatus == SHUTTERHOLD) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[1]);              
        } 
        else  {
           gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        }     
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        mShutterObject.draw(gl);
    }
    
    /**
     * Starts the open phase from full scale even if the close phase has not reached it.
     */
    public synchronized void  openShutter() {
        if (CameraGlobalType.cameraDebug) Log.d(TAG, "openShutter");
        bRunning = true;
        mTexScale = texScaleMax;
        mShutterStatus = SHUTTEROPEN;
    }
    
    public void SetCallBackHandle(final Handler h) {
        mCallBackHander = h;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0,  width, height);
        
        // Vertically the view spans -1..1, so only the middle half of the 4-unit-tall quad is
        // visible.
        final float ratio = (float)width / (float)height;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(-ratio, ratio, -1, +1, 1f, 7f);
        if (CameraGlobalType.cameraDebug) Log.d(TAG, "ration = " + ratio);
    }
    
    /**
     * Same viewport and projection as onSurfaceChanged, but with the near plane at 3.
     */
    public void sizeChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0,  width, height);
        
        final float ratio = (float)width / (float)height;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(-ratio, ratio, -1, +1, 3f, 7f);
        if (CameraGlobalType.cameraDebug) Log.d(TAG, "ration = " + ratio);
    }
    
    class CameraShutterObject {
        /**
         * The square spans -SIDELENGTH..SIDELENGTH in x and y at z = 0.
         */
        private static final float SIDELENGTH = 2.0f;
        private static final int VERTS = 4;

        // Our vertex buffer.
        private FloatBuffer mFVertexBuffer;

        private FloatBuffer mTexBuffer;

        private ShortBuffer mIndexBuffer;
        
        float[] coords = new float[] {
                // X, Y, Z
                -SIDELENGTH, -SIDELENGTH, 0.0f, 
                -SIDELENGTH,  SIDELENGTH, 0.0f, 
                 SIDELENGTH,  SIDELENGTH, 0.0f, 
                 SIDELENGTH, -SIDELENGTH, 0.0f, 
                };
        
       
        short[] indices = new short[] { 0, 1, 2, 0, 2, 3 };
       

        public CameraShutterObject() {
            // a float has 4 bytes so we allocate for each coordinate 4 bytes
            ByteBuffer vbb = ByteBuffer.allocateDirect(VERTS * 3 * 4);
            // Direct, native-order buffers let GL read the arrays in place; they hold 12 vertex
            // floats, 8 texture floats and 8 shorts for the 6 indices.
            vbb.order(ByteOrder.nativeOrder());
            
            mFVertexBuffer = vbb.asFloatBuffer();
           
            ByteBuffer tbb = ByteBuffer.allocateDirect(VERTS * 2 * 4);
            tbb.order(ByteOrder.nativeOrder());
            
            mTexBuffer = tbb.asFloatBuffer();
            
            ByteBuffer ibb = ByteBuffer.allocateDirect(VERTS * 4);
            ibb.order(ByteOrder.nativeOrder());
            
            mIndexBuffer = ibb.asShortBuffer();
        }
        // Draws the textured quad, scaling the texture by the current shutter state
        public void draw(GL10 gl) {    
            float x1;
            float x2;
            // Coordinates are centered on 0.5 with a width equal to the scale: 0.5 gives
            // 0.25..0.75, and 12 gives -5.5..6.5.
            if (mShutterStatus != SHUTTERHOLD) {
                x1 = (1.0f -mTexScale) / 2;
                x2 = (1.0f + mTexScale) / 2;
            } else {
                // Hold uses a fixed width of 2, so the second image fills the middle half of the
                // quad.
                x1 = -0.5f;
                x2 = 1.5f;
            }
            float[] textcoords = new float[] {
                    x1, x1, 
                    x1, x2, 
                    x2, x2, 
                    x2, x1,
                    };
            if (CameraGlobalType.cameraDebug) Log.d(TAG, "mTexScale="+mTexScale+" x1 ="+x1+" x2 ="+x2);
            // Writes start at position 0 because the buffers were rewound last frame; rewinding
            // again lets GL read from the start.
            mFVertexBuffer.put(coords);
            
            mTexBuffer.put(textcoords);
            
            mIndexBuffer.put(indices);
            
            mFVertexBuffer.position(0);
            mTexBuffer.position(0);
            mIndexBuffer.position(0);
            
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFVertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT ,0, mTexBuffer);          
            gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);           
        }
        
    }
    /**
     * true starts a close animation on the next frame; false leaves the image frozen at
     * texScaleMin.
     */
    public synchronized void SetRunning(boolean b){
        bRunning = b;
        mTexScale = texScaleMin;
        mShutterStatus = SHUTTERCLOSE;
    }
}
