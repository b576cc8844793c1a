package com.motorola.Camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CAFocusView;
import com.motorola.Camera.View.CameraContentView;
import com.motorola.Camera.View.CameraShutterRender;
import com.motorola.Camera.View.CameraView;
import com.motorola.Camera.View.Control.OnScreenController;
import com.motorola.Camera.View.Control.OnScreenControllerOpengl;
import com.motorola.Camera.View.FaceTrackingView;
import com.motorola.Camera.View.FocusView;
import com.motorola.Camera.View.PanoramaIndicatorView;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraActivity extends Activity
		implements
			SurfaceHolder.Callback,
			View.OnClickListener,
			SensorEventListener
{
	private static ExecutorService	mBurstThreadPool			= null;

	private CommonCamSetting		mCamSetting;

	private CameraView				mCameraView					= null;
	private CameraContentView		mMain						= null;
	private View					mCaptureProcessingView		= null;
	private View					mSaveImageProcessingView	= null;
	private RelativeLayout			mMultishotLayout			= null;

	private android.hardware.Camera	mCameraDevice				= null;

	private SensorManager			mSensorManager;
	private Sensor					mAccSensor					= null;

	private boolean					mIsImageCaptureIntent		= false;

	private int						mFocusValue					= 0;
	private Point3F[]				mFocusPoints				= new Point3F[2];
	private Point3F[]				mStabilityMatrix			= new Point3F[2];

	private boolean					mFirstTimeInitialized		= false;

	public OnScreenController		mController					= null;
	private ContentResolver			mContentResolver;

	private boolean					mDidRegister				= false;

	private ImageView				mFocusView					= null;

	private FocusView				mDrawFocusView				= null;	
	private CAFocusView				mDrawCAFocusView			= null;	
	
	private TextView				mPostText					= null;

	private LocUtility				mLocUtil					= null;
	private LocationManager			mLocationManager			= null;

	private Point3F					mDisengagePoint				= null;
	private long					mDisengageTime;
	private Point3F					mEngagePoint				= null;
	private long					mEngageTime;
	private long					mEngageDelay;

	private Handler mHandler = new MainHandler();

	private AlertDialog				mAlertDialog				= null;

	private OrientationEventListener	mOrientationListener;
	/**
	 * Stays -1 until the listener reports a known orientation.
	 */
	int									mLastOrientation = -1;
	
	private AudioManager			mAudioMgr					= null;
	private ToneGenerator			mFocusToneGenerator			= null;
	private CameraUtility			mCamUtil					= null;

	private ImageView				mBlackout					= null;

	private GLSurfaceView			mGLSurfaceView				= null;
	private CameraShutterRender		mRender						= null;

	private boolean					bGLSurfaceViewPlaying		= false;

	private PanoramaIndicatorView	mPanoramaIndicator			= null;

	private ProgressBar			mStitchingProgress				= null;
	private TextView			mStitchingMsgText				= null;

	// AutoTimer Countdown
	private ImageView				mAutotimerCountImg			= null;
	private SoundPool				mSoundPool					= null;
	private int						autoTimerSoundId;
	private int[]					ResAutoTimerDigitImg		= new int[10];

	private long					mKpiStartTimer;
	
	private FaceTrackingView		mFaceTracker				= null;	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView below, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mKpiStartTimer = System.currentTimeMillis(); 
		
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "onCreate() - Enter");

		((MainHandler) mHandler).setActivityReference(this);

		mCamSetting = CommonCamSetting.getInstance(this);
		// mCamSetting is a shared instance, so mode, handler and service mode are all set under
		// its lock as one step.
		synchronized (mCamSetting)
		{
			Intent intent = getIntent();
			if ( intent != null )
			{
				Bundle bd = intent.getExtras();
				if ( bd != null )
				{
					// A true "CameraSensor" extra selects setting 2. A missing intent, missing
					// extras or a false value all select setting 1.
					if (bd.getBoolean("CameraSensor"))
						mCamSetting.setSpecificCamSetting(2);
					else
						mCamSetting.setSpecificCamSetting(1);
				}
				else
					mCamSetting.setSpecificCamSetting(1);
			}
			else
				mCamSetting.setSpecificCamSetting(1);

			setContentView(R.layout.picture_camera);
			mCameraView = (CameraView) findViewById(R.id.camera_preview);

			mCamUtil = CameraUtility.getInstance(this);
			mAudioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

			mIsImageCaptureIntent = isImageCaptureIntent();
			mCamSetting.setHandler(mHandler);
			mCamSetting.setCurrentAppMode(this, 0);
			mCamSetting.setServiceMode(mIsImageCaptureIntent);

			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

			List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

			if ( list.size() > 0 )
			{
				// Without an accelerometer, mAccSensor stays null.
				mAccSensor = list.get(0);
			}

			Bundle mode = getIntent().getExtras();
			if ( mode != null )
			{
				// getInt returns 0 when "Mode" is absent, so a bundle without it gives the same
				// mode as having no extras.
				int modeType = mode.getInt("Mode");
				mCamSetting.setCurrentMode(modeType);
			}
			else
				mCamSetting.setCurrentMode(0);
		}
		
		// A single worker thread, so burst tasks run one at a time in submission order.
		mBurstThreadPool = Executors.newFixedThreadPool(1);
		
		// start preview on a separate thread and join it later
		Thread startPreviewThread = new Thread(new Runnable()
		{
			public void run()
			{
				startPreview();
			}
		});
		// From here on, every exit path joins this thread before calling finish(), so startPreview
		// has returned by the time the activity tears down.
		startPreviewThread.start();

		SurfaceHolder holder = mCameraView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// camera onscreen controller related
		LayoutInflater inflater = getLayoutInflater();

		CameraContentView bgView = null;
		mMain = (CameraContentView) findViewById(R.id.main);
		bgView = mMain;
		try
		{
			// With a non-null root, inflate attaches the layout to mMain and returns that root, so
			// bgView stays mMain and the cast holds.
			bgView = (CameraContentView) inflater.inflate(R.layout.onscreencontrol_gl, bgView);
			mController = (OnScreenControllerOpengl) bgView.findViewById(R.id.control);
		}
		catch (InflateException e)
		{
			Log.e("MotoCamera", "onCreate() - InflateException!");
			e.printStackTrace();
			showToast(getString(R.string.inflate_fail));
			try
			{
				startPreviewThread.join();
			}
			catch (InterruptedException ie)
			{
			}
			catch (Throwable t)
			{
			}
			finish();
			return;
		}

		// A NullPointerException here means the control view was not found in the inflated layout.
		// It is handled the same way as an inflate failure.
		try
		{
			mController.setParams(mHandler);
			mController.showCameraCaptureControl(true);
			if ( !isPanoramaMode() )
				mController.showZoomControlSet();
			else
				mController.hideZoomControlSet();
		}
		catch (NullPointerException ne)
		{
			Log.e("MotoCamera", "onCreate() - InflateException!");
			ne.printStackTrace();
			showToast(getString(R.string.inflate_fail));
			try
			{
				startPreviewThread.join();
			}
			catch (InterruptedException ie)
			{
			}
			catch (Throwable t)
			{
			}
			finish();
			return;
		}
		
		try
		{
			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamera", "onCreate() - joining startPreviewThread");
			// The join also makes the mCameraDevice value written by startPreview visible here. If
			// the join is interrupted the preview thread may still be running, and mCameraDevice
			// may still be null below.
			startPreviewThread.join();
		}
		catch (InterruptedException e)
		{
			Log.e("MotoCamera", "onCreate() - failed to join startPreviewThread");
		}

		// can't connect to camera, just return
		if (mCameraDevice == null)
		{
			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamera", "onCreate() - startPreview failed, just return");
			showToast(getString(R.string.open_camera_fail));
			finish();
			return;
		}

		mController.updateController();

		// Both arrays are filled here so later code never sees a null entry.
		for (int i = 0; i < 2; i++)
		{
			mFocusPoints[i] = new Point3F(0, 0, 0);
		}

		for (int i = 0; i < 2; i++)
		{
			mStabilityMatrix[i] = new Point3F(0, 0, 0);
		}

		mDisengagePoint = mCamSetting.getDisengageFocus();
		mDisengageTime = mCamSetting.getDisengageTime();
		mEngagePoint = mCamSetting.getEngageFocus();
		mEngageTime = mCamSetting.getEngageTime();
		// Divides by 1,000,000, so a disengage time of 2,000,000,000 gives a delay of 2000.
		mEngageDelay = mCamSetting.getDisengageTime() / 1000000L;

		// Allows up to 3 simultaneous streams on stream type 3 (AudioManager.STREAM_MUSIC).
		mSoundPool=new SoundPool(3, 3, 0);
		autoTimerSoundId=mSoundPool.load(getResources().openRawResourceFd(R.raw.ui_camera_self_timer_beep),1);
		// The AutoTimerCountImg array must hold at least 10 names. getIdentifier returns 0 for a
		// name with no matching drawable.
		for ( int idx = 0; idx < 10; idx ++ )
			ResAutoTimerDigitImg[idx]=this.getResources().getIdentifier(getResources().getStringArray(R.array.AutoTimerCountImg)[idx], "drawable", "com.motorola.Camera");
		
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "onCreate() - Exit");
	}

	/**
	 * A null action compares unequal to the constant, so it yields false.
	 */
	private boolean isImageCaptureIntent()
	{
		String action = getIntent().getAction();
		return (MediaStore.ACTION_IMAGE_CAPTURE.equals(action));
	}

	/**
	 * All six buttons must exist in the current layout, or the cast call throws.
	 */
	private void setOrientationIndicator(int degree)
	{
		((RotateImageView) findViewById(R.id.btnSettings)).setDegree(degree);
		((RotateImageView) findViewById(R.id.btnEffects)).setDegree(degree);
		((RotateImageView) findViewById(R.id.btnScenes)).setDegree(degree);
		((RotateImageView) findViewById(R.id.btnModes)).setDegree(degree);
		((RotateImageView) findViewById(R.id.btnBrightness)).setDegree(degree);
		((RotateImageView) findViewById(R.id.btnFlash)).setDegree(degree);
	}

	@Override
	public void onStart()
	{
		super.onStart();


		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "onStart() - Enter");

		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "onStart() - Exit");
	}

	private void initializeFirstTime()
	{
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "initializeFirstTime() - Enter");

		// Create orientation listener.
		
		if (!mFirstTimeInitialized)
		{
			mOrientationListener = new OrientationEventListener(this)
			{
				@Override
				public void onOrientationChanged(int orientation)
				{
					// We keep the last known orientation. So if the user first orient
					// the camera then point the camera to floor or sky, we still have
					// the correct orientation.
					if (orientation != ORIENTATION_UNKNOWN)
						mLastOrientation = orientation;
					ImageManager.roundOrientation(orientation);
				}
			};
			mOrientationListener.enable();

			// Initialize location services.
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mLocUtil = new LocUtility(this, mLocationManager);

			mContentResolver = getContentResolver();

			initViews();

			checkStorage();
			installIntentFilter();
			initializeFocusTone();

			// The mode is read and disabled before it is reset to 0. Swapping these two lines
			// would disable mode 0 instead.
			disableCurrentMode(mCamSetting.getCurrentCameraMode());
			mCamSetting.setCurrentMode(0);

			mFirstTimeInitialized = true;

			if (CameraGlobalType.cameraDebug)
				Log.d("MotoCamera", "initializeFirstTime() - Exit");
		}
	}

	private void installIntentFilter()
	{
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "installIntentFilter() - Enter");

		// install an intent filter to receive SD card related events.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		intentFilter.addAction("android.mot.intent.action.WEBTOP_MODE_CHANGED");
		// Media broadcasts carry a file: URI, and a filter that declares no data scheme does not
		// match intents that have data.
		intentFilter.addDataScheme("file");
		registerReceiver(mReceiver, intentFilter);
		// Records that the receiver is registered, so it is only unregistered after a matching
		// register.
		mDidRegister = true;

		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "installIntentFilter() - Exit");
	}

	private void initViews()
	{
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "initViews() - Enter");

		mCaptureProcessingView = findViewById(R.id.process_indicator);
		mSaveImageProcessingView = findViewById(R.id.save_image_indicator);
		mMultishotLayout = (RelativeLayout) findViewById(R.id.multishotPostViewCamera);

		// A capture intent hides the remaining-shots text instead of showing it.
		if ( !mIsImageCaptureIntent )
			mController.newShowRemainText(false);
		else
			mController.newHideRemainText(false, true);

		mFocusView = (ImageView) findViewById(R.id.focusView);
		mDrawFocusView = (FocusView) findViewById(R.id.draw_focus_view);
		mDrawCAFocusView = (CAFocusView) findViewById(R.id.draw_cafocus_view);

		setupFocusViews();

		
		mPostText = (TextView) findViewById(R.id.post_toast);
		mPostText.setText(R.string.postTouch);
		mPostText.setVisibility(View.INVISIBLE);

		mBlackout = (ImageView) findViewById(R.id.blackout);
		
		mStitchingProgress = (ProgressBar) findViewById(R.id.progress_bar_stitching);
		mStitchingMsgText = (TextView) findViewById(R.id.stitching_text);
		mPanoramaIndicator = (PanoramaIndicatorView) findViewById(R.id.panorama_indicator);

		mFaceTracker = (FaceTrackingView) findViewById(R.id.face_tracker);
		mFaceTracker.setVisibility(View.INVISIBLE);
		
		mAutotimerCountImg = (ImageView) findViewById(R.id.autotimer_count);
		
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "initViews() - Exit");
	}

	private void setupFocusViews()
	{
		if ( mCamSetting.isDynamicFocusSupported() )
		{
			mFocusView.setVisibility(View.GONE);

			// Each view is initialized at most once, but its focus area is reset on every call.
			if ( mDrawFocusView.isInitialized() == false )
			{
				mDrawFocusView.initFocusView();
			}

			mDrawFocusView.resetFocusArea();

			if ( mDrawCAFocusView.isInitialized() == false )
			{
				mDrawCAFocusView.initFocusView();
			}
			
			mDrawCAFocusView.resetFocusArea();

			// A focus value of 3 hides both drawn views, 0 keeps only the CA view, and any other
			// value keeps only the plain focus view.
			if ( mFocusValue == 3)
			{
				mDrawFocusView.setVisibility(View.GONE);
				mDrawCAFocusView.setVisibility(View.GONE);
			}
			else if ( mFocusValue == 0)
			{
				mDrawFocusView.setVisibility(View.GONE);
			}
			else
			{
				mDrawCAFocusView.setVisibility(View.GONE);
			}
				
			updateFocusIndicator();
		}
		else if ( mCamSetting.isAutoFocusSupported() )
		{
			mDrawFocusView.setVisibility(View.GONE);

			if ( mFocusValue == 3)
			{
				mFocusView.setVisibility(View.GONE);
			}
		}
		else
		{
			mDrawFocusView.setVisibility(View.GONE);
			mFocusView.setVisibility(View.GONE);
		}
	}
	
	private void initShutterView()
	{
		mGLSurfaceView = new GLSurfaceView(this);
		// Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil. Together with
		// the translucent format and top Z order, this lets the preview show through.
		mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		mRender = new CameraShutterRender(this);
		mRender.SetCallBackHandle( mHandler );
		mGLSurfaceView.setRenderer(mRender);
		mGLSurfaceView.setZOrderOnTop(true);
		mMain = (CameraContentView) findViewById(R.id.main);
		mMain.addView(mGLSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		mGLSurfaceView.setVisibility(View.INVISIBLE);
	}

	private void removeShutterView()
	{
		mMain = (CameraContentView) findViewById(R.id.main);
		if ( mMain != null && mGLSurfaceView != null )
			mMain.removeView(mGLSurfaceView);
	}

	private void startShutterAnim()
	{
		if ( !isPanoramaMode() && ! isMultishotMode() && mGLSurfaceView != null )
		{
			// The flag keeps a running animation from being restarted; stopShutterAnim clears it.
			if ( !bGLSurfaceViewPlaying )
			{
				mGLSurfaceView.setZOrderOnTop(true);
				mGLSurfaceView.setVisibility(View.VISIBLE);

				bGLSurfaceViewPlaying = true;
				mRender.SetRunning(true);
				mGLSurfaceView.requestRender();
				mGLSurfaceView.onResume();
				Log.d("MotoCamera", "startShutterAnim");
			}
		}
	}

	private void stopShutterAnim()
	{
		// Uses the same mode conditions as startShutterAnim, so in panorama or multishot mode
		// nothing is started and nothing is stopped.
		if ( !isPanoramaMode() && !isMultishotMode() )
		{
			Log.d("MotoCamera", "devuser stopShutterAnim");
			if ( mGLSurfaceView != null )
			{
				mGLSurfaceView.setVisibility(View.INVISIBLE);
				mGLSurfaceView.onPause();
				bGLSurfaceViewPlaying = false;
				Log.d("MotoCamera", "devuser openGL pause");
			}
		}
	}
	
	private void initializeSecondTime()
	{
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "initializeSecondTime() - Enter");

		initializeFocusTone();

		mOrientationListener.enable();

		boolean recordLocation = mCamSetting.isLocationOn();
		// The returned dialog is stored so the same reference is passed in on the next call.
		if ( !mCamSetting.isEulaShown() )
			mAlertDialog = mCamUtil.showEulaMessage(this, mAlertDialog, mLocUtil, mController, recordLocation);
		
		// mLocUtil stays null until initializeFirstTime has run, hence the null check.
		if ( recordLocation && mLocUtil != null )
			mLocUtil.startReceivingLocationUpdates(mHandler);

		installIntentFilter();

		initializeFocusTone();
		
		updateFocusIndicator();
		checkStorage();
		
		if (CameraGlobalType.cameraDebug)
			Log.d("MotoCamera", "initializeSecondTime() - Exit");
		
	}

	private void initializeFocusTone()
	{
		if ( CameraGlobalType.cameraDebug )
			Log.d("MotoCamera", "initializeFocusTone() - Enter");

		try
		{
			// The tone generator exists only when the shutter tone is on. Construction can throw,
			// and then the field falls back to null, so users must check it for null.
			mFocusToneGenerator = mCamSetting.getShutterToneOn() ? new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME) : null;
		}
		catch (RuntimeException e)
		{
			Log.e("MotoCamera", "initializeFocusTone() - failed to initialize tone");
			mFocusToneGenerator = null;
		}

		if ( CameraGlobalType.cameraDebug )
			Log.d("MotoCamera", "initializeFocusTone() - Exit");
	}

	private void resetZoom()
	{
		// Both fields are null-checked, so this can run before they are set.
		if ( mCamSetting != null )
			mCamSetting.setDefaultZoomValue();
		if ( mController != null )
			mController.updateZoom(-1);
	}

	private boolean isDocked()
	{
		boolean isDocked = false;
		try
		{
			// Only the exact value "RM_SM_DOCKED" counts as docked. A SecurityException leaves the
			// result false.
			String sysValue = SystemProperties.get("sys.SystemMode");
			if ( sysValue != null && sysValue.equals("RM_SM_DOCKED") )
				isDocked = true;
			else
				isDocked = false;
		}
		catch (SecurityException e)
		{
			Log.e("MotoCamera", "Not able to access sys.SystemMode" + e);
		}
		Log.d("MotoCamera", "isDocked: "+isDocked);
		return isDocked;
	}

}
