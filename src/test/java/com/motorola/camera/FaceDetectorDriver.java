package com.motorola.Camera;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The phone's face detector (its native library is absent here): in a picture it finds the faces
 * that are in view, each the point midway between the eyes and the eyes' distance.
 */
@Implements(FaceDetector.class)
public class FaceDetectorDriver {
    /** x, y and eyes' distance of each face in view. */
    public static float[] sFaces = {};

    @RealObject
    private FaceDetector mDetector;

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        int found = Math.min(sFaces.length / 3, faces.length);
        for (int i = 0; i < found; i++) {
            faces[i] = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                    ClassParameter.from(FaceDetector.class, mDetector));
            ReflectionHelpers.setField(faces[i], "mMidPointX", sFaces[i * 3]);
            ReflectionHelpers.setField(faces[i], "mMidPointY", sFaces[i * 3 + 1]);
            ReflectionHelpers.setField(faces[i], "mEyesDist", sFaces[i * 3 + 2]);
            ReflectionHelpers.setField(faces[i], "mConfidence", 1f);
        }
        return found;
    }
}
