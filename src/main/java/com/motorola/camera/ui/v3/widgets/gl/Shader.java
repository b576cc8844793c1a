/*
 * Compiles the two shader sources and links them into one program, deleting the shader objects
 * once linking succeeds; any compile or link failure throws. Attribute and uniform locations are
 * looked up by name on first use and cached per shader. Callers call use() before setting
 * uniforms, because glUniform writes to the program currently in use. They then set attribute data
 * through getProgramAttribute and call pushAttributes before drawing. The record of the program in
 * use is static and shared by all instances.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.opengl.GLES20;
import android.util.Log;

import com.motorola.camera.CameraApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * A GL program built from a vertex and a fragment shader held as raw resources. Attributes are
 * set first and handed to GL together by pushAttributes; uniforms go to GL at once.
 */
public class Shader {
    private static final String TAG = Shader.class.getSimpleName();
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int NO_HANDLE = -1;

    /** the program last put in use, so use() skips a repeated glUseProgram */
    private static int sLastHandle = NO_HANDLE;

    private final int mProgramHandle;
    /**
     * Every attribute ever requested stays here, and pushAttributes sends all of them.
     */
    private final Map<String, ProgramAttribute> mAttributes = new HashMap<String, ProgramAttribute>();
    /**
     * Locations are cached by name, -1 included for names the program does not have.
     */
    private final Map<String, Integer> mUniforms = new HashMap<String, Integer>();

    /**
     * One vertex attribute of the program: where its data comes from, a VBO or a client array.
     */
    public class ProgramAttribute {
        private final int mLocation;
        private int mSize;
        private int mType;
        private boolean mNormalized;
        private int mStride;
        /**
         * Byte offset into the VBO, used only in VBO mode.
         */
        private int mOffset;
        private int mVbo;
        /**
         * Non-null means client-array mode; push chooses the mode from this field.
         */
        private FloatBuffer mData;

        ProgramAttribute(int location) {
            mLocation = location;
        }

        /**
         * Data from a vertex buffer object, starting offset bytes in.
         */
        public void set(int size, int type, boolean normalized, int stride, int offset, int vbo) {
            mSize = size;
            mType = type;
            mNormalized = normalized;
            mStride = stride;
            mOffset = offset;
            mVbo = vbo;
            // Dropping the client array switches this attribute back to VBO mode.
            mData = null;
        }

        /**
         * Float data from a vertex buffer object, starting offset bytes in.
         */
        public void set(int size, int stride, int offset, int vbo) {
            set(size, GLES20.GL_FLOAT, false, stride, offset, vbo);
        }

        /**
         * Data from a client side array.
         */
        public void set(int size, int type, boolean normalized, int stride, float[] data) {
            mSize = size;
            mType = type;
            mNormalized = normalized;
            mStride = stride;
            mOffset = 0;
            mVbo = 0;
            // The direct buffer is reused when the new array has the same length; otherwise a new
            // one is allocated.
            if (mData == null || mData.capacity() != data.length) {
                mData = ByteBuffer.allocateDirect(data.length * FLOAT_SIZE_BYTES)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
            }
            mData.position(0);
            // Rewinds after the copy so GL reads from the first float.
            mData.put(data).position(0);
        }

