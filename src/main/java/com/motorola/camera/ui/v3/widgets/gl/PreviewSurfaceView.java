/*
 * A GLSurfaceView that hosts the camera preview and the GL interface drawn over it, with the
 * surface size capped to a pixel budget. The constructor sizes the surface from the real display
 * size and installs a custom EGL context factory. It then installs the inner renderer, which
 * creates the TextureManager and passes every draw, resize and texture load to it. The renderer
 * also gives that manager access to the host: the preview component, the window, the surface
 * metrics and render-mode requests. Components can hold continuous rendering on; once the last one
 * lets go, the view returns to the mode chosen by the feature flag.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import static com.motorola.camera.Util.DEBUG;
import static com.motorola.camera.Util.VERBOSE;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Process;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util.ActivityLaunchRequestInfo;
import com.motorola.camera.ui.v3.uicomponents.IglCameraPreviewComponent;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture.DPI;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import junit.framework.Assert;

public class PreviewSurfaceView extends GLSurfaceView {
	private static final String TAG = PreviewSurfaceView.class.getSimpleName();
	/**
	 * Pixel budget for the GL surface; a real screen with more pixels than this gets a smaller
	 * surface and a lower density.
	 */
	private static final int GL_SURFACE_MAX_PIXEL_SIZE = 2073600;
	/**
	 * True between onResume and onPause; onPreviewStarted forwards the view size only while this
	 * is set.
	 */
	private boolean mIsActive;
	private TextureManager mTextureManager;
	/**
	 * Render mode to fall back to when no component is holding continuous rendering; read from
	 * FeatureConfig in onDebugConfigChange.
	 */
	private boolean mRenderContinues;
	private SurfaceTextureRenderer mRenderer;
	private Point mSurfaceSize;
	private Point mMaxSurfaceSize;
	private DPI mSurfaceDpi;
	private double mGlesVersion;

	private IglCameraPreviewComponent mCameraPreviewComponent;

	/**
	 * Result of getMaxSurfaceConfig: the capped surface size and the density chosen for it.
	 */
	public static class SurfaceConfig {
		public Point mSurfaceSize;
		public DPI mSurfaceDpi;
	}

	public PreviewSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The cast requires the view to be inflated with an Activity context, or it throws
		// ClassCastException.
		Activity activity = (Activity) getContext();
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

		if (DEBUG)
			Log.d(TAG, metrics.toString());

		Point screen = new Point();
		display.getRealSize(screen);
		// The real size is passed as both the display size and the real size, so the surface keeps
		// the screen's aspect ratio.
		setupSurface(screen, screen, metrics.densityDpi);

		// The renderer constructor creates mTextureManager, so nothing may use the texture manager
		// before this line. onDebugConfigChange also writes into mRenderer, so it must come after
		// it.
		mRenderer = new SurfaceTextureRenderer();
		// GLSurfaceView requires the context factory to be set before setRenderer, which starts
		// the GL thread.
		setEGLContextFactory(new ContextFactory());
		setRenderer(mRenderer);
		onDebugConfigChange();
		setRenderMode(mRenderContinues ? RENDERMODE_CONTINUOUSLY : RENDERMODE_WHEN_DIRTY);
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public void setCameraPreviewComponent(IglCameraPreviewComponent cameraPreviewComponent) {
		mCameraPreviewComponent = cameraPreviewComponent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public void requestRenderSurface() {
		requestRender();
	}

	public void setSurface(SurfaceTexture surfaceTexture) {
		if (mCameraPreviewComponent != null)
			mCameraPreviewComponent.setSurface(surfaceTexture);
	}

	public void onRotate(int orientation) {
		mTextureManager.onRotate(orientation);
	}

	/**
	 * Resends the last known view size to the texture manager. It does nothing while paused or
	 * before the first onSurfaceChanged has set mViewSize.
	 */
	public void onPreviewStarted() {
		if (mIsActive && mRenderer.mViewSize != null)
			mTextureManager.onSurfaceChanged(mRenderer.mViewSize);
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsActive = true;
	}

	@Override
	public void onPause() {
		// Cleared before super.onPause so that onPreviewStarted stops forwarding sizes while the
		// GL thread is pausing.
		mIsActive = false;
		super.onPause();
		if (DEBUG)
			Log.d(TAG, "onPause");
		// Forgets every component that asked for continuous rendering, so none of them carries
		// over past a pause.
		mRenderer.mRenderContinuesComps.clear();
	}

	public boolean onUiEvent(MotionEvent event) {
		// -- scale it back to surface size before any processing is applied
		Point raw = CameraApp.getInstance().getRealRawSize();
		// Converts touch coordinates from the raw screen to the smaller surface. For example, a
		// 1280-pixel-high surface on a 2560-pixel raw height gives a scale of 0.5, halving every
		// coordinate.
		float scale = (float) mRenderer.getSurfaceSize().y / raw.y;
		try {
			// MotionEvent.scale is looked up by reflection; if the lookup or the call fails, the
			// error is logged and the event goes on unscaled.
			MotionEvent.class.getMethod("scale", float.class).invoke(event, scale);
		} catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
			Log.e(TAG, "MotionEvent.scale failed", e);
		}
		return mTextureManager.onUiEvent(event);
	}

	public void onDebugConfigChange() {
		mRenderContinues = FeatureConfig.getBoolean(R.string.feature_render_continues, R.bool.pref_camera_render_continues_default);
		mRenderer.mFrameTimeEnable = FeatureConfig.getBoolean(R.string.feature_hud_ui, R.bool.pref_camera_hud_ui_default);
	}

	/**
	 * Sizes the surface in three steps: get the capped size for the real screen, apply the same
	 * ratio to the display size, and publish the result. For example, a 1440x2560 real size capped
	 * to 720x1280 gives a scale of 0.5, so a 1440x2392 display size becomes a 720x1196 surface.
	 */
	public void setupSurface(Point displaySize, Point realSize, int dpi) {
		Point surfaceSize = new Point();
		SurfaceConfig surfaceConfig = getMaxSurfaceConfig(realSize, dpi, GL_SURFACE_MAX_PIXEL_SIZE);
		if (!surfaceConfig.mSurfaceSize.equals(realSize)) {
			float scale = (float) surfaceConfig.mSurfaceSize.x / realSize.x;
			surfaceSize.set((int) (displaySize.x * scale), (int) (displaySize.y * scale));
		} else {
			surfaceSize.set(displaySize.x, displaySize.y);
		}
		if (DEBUG)
			Log.d(TAG, "Setting surfaceSize:" + surfaceSize + ", maxSurfaceSize:" + surfaceConfig.mSurfaceSize + ", surfaceDpi:" + surfaceConfig.mSurfaceDpi);
		// Fixes the buffer size of the surface holder; the system scales this buffer up to the
		// view's on-screen bounds.
		getHolder().setFixedSize(surfaceSize.x, surfaceSize.y);

		mSurfaceSize = surfaceSize;
		mMaxSurfaceSize = surfaceConfig.mSurfaceSize;
		mSurfaceDpi = surfaceConfig.mSurfaceDpi;

		// Publishes the chosen size through the app settings so that other code can read it.
		CameraApp.getInstance().getSettings().getSurfaceSizeSetting().setValue(mSurfaceSize);
	}

	/**
	 * Returns the real size unchanged, with its own density, when it fits maxPixelSize. Otherwise
	 * it steps back one DPI constant at a time and rescales the size by targetScale / sourceScale
	 * each time, until the area fits GL_SURFACE_MAX_PIXEL_SIZE.
	 */
	private static SurfaceConfig getMaxSurfaceConfig(Point rawSize, int dpi, int maxPixelSize) {
		Point tempSurfaceSize = new Point();
		SurfaceConfig surfaceConfig = new SurfaceConfig();

		DPI srcDpi = DPI.getDpi(dpi);
		DPI targetDpi = srcDpi;

		if (rawSize.x * rawSize.y > maxPixelSize) {
			// -- step down the density until the surface fits the pixel budget
			boolean testPassed = false;
			while (!testPassed) {
				// Moves to the previous constant in DPI declaration order on each pass.
				targetDpi = DPI.values()[targetDpi.ordinal() - 1];
				tempSurfaceSize.set((int) (rawSize.x / srcDpi.mScale * targetDpi.mScale), (int) (rawSize.y / srcDpi.mScale * targetDpi.mScale));
				if (tempSurfaceSize.x * tempSurfaceSize.y <= GL_SURFACE_MAX_PIXEL_SIZE)
					testPassed = true;
				if (VERBOSE)
					Log.v(TAG, "testing targetDpi:" + targetDpi + " with surface size:" + tempSurfaceSize);
			}

			surfaceConfig.mSurfaceSize = tempSurfaceSize;
		} else {
			surfaceConfig.mSurfaceSize = new Point(rawSize);
		}
		surfaceConfig.mSurfaceDpi = targetDpi;
		return surfaceConfig;
	}

	private class SurfaceTextureRenderer implements GLSurfaceView.Renderer, iRenderer {
		private int mFrameCount = 0;
		private long mStartTime = System.nanoTime();
		/**
		 * Weakly keyed set, so a component that is garbage-collected drops out of the set without
		 * a call to requestRenderWhenDirty.
		 */
		private Set<iGlComponent> mRenderContinuesComps = Collections.newSetFromMap(new WeakHashMap<iGlComponent, Boolean>());
		static final boolean USE_MULTISAMPLING = false;
		private MultisampleConfigChooser mConfigChooser;
		/**
		 * Null until the first onSurfaceChanged, so onPreviewStarted and getNavBarSize check it
		 * before use.
		 */
		private PreviewSize mViewSize;
		private boolean mFrameTimeEnable;

		public SurfaceTextureRenderer() {
			mTextureManager = new TextureManager(this);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			mTextureManager.onDraw();

			// Counts frames and averages over every 50 of them. For example, 50 frames in 1.6 s is
			// 1600 ms, so 32 ms per frame, which is reported as 31 fps after rounding 31.25.
			if (mFrameTimeEnable) {
				mFrameCount++;
				if (mFrameCount % 50 == 0) {
					long now = System.nanoTime();
					double ms = (now - mStartTime) / 1E9 * 1000;
					double frameMs = ms / mFrameCount;
					if (VERBOSE)
						Log.v(TAG, "ms / frame: " + frameMs + " - fps: " + (1000 / frameMs));
					Notifier.getInstance().notify(Notifier.TYPE.GL_FRAME_RATE, Math.round(1000 / (float) frameMs));
					// Resets the counter and the start time so that each report covers only the
					// last 50 frames.
					mFrameCount = 0;
					mStartTime = now;
				}
			}
		}

		/**
		 * Called when the surface changed size.
		 */
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			if (DEBUG)
				Log.d(TAG, "onSurfaceChanged: " + width + "x" + height);
			// Runs on the GL thread, so this raises the render thread's own priority.
			Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
			GLES20.glViewport(0, 0, width, height);
			int[] viewPort = { 0, 0, width, height };
			// The texture manager gets the viewport and then the new size, in that order, so its
			// layout pass can use the new viewport.
			mTextureManager.setViewPort(viewPort);
			mViewSize = new PreviewSize(width, height);
			mTextureManager.onSurfaceChanged(mViewSize);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
			String extensions = GLES20.glGetString(GL10.GL_EXTENSIONS);
			if (DEBUG) {
				Log.d(TAG, "onSurfaceCreated");
				Log.d(TAG, "GL Extensions: " + GLES20.glGetString(GL10.GL_EXTENSIONS));
				Log.d(TAG, "Version:" + gl.glGetString(GL10.GL_VERSION));
			}
			// Preview frames need external-image textures; without this extension the assertion
			// fails and rendering stops here.
			Assert.assertTrue(extensions.contains("OES_EGL_image_external"));

			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			// Textures load in a queued GL-thread event, which runs after onSurfaceCreated has
			// returned and the blend state above is set.
			queueEvent(new Runnable() {
				@Override
				public void run() {
					mTextureManager.loadTextures();
				}
			});
		}

		public MultisampleConfigChooser getMultisampleConfigChooser() {
			return mConfigChooser;
		}

		@Override
		public void requestRenderSurface() {
			PreviewSurfaceView.this.requestRenderSurface();
		}

		@Override
		public void requestRenderContinuesly(iGlComponent component) {
			mRenderContinuesComps.add(component);
			if (mRenderContinuesComps.size() > 0)
				setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}

		@Override
		public void requestRenderWhenDirty(iGlComponent component) {
			mRenderContinuesComps.remove(component);
			if (mRenderContinuesComps.size() == 0) {
				int renderMode;
				if (mRenderContinues)
					renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
				else
					renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;
				setRenderMode(renderMode);
			}
		}

		@Override
		public void setSurface(SurfaceTexture surfaceTexture) {
			PreviewSurfaceView.this.setSurface(surfaceTexture);
		}

		@Override
		public boolean dispatchEvent(Event event) {
			// The preview component is dereferenced without a check, so it must be set through
			// setCameraPreviewComponent before any event or activity request arrives.
			return mCameraPreviewComponent.dispatchEvent(event);
		}

		@Override
		public void startActivity(ActivityLaunchRequestInfo activityLaunchRequestInfo) {
			mCameraPreviewComponent.startActivity(activityLaunchRequestInfo);
		}

		@Override
		public void checkPermission(int requestCode) {
			mCameraPreviewComponent.checkPermission(requestCode);
		}

		@Override
		public double getGlesVersion() {
			return mGlesVersion;
		}

		@Override
		public float getScreenBrightness() {
			// A negative value from the window attributes means the window uses the user's
			// preference rather than its own brightness.
			return ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
		}

		@Override
		public void setScreenBrightness(float brightness) {
			if (DEBUG)
				Log.d(TAG, "setScreenBrightness: " + brightness);
			Window window = ((Activity) getContext()).getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.screenBrightness = brightness;
			window.setAttributes(lp);
		}

		@Override
		public iTextureAtlas getTextureAtlas() {
			return mTextureManager != null ? mTextureManager.getTextureAtlas() : null;
		}

		@Override
		public void resetBlendFunc() {
			if (mTextureManager != null)
				mTextureManager.resetBlendFunc();
		}

		@Override
		public PointF getNavBarSize() {
			CameraApp app = CameraApp.getInstance();
			Point navBar = app.getNavBarSize();
			PointF navBarSizeOnSurface = new PointF();
			if (navBar.x > 0 && navBar.y > 0 && mViewSize != null) {
				Point raw = app.getRealRawSize();

				float heightScale = (float) mViewSize.height / raw.y;
				navBarSizeOnSurface.set(
						(float) mViewSize.width / raw.x * navBar.x,
						navBar.y * heightScale);
			}
			return navBarSizeOnSurface;
		}

		@Override
		public float getTsbOffsetIfNotWideScreen() {
			return getTsbOffsetIfNotWideScreen(CameraApp.getInstance().getSettings().getPreviewSizeSetting().getValue());
		}

		@Override
		public float getTsbOffsetIfNotWideScreen(PreviewSize size) {
			Resources res = CameraApp.getInstance().getResources();
			return res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
					!PreviewSize.isAspectRatio(size, PreviewSize.AspectRatio.HD_WIDESCREEN) &&
					CameraApp.getInstance().hasSoftTSB() ? getNavBarSize().y : 0;
		}

		@Override
		public PointF getTsbOffsetBasedOnOrientation() {
			if (!CameraApp.getInstance().hasSoftTSB())
				return new PointF();
			PointF offset = getNavBarSize();
			Resources res = CameraApp.getInstance().getResources();
			if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				offset.x = 0;
			} else {
				offset.y = 0;
			}
			return offset;
		}

		@Override
		public Point getSurfaceSize() {
			return mSurfaceSize;
		}

		@Override
		public Point getMaxSurfaceSize() {
			return mMaxSurfaceSize;
		}

		@Override
		public DPI getSurfaceDpi() {
			return mSurfaceDpi;
		}

		@Override
		public float getSurfaceDensity() {
			return mSurfaceDpi.mScale;
		}

		@Override
		public float getDisplayDensity() {
			return getResources().getDisplayMetrics().density;
		}

		@Override
		public void playHaptic(int feedbackConstant) {
			PreviewSurfaceView.this.performHapticFeedback(feedbackConstant);
		}
	}

	/**
	 * Tries an ES 3.0 context first and falls back to 2.0. The version that succeeds is recorded
	 * in mGlesVersion, which getGlesVersion reports.
	 */
	private class ContextFactory implements EGLContextFactory {

		private final String CONTEXT_FACTORY_TAG = ContextFactory.class.getSimpleName();
		private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
			if (DEBUG)
				Log.d(TAG, "createContext");

			EGLContext context = null;
			context = createContextPriv(egl, display, eglConfig, 3.0);

			if (null == context)
				context = createContextPriv(egl, display, eglConfig, 2.0);

			// Null when both attempts fail.
			return context;
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			if (DEBUG)
				Log.d(TAG, "destroyContext");

			// Textures belong to this context, so they are unloaded before it is destroyed.
			if (mTextureManager != null)
				mTextureManager.unloadTextures();

			// A failed destroy is logged with its display and context and raised as a
			// RuntimeException carrying the EGL error.
			if (!egl.eglDestroyContext(display, context)) {
				Log.e(CONTEXT_FACTORY_TAG, "display:" + display + " context: " + context);
				throw new RuntimeException("eglDestroyContex:" + egl.eglGetError());
			}
		}

		private EGLContext createContextPriv(EGL10 egl, EGLDisplay display, EGLConfig eglConfig, double version) {
			Log.i(CONTEXT_FACTORY_TAG, "Creating OpenGL ES " + version + " context");

			// The attribute list pairs the client-version key with the major version, where 3.0
			// becomes 3, and ends with EGL_NONE.
			int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, (int) version, EGL10.EGL_NONE };
			EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
			if (null != context && context != EGL10.EGL_NO_CONTEXT) {
				mGlesVersion = version;
				return context;
			}

			Log.w(CONTEXT_FACTORY_TAG, "Failed to create OpenGL ES" + version + " context");
			return null;
		}
	}
}
