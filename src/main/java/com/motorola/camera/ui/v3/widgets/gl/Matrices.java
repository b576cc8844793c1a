/*
 * Holds one 4x4 matrix per Type, stored as a 16-float array in the layout android.opengl.Matrix
 * works with.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.opengl.Matrix;

import java.util.EnumMap;

public class Matrices{
    private EnumMap<Type, float[]> mTypeMap;

    /**
     * Every matrix starts as the identity, so get never returns null for any Type.
     */
    public Matrices(){
        mTypeMap = new EnumMap<Matrices.Type, float[]>(Type.class);
        for (Type value : Type.values()){
            float[] matrix = new float[16];
            Matrix.setIdentityM(matrix, 0);
            mTypeMap.put(value, matrix);
        }
    }

    /**
     * Copies each array element by element, so later edits to either object do not affect the
     * other.
     */
    public Matrices(Matrices refMatrices){
        mTypeMap = new EnumMap<Matrices.Type, float[]>(Type.class);
        for (Type value : Type.values()){
            float[] matrix = new float[16];
            System.arraycopy(refMatrices.get(value), 0, matrix, 0, 16);
            mTypeMap.put(value, matrix);
        }
    }

    public float[] get(Type type){
        return mTypeMap.get(type);
    }

    /**
     * Stores the caller's array itself, so the caller's later writes to it show up through get.
     */
    public void set(Type type, float[] matrix){
        mTypeMap.put(type, matrix);
    }

    public enum Type {
        CAMERA_PERSPECTIVE,
        CAMERA_ORTHO,
        HUD_PERSPECTIVE,
        HUD_ORTHO,
    }
}
