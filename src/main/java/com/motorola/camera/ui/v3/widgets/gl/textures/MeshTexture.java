package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * Draws interleaved position and color vertices from a VBO as one triangle strip, without a
 * bitmap.
 */
public class MeshTexture extends Texture {
    /**
     * Data we have such as positions and colors
     */
    private float[] mData;
    
    /**
     * Buffer id of the VBO holding the data
     */
    private int mBufferID;
    
    /**
     * Number of points we are drawing
     */
    private int mDataLength;
    
    // Data specific constants
    private static final int STRIDE_BYTES = 28;
    /**
     * Stride 28 bytes = 7 floats * 4 bytes; color starts after the 3 position floats, at byte 12.
     */
    private static final int COLOR_POSITION_SIZE = 4;
    private static final int COLOR_POSITION_VBO_OFFSET = 12;
    private static final int DATA_POSITION_SIZE = 3;
    private static final int DATA_POSITION_VBO_OFFSET = 0;
    
    /**
     * Data must have the form X,Y,Z, R, G, B, A per vertex
     * @param renderer
     * @param data
     */
    public MeshTexture(iRenderer renderer, float[] data) {
        super(renderer);
        // Seven floats per vertex; integer division drops any trailing partial vertex, e.g. 30
        // floats draw 4 vertices.
        mDataLength = data.length / 7;
        mData = data;
        Matrix.setIdentityM(mMMatrix, 0);
    }
    
    /**
     * Loads the texture into vertex buffer for drawing
     */
    @Override
    public void loadTexture() {
        // Must run on the GL thread before the first draw, since onDraw reads mBufferID.
        mBufferID = GlToolBox.generateVbo();
        GlToolBox.setVboFloats(mBufferID, mData);
    }

    /**
     * Draw the vertices x,y,z, r,g,b,a as a triangle strip
     */
    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        setBlendFunc();
        
        Shader program = ShaderFactory.getShader(ShaderFactory.Shaders.FRAME_2);
        program.use();
        
        // Load the vertex data into the shaders
        program.getProgramAttribute("a_Position").set(DATA_POSITION_SIZE, GLES20.GL_FLOAT, false, STRIDE_BYTES, DATA_POSITION_VBO_OFFSET, mBufferID);
        program.getProgramAttribute("a_Color").set(COLOR_POSITION_SIZE, GLES20.GL_FLOAT, false, STRIDE_BYTES, COLOR_POSITION_VBO_OFFSET, mBufferID);
        
        program.pushAttributes();
        
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix, projectionMatrix);
        program.setUniformValue("u_MVPMatrix", mMvpMatrix);
        program.setUniformValue("u_Opacity", mAlpha);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDataLength);
        // Unbinds the VBO so later draws do not read from this buffer by accident.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
    
    /**
     * Overridable; the default is standard blending for colors not premultiplied by alpha.
     */
    protected void setBlendFunc(){
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
