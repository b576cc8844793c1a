package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public abstract class Texture{

  /* Number of bytes by float used to draw vertices */
  protected static final int FLOAT_SIZE_BYTES = 4;
  /* Constant for invalid texture */
  protected static final int INVALID_TEXTURE_ID = -1;
  /* Empty vector constant */
  protected static final Vector3F EMPTY_VECTOR = new Vector3F();
  /* Origin point constant */
  protected static final float[] MATRIX_ORIGIN = new float[]{0, 0};

  /**
   * Each constant's ordinal is its index into mRotations, and applyMatrix walks the indexes
   * upward, so the constant order is also the order the rotations are applied in. Reordering the
   * constants changes every model matrix.
   */
  private enum Rotations{
    PRE_ROTATE,
    ROTATE,
    POST_ROTATE
  }

  /**
   * The ordinal indexes mTranslations, and PRE is applied before TRANSLATE, which is applied
   * before POST. The constant order is therefore part of the transform.
   */
  private enum Translations{
    PRE_TRANSLATE,
    TRANSLATE,
    POST_TRANSLATE
  }

  /**
   * The ordinal indexes mScales, and the constants are applied in declared order. getScaledWidth
   * and getScaledHeight multiply all three slots regardless of order.
   */
  private enum Scales{
    PRE_SCALE,
    SCALE,
    POST_SCALE
  }

  /** Flag used to check if layer is visible */
  public boolean mVisible = true;
  /** Model matrix built from the scales, rotations and translations */
  protected float[] mMMatrix = new float[16];
  /** Model-view-projection matrix */
  protected float[] mMvpMatrix = new float[16];
  /** array to hold the pre, main and post translations */
  protected Vector3F[] mTranslations  = new Vector3F[3];
  /** array to hold the pre, main and post rotations */
  protected Rotation[] mRotations  = new Rotation[3];
  /** array to hold the pre, main and post scales */
  protected Vector3F[] mScales  = new Vector3F[3];
  /** alpha value. always starts as opaque */
  protected float mAlpha = 1.0f;
  /** Rectangle caching the bounds of the texture, recomputed when the
      dirty bit is set */
  protected RectWrapper mRect = new RectWrapper(new RectF());
  /** dirty bit is set */
  protected boolean mRectDirty;
  /** Reference to the renderer */
  protected final iRenderer mRenderer;

  /** Source Dimensions of the texture */
  protected Point mSourceSize = new Point();
  /** Layout Dimensions of the texture after scale*/
  protected PointF mScaledSize = new PointF();
  /** Current display oirientation*/
  protected int mDisplayOrientation;


  public Texture(iRenderer renderer) {
    this.mRenderer = renderer;
  }

  protected abstract void onDraw(float[] vpMatrix, float[] modelMatrix);

  /**
   * Translate 3D Matrix based on x, y, z offset. Can be done prior to rotation or post rotation.
   *
   * @param matrix
   *            Matrix to alter
   * @param x
   *            x offset
   * @param y
   *            y offset
   * @param z
   *            z offset
   */
  public static void translate(float[] matrix, float x, float y, float z) {
    // The new transform is premultiplied, matrix = T * matrix, so it acts after whatever the
    // matrix already held. Calling translate and then rotate moves the point first and then
    // rotates it about the origin.
    float[] tranlation = new float[16];
    Matrix.setIdentityM(tranlation, 0);
    Matrix.translateM(tranlation, 0, x, y, z);
    Matrix.multiplyMM(matrix, 0, tranlation, 0, matrix, 0);
  }

  /**
   * Translate 3D Matrix based on a vector. Can be done prior to rotation or post rotation.
   *
   * @param matrix
   *            Matrix to alter
   * @param vector
   *            Vector specifying the x,y,z offset to translate along
   */
  public static void translate(float[] matrix, Vector3F vector) {
    Texture.translate(matrix, vector.x, vector.y, vector.z);
  }

  /**
   * Rotate 3D Matrix based on an angle and axis. Can be done prior to translate or post translate.
   *
   * @param matrix
   *            Matrix to alter
   * @param angle
   *            in degrees
   * @param x
   *            the x axis of rotation . Usually 0 or 1
   * @param y
   *            the y axis of rotation . Usually 0 or 1
   * @param z
   *            the z axis of rotation . Usually 0 or 1
   */
  public static void rotate(float[] matrix, float angle, float x, float y, float z) {
    // Premultiplied like translate, so the rotation is about the origin of the space the matrix
    // already produces, not the object's own centre.
    float[] rotation = new float[16];
    Matrix.setIdentityM(rotation, 0);
    Matrix.rotateM(rotation, 0, angle, x, y, z);
    Matrix.multiplyMM(matrix, 0, rotation, 0, matrix, 0);
  }

  /**
   * Scale 3D Matrix based on x,y,z scaling factors. Note that the scale always scales based on the
   * origin. Can be done prior to rotation or post rotation.
   *
   * @param matrix
   *            Matrix to alter
   * @param x
   *            scaling factor
   * @param y
   *            scaling factor
   * @param z
   *            scaling factor
   *
   */
  public static void scale(float[] matrix, float x, float y, float z) {
    // Premultiplied, so any translation already in the matrix is scaled too. For example, a prior
    // offset of 1 becomes 2 after scale(2, 2, 2).
    float[] scaling = new float[16];
    Matrix.setIdentityM(scaling, 0);
    Matrix.scaleM(scaling, 0, x, y, z);
    Matrix.multiplyMM(matrix, 0, scaling, 0, matrix, 0);
  }

  /**
   * Multiply 2 matrices into a resultant matrix. The sequence is: result = matrix2 * matrix1.
   *
   * @param result
   *            the result of matrix2 * matrix1
   * @param matrix1
   *            The first matrix
   * @param matrix2
   *            The second matrix
   */
  public static void multiplyMatrix(float[] result, float[] matrix1, float[] matrix2) {
    // Each step premultiplies onto the running result, so matrix1 ends up innermost and is applied
    // first to a vertex.
    Matrix.setIdentityM(result, 0);
    Matrix.multiplyMM(result, 0, matrix1, 0, result, 0);
    Matrix.multiplyMM(result, 0, matrix2, 0, result, 0);
  }

  /**
   * Multiply 3 matrices into a resultant matrix. The sequence is: result = matrix3 * matrix2 *
   * matrix1.
   *
   * @param result
   *            the result
   * @param matrix1
   *            The first matrix
   * @param matrix2
   *            The second matrix
   * @param matrix3
   *            The third matrix
   */
  public static void multiplyMatrix(float[] result, float[] matrix1, float[] matrix2, float[] matrix3) {
    Matrix.setIdentityM(result, 0);
    Matrix.multiplyMM(result, 0, matrix1, 0, result, 0);
    Matrix.multiplyMM(result, 0, matrix2, 0, result, 0);
    Matrix.multiplyMM(result, 0, matrix3, 0, result, 0);
  }

  /**
   * Multiply 4 matrices into a resultant matrix. The sequence is: result = matrix4 * matrix3 *
   * matrix2 * matrix1.
   *
   * @param result
   *            the result
   * @param matrix1
   *            The first matrix
   * @param matrix2
   *            The second matrix
   * @param matrix3
   *            The third matrix
   * @param matrix4
   *            The forth matrix
   */
  public static void multiplyMatrix(float[] result, float[] matrix1, float[] matrix2,
      float[] matrix3, float[] matrix4) {
    Matrix.setIdentityM(result, 0);
    Matrix.multiplyMM(result, 0, matrix1, 0, result, 0);
    Matrix.multiplyMM(result, 0, matrix2, 0, result, 0);
    Matrix.multiplyMM(result, 0, matrix3, 0, result, 0);
    Matrix.multiplyMM(result, 0, matrix4, 0, result, 0);
  }

  /**
   * @param x
   *            scaling factor
   * @param y
   *            scaling factor
   * @param z
   *            scaling factor
   */
  public void setPostScale(float x, float y, float z) {
    this.setScale(Scales.POST_SCALE, new Vector3F(x, y, z));
  }

  /**
   * @return Vector with x,y,z scaling factors
   */
  public Vector3F getPostScale() {
    return getScale(Scales.POST_SCALE);
  }

  /**
   * @param vector
   *            vector with x,y,z scaling factors
   */
  public void setPostScale(Vector3F vector) {
    this.setScale(Scales.POST_SCALE, vector);
  }

  /**
   * @param rotation
   *            rotation in 0 to 360 degrees
   * @param x
   *            x rotation axis
   * @param y
   *            y rotation axis
   * @param z
   *            z rotation axis
   */
  public void setPreRotation(float rotation, float x, float y, float z) {
    this.setRotation(Rotations.PRE_ROTATE, new Rotation(rotation, x, y, z));
  }

  /**
   * @param rotation
   *            rotation in 0 to 360 degrees
   * @param x
   *            x rotation axis
   * @param y
   *            y rotation axis
   * @param z
   *            z rotation axis
   */
  public void setPostRotation(float rotation, float x, float y, float z) {
    this.setRotation(Rotations.POST_ROTATE, new Rotation(rotation, x, y, z));
  }

  /**
   * @return Rotation rotation in 0 to 360 degrees
   */
  public Rotation getPreRotation() {
    return this.getRotation(Rotations.PRE_ROTATE);
  }

  /**
   * @param rotation
   *            PreRotation rotation in 0 to 360 degrees
   */
  public void setPreRotation(Rotation rotation) {
    this.setRotation(Rotations.PRE_ROTATE, rotation);
  }

  /**
   * @return PostRotation rotation in 0 to 360 degrees
   */
  public Rotation getPostRotation() {
    return this.getRotation(Rotations.POST_ROTATE);
  }

  /**
   * @param rotation
   *            PostRotation rotation in 0 to 360 degrees
   */
  public void setPostRotation(Rotation rotation) {
    this.setRotation(Rotations.POST_ROTATE, rotation);
  }

  /**
   * @param x
   *            offset
   * @param y
   *            offset
   * @param z
   *            offset
   */
  public void setPreTranslation(float x, float y, float z) {
    this.setTranslation(Translations.PRE_TRANSLATE, new Vector3F(x, y, z));
  }

  /**
   * @return Translation vector
   */
  public Vector3F getPreTranslation() {
    return this.getTranslation(Translations.PRE_TRANSLATE);
  }

  /**
   * @param vector
   *            Translation vector
   */
  public void setPreTranslation(Vector3F vector) {
    this.setTranslation(Translations.PRE_TRANSLATE, vector);
  }

  /**
   * @param x
   *            offset
   * @param y
   *            offset
   * @param z
   *            offset
   */
  public void setPostTranslation(float x, float y, float z) {
    this.setTranslation(Translations.POST_TRANSLATE, new Vector3F(x, y, z));
  }

  /**
   * @return Translation vector
   */
  public Vector3F getPostTranslation() {
    return this.getTranslation(Translations.POST_TRANSLATE);
  }

  /**
   * @param vector
   *            Translation vector
   */
  public void setPostTranslation(Vector3F vector) {
    this.setTranslation(Translations.POST_TRANSLATE, vector);
  }

  /**
   * @param x
   *            scaling factor
   * @param y
   *            scaling factor
   * @param z
   *            scaling factor
   */
  public void setPreScale(float x, float y, float z) {
    this.setScale(Scales.PRE_SCALE, new Vector3F(x, y, z));
  }

  /**
   * @return Vector with x,y,z scaling factors
   */
  public Vector3F getPreScale() {
    return getScale(Scales.PRE_SCALE);
  }

  /**
   * @param vector
   *            vector with x,y,z scaling factors
   */
  public void setPreScale(Vector3F vector) {
    this.setScale(Scales.PRE_SCALE, vector);
  }

  /**
   * @param x
   *            offset
   * @param y
   *            offset
   * @param z
   *            offset
   */
  public void setTranslation(float x, float y, float z) {
    this.setTranslation(Translations.TRANSLATE, new Vector3F(x, y, z));
  }

  /**
   * @return Translation vector
   */
  public Vector3F getTranslation() {
    return this.getTranslation(Translations.TRANSLATE);
  }

  /**
   * @param vector
   *            Translation vector
   */
  public void setTranslation(Vector3F vector) {
    this.setTranslation(Translations.TRANSLATE, vector);
  }

  /**
   * @param rotation
   *            rotation in 0 to 360 degrees
   * @param x
   *            x rotation axis
   * @param y
   *            y rotation axis
   * @param z
   *            z rotation axis
   */
  public void setRotation(float rotation, float x, float y, float z) {
    this.setRotation(Rotations.ROTATE, new Rotation(rotation, x, y, z));
  }

  /**
   * @return Rotation rotation in 0 to 360 degrees
   */
  public Rotation getRotation() {
    return this.getRotation(Rotations.ROTATE);
  }

  /**
   * @param rotation
   *            rotation in 0 to 360 degrees
   */
  public void setRotation(Rotation rotation) {
    this.setRotation(Rotations.ROTATE, rotation);
  }

  /**
   * @param x
   *            scale along x
   * @param y
   *            scale along y
   * @param z
   *            scale along z
   */
  public void setScale(float x, float y, float z) {
    this.setScale(Scales.SCALE, new Vector3F(x, y, z));
  }

  /**
   * @return Vector with x,y,z scaling factors
   */
  public Vector3F getScale() {
    return this.getScale(Scales.SCALE);
  }

  /**
   * sets the scale parameter
   * @param vector
   *        the scale vector
   */
  public void setScale(Vector3F vector) {
    this.setScale(Scales.SCALE, vector);
  }

  /**
   * This resets the postscale values
   */
  public void clearPostScale() {
    mScales[Scales.POST_SCALE.ordinal()] = null;
    applyMatrix();
  }

  /**
   * This resets the values of the rotation
   */
  public void clearRotation() {
    mRotations[Rotations.POST_ROTATE.ordinal()] = null;
    mRotations[Rotations.ROTATE.ordinal()] = null;
    mRotations[Rotations.PRE_ROTATE.ordinal()] = null;
    applyMatrix();
  }

  /**
   * This resets the values of the translation
   */
  public void clearTranslation() {
    mTranslations[Translations.PRE_TRANSLATE.ordinal()] = null;
    mTranslations[Translations.TRANSLATE.ordinal()] = null;
    mTranslations[Translations.POST_TRANSLATE.ordinal()] = null;
    applyMatrix();
  }

  /**
   * This resets the values of the scale
   */
  public void clearScale() {
    mScales[Scales.PRE_SCALE.ordinal()] = null;
    mScales[Scales.SCALE.ordinal()] = null;
    mScales[Scales.POST_SCALE.ordinal()] = null;
    applyMatrix();
  }

  /**
   * This resets the values of the prescale
   */
  public void clearPreScale() {
    mScales[Scales.PRE_SCALE.ordinal()] = null;
    applyMatrix();
  }

  /**
   * @return Gets the enclosing square of the texture post rotation and post translate.
   */
  public synchronized RectWrapper getRect() {
    // Synchronized together with applyMatrix, so the dirty flag and the cached rect are never read
    // halfway through a rebuild.
    if (mRectDirty) {
      this.updateRect();
    }
    // Returns a new wrapper, so callers never hold the cached mRect that updateRect overwrites.
    return new RectWrapper(mRect.mRectF.left, mRect.mRectF.top, mRect.mRectF.right, mRect.mRectF.bottom);
  }

  /**
   * Rebuilds the model matrix from scratch. For each stage in the order pre, main, post, it
   * applies scale, then rotation, then translation, each premultiplied. A vertex is therefore
   * pre-scaled, pre-rotated and pre-translated before the main stage touches it. Null slots are
   * skipped and act as identity.
   */
  protected synchronized void applyMatrix() {
    Matrix.setIdentityM(mMMatrix, 0);
    for (int ii = 0; ii < 3; ++ii) {
      if (mScales[ii] != null) {
        Texture.scale(mMMatrix, mScales[ii].x, mScales[ii].y, mScales[ii].z);
      }
      if (mRotations[ii] != null) {
        Texture.rotate(mMMatrix, mRotations[ii].mRot, mRotations[ii].mX, mRotations[ii].mY,
            mRotations[ii].mZ);
      }
      if (mTranslations[ii] != null) {
        Texture.translate(mMMatrix, mTranslations[ii].x, mTranslations[ii].y, mTranslations[ii].z);
      }
    }
    // The bounds are not recomputed here. getRect recomputes them lazily on the next call.
    mRectDirty = true;
  }

  /**
   * @return the model Matrix including all the rotates' and translates'
   */
  public float[] getModelMatrix() {
    // This is the live array that applyMatrix rewrites, not a snapshot.
    return mMMatrix;
  }

  public int getDisplayOrientation() {
    return mDisplayOrientation;
  }

  public void setDisplayOrientation(int mDisplayOrientation) {
    this.mDisplayOrientation = mDisplayOrientation;
  }

  public abstract void loadTexture();

  public void unloadTexture() { /* Intentional NOP */ }

  public void onPreDraw(float[] vpMatrix, float[] fboMatrix) { /* Intentional NOP */ }

  public synchronized void setVisibility(boolean isVisible) {
    mVisible = isVisible;
  }

  public synchronized boolean isVisible() {
    return mVisible;
  }

  /**
   * When mVisible is false, onDraw is skipped entirely. Subclasses need no visibility check of
   * their own.
   */
  public void draw(float[] vpMatrix, float[] fboMatrix) {
    if (mVisible) {
      onDraw(vpMatrix, fboMatrix);
    }
  }

  public void drawFbo(float[] vpMatrix, float[] fboMatrix) {
    if (mVisible) {
      onDrawFbo(vpMatrix, fboMatrix);
    }
  }

  protected void onDrawFbo(float[] vpMatrix, float[] fboMatrix) { }

  /**
   * This is used to tell the component of its dimensions
   * @param previewSize
   *            the preview size
   * @param surfaceSize
   *            the surface size
   */
  public void setSizes(PreviewSize previewSize, PreviewSize surfaceSize) { /* Intentional NOP */ }

  /**
   * @return the width of the texture on a cartesian plane where the possible values range from
   *         -1..1
   */
  public float getScaledWidth() {
    // Starts from 2, the width of the unscaled -1..1 quad, and multiplies in the x factor of every
    // set scale slot. For example, pre 0.5, main 2 and post unset give 2 * 0.5 * 2 * 1 = 2.
    float result = 2;
    for (int ii = 0; ii < 3; ++ii) {
      result *= (mScales[ii] != null) ? mScales[ii].x : 1;
    }
    return result;
  }

  /**
   * @return the height of the texture on a cartesian plane where the possible values range from
   *         -1..1
   */
  public float getScaledHeight() {
    // Same as getScaledWidth but using y factors. An unset slot counts as 1.
    float result = 2;
    for (int ii = 0; ii < 3; ++ii) {
      result *= (mScales[ii] != null) ? mScales[ii].y : 1;
    }
    return result;
  }

  public synchronized float getAlpha() {
    return mAlpha;
  }

  public synchronized void setAlpha(float alpha) {
    mAlpha = alpha;
  }

  /**
   * convert a point located in view coordinates to texture coordinates
   *
   * @param x
   *            x coord in view systems
   * @param y
   *            y coord in view systems
   * @param z
   *            z coord in view systems
   * @param viewMatrix
   *            the viewMatrix
   * @param projectionMatrix
   *            the projectionMatrix
   * @param viewportRect
   *            the current viewport
   * @return a vector with x,y,z coords mapped onto the texture coordinates
   */
  public Vector3F mapTouchToModelCoords(float x, float y, float z, float[] viewMatrix,
      float[] projectionMatrix, int[] viewportRect) {
    float[] tempMatrix = new float[16];
    // Combines view and model so the unproject lands in this texture's model space rather than
    // world space.
    Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, this.mMMatrix, 0);
    // viewport height, flips y into GL window coordinates
    float realY = viewportRect[3] - y;
    float[] result = new float[] { 0, 0, 0, 0 };
    // gluUnProject hands back homogeneous coordinates. The divide by w below gives the model-space
    // point. A w of zero yields non-finite components.
    GLU.gluUnProject(x, realY, z, tempMatrix, 0, projectionMatrix, 0, viewportRect, 0, result, 0);
    result[0] /= result[3];
    result[1] /= result[3];
    result[2] /= result[3];
    result[3] = 1.0f;
    return new Vector3F(result[0], result[1], result[2]);
  }

  /**
   * internal method to apply a translation to the texture
   * @param type
   *            type of translation
   * @param vector
   *            new translation vector
   */
  private void setTranslation(Translations type, Vector3F vector) {
    // A null vector clears the slot. The matrix is rebuilt only when the stored value actually
    // changes, so setting the same value repeatedly leaves mRectDirty alone.
    boolean hasChanged;
    if (vector == null) {
      if (mTranslations[type.ordinal()] != null) {
        hasChanged = true;
        mTranslations[type.ordinal()] = null;
      } else
        hasChanged = false;
    } else {
      if (mTranslations[type.ordinal()] == null) {
        mTranslations[type.ordinal()] = new Vector3F(vector);
        hasChanged = true;
      } else if (!mTranslations[type.ordinal()].equals(vector)) {
        // An existing slot is updated in place with set rather than replaced.
        mTranslations[type.ordinal()].set(vector);
        hasChanged = true;
      } else {
        hasChanged = false;
      }
    }
    if (hasChanged) {
      applyMatrix();
    }
  }

  /**
   * internal method to apply sacling to the texture
   * @param type
   *          the type of scale to apply
   * @param vector
   *          the vector of scale
   */
  private void setScale(Scales type, Vector3F vector) {
    // Same rules as setTranslation: null clears the slot, and an unchanged value skips
    // applyMatrix.
    boolean hasChanged;
    if (vector == null) {
      if (mScales[type.ordinal()] != null) {
        hasChanged = true;
        mScales[type.ordinal()] = null;
      } else
        hasChanged = false;
    } else {
      if (mScales[type.ordinal()] == null) {
        mScales[type.ordinal()] = new Vector3F(vector);
        hasChanged = true;
      } else if (!mScales[type.ordinal()].equals(vector)) {
        mScales[type.ordinal()].set(vector);
        hasChanged = true;
      } else {
        hasChanged = false;
      }
    }
    if (hasChanged) {
      applyMatrix();
    }
  }

  /**
   * internal method to apply rotation transofmration to the texture
   * @param type
   *          the type of rotation to apply
   * @param rotation
   *          the rotation to apply
   */
  private void setRotation(Rotations type, Rotation rotation) {
    // Same rules as setTranslation: null clears the slot, and an unchanged value skips
    // applyMatrix.
    boolean hasChanged;
    if (rotation == null) {
      if (mRotations[type.ordinal()] != null) {
        hasChanged = true;
        mRotations[type.ordinal()] = null;
      } else
        hasChanged = false;
    } else {
      if (mRotations[type.ordinal()] == null) {
        mRotations[type.ordinal()] = new Rotation(rotation);
        hasChanged = true;
      } else if (!mRotations[type.ordinal()].equals(rotation)) {
        mRotations[type.ordinal()].set(rotation);
        hasChanged = true;
      } else {
        hasChanged = false;
      }
    }
    if (hasChanged) {
      applyMatrix();
    }
  }

  private Vector3F getTranslation(Translations type) {
    // An unset slot reads as zero offset. The stored array entry is never returned, only a fresh
    // object.
    Vector3F result = new Vector3F();
    if (mTranslations[type.ordinal()] != null)
      result.set(mTranslations[type.ordinal()]);
    return result;
  }

  private Vector3F getScale(Scales type) {
    // An unset slot reads as scale (1, 1, 1), matching how applyMatrix and getScaledWidth treat
    // null.
    Vector3F result = new Vector3F(1, 1, 1);
    if (mScales[type.ordinal()] != null)
      result.set(mScales[type.ordinal()]);
    return result;
  }

  private Rotation getRotation(Rotations type) {
    // An unset slot reads as a default Rotation, and the stored entry is never handed out.
    Rotation result = new Rotation();
    if (mRotations[type.ordinal()] != null)
      result.set(mRotations[type.ordinal()]);
    return result;
  }

  /**
   * Returns the live field, so mutating the result changes this texture's state.
   */
  public final Point getSourceSize() {
    return mSourceSize;
  }

  public final PointF getScaledSize() {
    return mScaledSize;
  }

  public PointF getLayoutSize() {
    return mScaledSize;
  }

  public float getImageWidth() {
    return getLayoutSize().x;
  }

  public float getImageHeight() {
    return getLayoutSize().y;
  }

  /**
   * This use android Graphics Matrix to compute the bounds
   */
  protected void updateRect() {
    // The bounds come from mapping the origin through a 2D transform built from the rotations and
    // translations, with z ignored. The half extents come from the combined scale.
    android.graphics.Matrix transformMatrix = new android.graphics.Matrix();
    Rotation preRotation = getPreRotation(),
        postRotation = getPostRotation(),
        rotation = getRotation();
    Vector3F preTranslation = getPreTranslation(),
        translation = getTranslation(),
        postTranslation = getPostTranslation();
    // Comparing against EMPTY_VECTOR skips translations that are unset or exactly zero.
    if (!Texture.EMPTY_VECTOR.equals(preTranslation)) {
      transformMatrix.preTranslate(preTranslation.x, preTranslation.y);
    }
    if (rotation.mRot != 0.) {
      transformMatrix.postRotate(rotation.mRot, rotation.mX, rotation.mY);
    }
    if (!Texture.EMPTY_VECTOR.equals(translation)) {
      transformMatrix.postTranslate(translation.x, translation.y);
    }
    if (postRotation.mRot != 0.) {
      transformMatrix.postRotate(postRotation.mRot, postRotation.mX, postRotation.mY);
    }
    if (!Texture.EMPTY_VECTOR.equals(postTranslation)) {
      transformMatrix.postTranslate(postTranslation.x, postTranslation.y);
    }
    float[] coords = new float[] { 0, 0 };
    transformMatrix.mapPoints(coords, Texture.MATRIX_ORIGIN);

    // Only the pre and post rotations decide whether width and height swap. A sum within 1e-3 of a
    // multiple of 180 keeps the texture horizontal. For example, pre 90 plus post 0 gives 90 % 180
    // = 90, so the x half extent comes from the height.
    boolean ishorizontal = Math.abs((preRotation.mRot + postRotation.mRot) % 180) < 1e-3;
    float scaledWidth = getScaledWidth();
    float scaledHeight = getScaledHeight();
    float xHalfExtent = ishorizontal ? scaledWidth / 2 : scaledHeight / 2;
    float yHalfExtent = ishorizontal ? scaledHeight / 2 : scaledWidth / 2;

    // In this y-up space, top is the larger y. For a centre at (0, 0) with width 2 and height 1,
    // the rect is left -1, top 0.5, right 1, bottom -0.5.
    mRect.mRectF.set(
        coords[0] - xHalfExtent,
        coords[1] + yHalfExtent,
        coords[0] + xHalfExtent,
        coords[1] - yHalfExtent);
    mRectDirty = false;
  }

  /**
   * This method undoes all the motion event transformations so that we may compute it in base
   * coordinates
   * @param event
   *            the event to transform
   * @return a transformed copy of the event
   */
  protected MotionEvent undoMotionEventTransforms(MotionEvent event){
    android.graphics.Matrix inverseTransformMatrix = new android.graphics.Matrix();
    if (mScales[Scales.PRE_SCALE.ordinal()] != null) {
      final Vector3F scaleVector = mScales[Scales.PRE_SCALE.ordinal()];
      // Each factor is inverted, so every scale component must be non-zero. A zero makes the float
      // division infinite.
      inverseTransformMatrix.postScale(1/scaleVector.x, 1/scaleVector.y);
    }
    if (mScales[Scales.SCALE.ordinal()] != null) {
      final Vector3F scaleVector = mScales[Scales.SCALE.ordinal()];
      inverseTransformMatrix.setScale(1/scaleVector.x, 1/scaleVector.y);
    }
    if (mScales[Scales.POST_SCALE.ordinal()] != null) {
      final Vector3F scaleVector = mScales[Scales.POST_SCALE.ordinal()];
      inverseTransformMatrix.preScale(1/scaleVector.x, 1/scaleVector.y);
    }
    if (mTranslations[Translations.PRE_TRANSLATE.ordinal()] != null) {
      final Vector3F tranlationVector = mTranslations[Translations.PRE_TRANSLATE.ordinal()];
      inverseTransformMatrix.postTranslate(-tranlationVector.x, -tranlationVector.y);
    }
    if (mTranslations[Translations.TRANSLATE.ordinal()] != null) {
      final Vector3F tranlationVector = mTranslations[Translations.TRANSLATE.ordinal()];
      inverseTransformMatrix.postTranslate(-tranlationVector.x, -tranlationVector.y);
    }
    if (mTranslations[Translations.POST_TRANSLATE.ordinal()] != null) {
      final Vector3F tranlationVector = mTranslations[Translations.POST_TRANSLATE.ordinal()];
      inverseTransformMatrix.preTranslate(-tranlationVector.x, -tranlationVector.y);
    }
    if (mRotations[Rotations.PRE_ROTATE.ordinal()] != null) {
      final Rotation rotation = mRotations[Rotations.PRE_ROTATE.ordinal()];
      inverseTransformMatrix.postRotate(-rotation.mRot, rotation.mX, rotation.mY);
    }
    if (mRotations[Rotations.ROTATE.ordinal()] != null) {
      final Rotation rotation = mRotations[Rotations.ROTATE.ordinal()];
      inverseTransformMatrix.postRotate(-rotation.mRot, rotation.mX, rotation.mY);
    }
    if (mRotations[Rotations.POST_ROTATE.ordinal()] != null) {
      final Rotation rotation = mRotations[Rotations.POST_ROTATE.ordinal()];
      inverseTransformMatrix.preRotate(-rotation.mRot, rotation.mX, rotation.mY);
    }
    // The incoming event is left untouched. The caller owns the obtained copy, which should be
    // recycled once it is no longer used.
    final MotionEvent transformedEvent = MotionEvent.obtain(event);
    transformedEvent.transform(inverseTransformMatrix);
    return transformedEvent;
  }

  @Override
  public String toString() {
    return  "sourceSize:" + mSourceSize + ", scaledSize:" + mScaledSize;
  }

}
