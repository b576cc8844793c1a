/*
 * Keeps one Shader per Shaders constant in a static SparseArray keyed by the constant's ordinal.
 * loadShaders and clearShaders fill and empty this array around the GL context's lifetime, and
 * getShader looks up an entry in between.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.util.Log;
import android.util.SparseArray;

import com.motorola.camera.R;
import com.motorola.camera.Util;

public class ShaderFactory {
	private static final String TAG = ShaderFactory.class.getSimpleName();
	private static SparseArray<Shader> mShaders = new SparseArray<Shader>(Shaders.values().length);

	// -- stay aware of glContext lifecycle
	static void loadShaders() {
		if (Util.DEBUG)
			Log.d(TAG, "loadShaders");
		for (Shaders source : Shaders.values()) {
			// Ordinals rise through values(), so each key lands after the previous one, as
			// SparseArray.append expects.
			mShaders.append(source.ordinal(), (new Shader(source.mVshaderSourceId, source.mFshaderSourceId)));
		}
	}

	// -- stay aware of glContext lifecycle
	static void clearShaders() {
		if (Util.DEBUG)
			Log.d(TAG, "clearShaders");
		mShaders.clear();
		// Resets Shader's static last-handle state along with the map, so stale handles are not
		// reused after the context goes away.
		Shader.clearLastHandle();
	}

	static boolean isLoaded() {
		return mShaders.size() > 0;
	}

	/**
	 * Each constant pairs a vertex-shader and a fragment-shader raw resource; FRAME_1 and FRAME_2
	 * share one fragment source.
	 */
	public enum Shaders {
		CAMERA_PREVIEW(R.raw.camera_preview_glvs, R.raw.camera_preview_glfs), FRAME_1(R.raw.frame_1_glvs, R.raw.frame_glfs), FRAME_2(R.raw.frame_2_glvs, R.raw.frame_glfs),

		BITMAP(R.raw.bitmap_glvs, R.raw.bitmap_glfs), YUV(R.raw.yuv_rgb_glvs, R.raw.yuv_rgb_glfs), GRADIENT(R.raw.gradient_glvs, R.raw.gradient_glfs), CURVED_PROGRESS(R.raw.curved_progress_glvs, R.raw.curved_progress_glfs);

		private int mVshaderSourceId;
		private int mFshaderSourceId;

		private Shaders(int vshaderSourceId, int fshaderSourceId) {
			this.mVshaderSourceId = vshaderSourceId;
			this.mFshaderSourceId = fshaderSourceId;
		}
	}

	public static Shader getShader(Shaders source) {
		// Returns null when the shaders have not been loaded or were cleared.
		return mShaders.get(source.ordinal());
	}
}
