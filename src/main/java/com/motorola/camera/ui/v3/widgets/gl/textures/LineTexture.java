/*
 * Draws one straight line segment between two 3D points, in a set colour, width and opacity,
 * through the FRAME_1 shader. setVerts stores the two end points, loadTexture copies them into a
 * native-order float buffer, and onRender sends the points, the combined matrix, the opacity and
 * the colour to the shader before issuing a GL_LINES draw.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class LineTexture extends BatchDrawTexture {
    private static final int DATA_POSITION_SIZE             = 3;

    /**
     * Three floats of 32 bits each give 12 bytes per vertex.
     */
    private static final int VERTICES_DATA_STRIDE_BYTES     = DATA_POSITION_SIZE * Float.SIZE / Byte.SIZE;

    /**
     * Start point in the first three floats and end point in the last three; both are at the
     * origin until setVerts.
     */
    private float[] mVertices = new float[] {
        0, 0, 0,
        0, 0, 0
    };

    private FloatBuffer mVertexBuffer;
    private float mLineWidth = 1;
    private GlToolBox.Color mColor;

    public LineTexture(iRenderer renderer, GlToolBox.Color color) {
        super(renderer);
        setColor(color);
    }

    public synchronized void setColor(GlToolBox.Color color) {
        mColor = color;
    }

    public synchronized void setLineWidth(float width) {
        mLineWidth = width;
    }

    public synchronized void setVerts(Vector3F start, Vector3F end) {
        mVertices[0] = start.x;
        mVertices[1] = start.y;
        mVertices[2] = start.z;
        mVertices[3] = end.x;
        mVertices[4] = end.y;
        mVertices[5] = end.z;

        // The buffer exists only after loadTexture; before that the points are kept in the array
        // and copied in at load. Rewinding to 0 makes the next read start at the first vertex.
        if (mVertexBuffer != null) {
            mVertexBuffer.put(mVertices).position(0);
        }
    }

    @Override
    public synchronized void loadTexture() {
        // Six floats of 4 bytes each need a 24-byte direct buffer, in the device's byte order so
        // GL reads the floats correctly.
        mVertexBuffer = ByteBuffer.allocateDirect(mVertices.length * Float.SIZE / Byte.SIZE)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertexBuffer.put(mVertices).position(0);

        Matrix.setIdentityM(mMMatrix, 0);
    }

    @Override
    public boolean onPreDraw() {
        return true;
    }

    @Override
    public Shader onProgramSetup() {
        // Standard alpha blending, so u_Opacity and the colour's alpha fade the line over what is
        // already drawn.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("glBlendFunc");
        }
        Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.FRAME_1);
        shader.use();
        return shader;
    }

    @Override
    public void onRender(Shader shader, float[] parentMVMatrix, float[] parentMVPMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        // The combined matrix goes to u_MVPMatrix below, so the line follows both its own and its
        // parent's transforms.
        multiplyMatrix(mMvpMatrix, mMMatrix, parentMVMatrix, parentMVPMatrix);

        shader.getProgramAttribute("a_Position").set(DATA_POSITION_SIZE, GLES20.GL_FLOAT, false,
                VERTICES_DATA_STRIDE_BYTES, mVertices);
        shader.pushAttributes();

        shader.setUniformValue("u_MVPMatrix", mMvpMatrix);
        shader.setUniformValue("u_Opacity", mAlpha);
        shader.setUniformValue("u_Color", mColor.mValue);

        GLES20.glLineWidth(mLineWidth);
        // Six floats over three per vertex gives 2 vertices, which GL_LINES draws as a single
        // segment.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, mVertices.length / DATA_POSITION_SIZE);
        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("glDrawElements");
        }
    }

    @Override
    public void onPostDraw(Shader shader) {
    }
}