        void push() {
            // A location of -1 means the program has no active attribute of that name, and a size
            // of 0 means no set call was made; either way nothing is enabled.
            if (mLocation < 0 || mSize == 0) {
                return;
            }
            GLES20.glEnableVertexAttribArray(mLocation);
            if (mData != null) {
                // A bound array buffer would make GL read the pointer as an offset into that
                // buffer, so buffer 0 is bound before the client array is handed over.
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                GLES20.glVertexAttribPointer(mLocation, mSize, mType, mNormalized, mStride, mData);
            } else {
                // With a VBO bound, the last argument is a byte offset into it rather than a
                // pointer.
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbo);
                GLES20.glVertexAttribPointer(mLocation, mSize, mType, mNormalized, mStride, mOffset);
            }
        }
    }

    public Shader(int vshaderSourceId, int fshaderSourceId) {
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, readSource(vshaderSourceId));
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, readSource(fshaderSourceId));
        mProgramHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgramHandle, vertexShader);
        GLES20.glAttachShader(mProgramHandle, fragmentShader);
        GLES20.glLinkProgram(mProgramHandle);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgramHandle, GLES20.GL_LINK_STATUS, status, 0);
        // The info log is read before the program is deleted, since the log belongs to the program
        // object.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(mProgramHandle);
            GLES20.glDeleteProgram(mProgramHandle);
            throw new RuntimeException("Could not link program: " + log);
        }
        // The program keeps the compiled code, the shader objects are no longer needed.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }

    /**
     * Forgets the program in use, as a new GL context starts without one.
     */
    public static void clearLastHandle() {
        sLastHandle = NO_HANDLE;
    }

    public void use() {
        // Skips glUseProgram when this handle is already recorded as in use. The record is static,
        // so it covers every Shader instance, and it goes stale if other code calls glUseProgram.
        if (sLastHandle != mProgramHandle) {
            GLES20.glUseProgram(mProgramHandle);
            sLastHandle = mProgramHandle;
        }
    }

    public ProgramAttribute getProgramAttribute(String name) {
        ProgramAttribute attribute = mAttributes.get(name);
        if (attribute == null) {
            // Once the program is linked its locations do not change, so one lookup per name is
            // enough, -1 included.
            attribute = new ProgramAttribute(GLES20.glGetAttribLocation(mProgramHandle, name));
            mAttributes.put(name, attribute);
        }
        return attribute;
    }

    /**
     * Hands every attribute set so far to GL.
     */
    public void pushAttributes() {
        // Pushes in HashMap order, which has no relation to the order of requests.
        for (ProgramAttribute attribute : mAttributes.values()) {
            attribute.push();
        }
    }

    public void setUniformValue(String name, float value) {
        GLES20.glUniform1f(getUniformLocation(name), value);
    }

    public void setUniformValue(String name, int value) {
        GLES20.glUniform1i(getUniformLocation(name), value);
    }

    /**
     * The length gives the type: 16 a mat4, 9 a mat3, 4/3/2 a vec4/vec3/vec2, 1 a float.
     */
    public void setUniformValue(String name, float[] value) {
        int location = getUniformLocation(name);
        // Dispatch by length: a 4-element array goes as one vec4, not as four floats.
        switch (value.length) {
            case 16:
                GLES20.glUniformMatrix4fv(location, 1, false, value, 0);
                break;
            case 9:
                GLES20.glUniformMatrix3fv(location, 1, false, value, 0);
                break;
            case 4:
                GLES20.glUniform4fv(location, 1, value, 0);
                break;
            case 3:
                GLES20.glUniform3fv(location, 1, value, 0);
                break;
            case 2:
                GLES20.glUniform2fv(location, 1, value, 0);
                break;
            default:
                // Covers length 1 and every length without its own case, sent as that many floats.
                GLES20.glUniform1fv(location, value.length, value, 0);
                break;
        }
    }

    private int getUniformLocation(String name) {
        Integer location = mUniforms.get(name);
        if (location == null) {
            // -1 is cached as well; GL silently ignores uniform calls at location -1.
            location = GLES20.glGetUniformLocation(mProgramHandle, name);
            mUniforms.put(name, location);
        }
        return location;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // The log is read and the shader object deleted before throwing.
        if (compiled[0] == GLES20.GL_FALSE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    private static String readSource(int resourceId) {
        InputStream in = CameraApp.getInstance().getResources().openRawResource(resourceId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // Reads the raw resource in 1 KB chunks until the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decodes the whole source as UTF-8 only after every byte is read, so a multibyte
            // character split across chunks stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Unable to read shader source " + resourceId, e);
            throw new RuntimeException(e);
        } finally {
            // Close runs on success and on failure; a failed close is only logged, so source that
            // was read in full is still returned.
            try {
                in.close();
            } catch (IOException e) {
                Log.w(TAG, "close", e);
            }
        }
    }
}
