/*
 * Chooses among standard, slow-motion and ultra HD video shot types. The supported list is one of
 * four fixed lists, picked by the mSlowMo and mUltraHd flags and recorded per camera id. The ultra
 * HD flag is set on the first read after the camera changes, by comparing the maximum video size
 * with full HD; enableSlowMotion sets the other flag. Allowed values depend on the capture intent.
 * The labels and summaries are rebuilt on each query from the size override, the camcorder profile
 * and the slow-motion rates.
 */
package com.motorola.camera.settings;

import android.content.res.Resources;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.util.SparseArray;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.ShotType;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.ShallowPersistBehavior;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoModeSetting extends Setting<ShotType> {
  /**
   * Threshold only: ultra HD is offered when the maximum video size's getSize is strictly greater
   * than this value.
   */
  private static final float FULL_HD_SIZE = new PreviewSize(1920, 1080).getSize();

  private boolean mSlowMo;
  private boolean mUltraHd;
  /**
   * -1 means no camera has been read yet, so the first read always counts as a camera change, and
   * getVideoCamcorderProfile falls back to the back camera.
   */
  private int mCurrentCameraId = -1;
  /**
   * Maps each camera id to the supported list last set for it; isSupportedByEitherCamera scans
   * these entries.
   */
  private SparseArray<List<ShotType>> mCachedSupportedValues = new SparseArray<List<ShotType>>(2);

  protected static final List<ShotType> sSupportedStdList;
  protected static final List<ShotType> sSupportedStdSloList;
  protected static final List<ShotType> sSupportedStdSloUhdList;
  protected static final List<ShotType> sSupportedStdUhdList;
  protected static final List<ShotType> sAllowedList;

  static {
    // Standard
    List<ShotType> list = new ArrayList<ShotType>();
    list.add(ShotType.VIDEO);
    sSupportedStdList = Collections.unmodifiableList(list);

    // Standard + Slow Mo
    list = new ArrayList<ShotType>(sSupportedStdList);
    list.add(ShotType.VIDEO_SLOW_MOTION);
    sSupportedStdSloList = Collections.unmodifiableList(list);

    // Standard + Slow Mo + 4k
    list = new ArrayList<ShotType>(sSupportedStdSloList);
    list.add(ShotType.VIDEO_ULTRA_HD);
    sSupportedStdSloUhdList = Collections.unmodifiableList(list);

    // Standard + 4k
    list = new ArrayList<ShotType>();
    list.add(ShotType.VIDEO);
    list.add(ShotType.VIDEO_ULTRA_HD);
    sSupportedStdUhdList = Collections.unmodifiableList(list);

    // All
    list = new ArrayList<ShotType>();
    list.add(ShotType.VIDEO);
    list.add(ShotType.VIDEO_SLOW_MOTION);
    list.add(ShotType.VIDEO_ULTRA_HD);
    sAllowedList = Collections.unmodifiableList(list);
  }

  public VideoModeSetting() {
    super(AppSettings.SETTING.VIDEO_MODE);

    setCameraBehavior(new CameraParamBehavior() {
      @Override
      protected void performRead(android.hardware.Camera.Parameters params, int cameraId) {
        CaptureIntentSetting captureIntentSetting =
            CameraApp.getInstance().getSettings().getCaptureIntentSetting();

        // Cache UHD
        if (mCurrentCameraId != cameraId) {
          // Must be updated before enableUltraHd, which stores the supported list under
          // mCurrentCameraId rather than under its argument.
          mCurrentCameraId = cameraId;

          PreviewSize maxSize = CameraApp.getInstance().getSettings()
              .getVideoSizeSetting().getMaxVideoSize();

          // A maximum size equal to full HD does not enable ultra HD, because the comparison is
          // strict.
          enableUltraHd(cameraId, maxSize.getSize() > FULL_HD_SIZE);
        }

        // In image service mode, or when low-quality video is requested, only standard video is
        // allowed; otherwise all three types are allowed.
        if (captureIntentSetting.isImageServiceMode()
            || captureIntentSetting.hasLowQualityVideo()) {
          setAllowedValues(sSupportedStdList);
        } else {
          setAllowedValues(sAllowedList);
        }
      }
    });

    // Set the defaults
    setSettingDialogTitle(R.string.setting_video_dialog_title);
    setDefaultIcon(Sprites.IC_STANDARD_VIDEO);
    // Only the allowed list is set here; the supported list is first set during a camera read
    // through enableUltraHd.
    setAllowedValues(sAllowedList);

    addValueToResourceEntry(ShotType.VIDEO, R.string.setting_hd);
    addValueToResourceEntry(ShotType.VIDEO_SLOW_MOTION, R.string.setting_slow_motion);
    addValueToResourceEntry(ShotType.VIDEO_ULTRA_HD, R.string.setting_ultra_hd);

    addValueToIconEntry(ShotType.VIDEO, Sprites.IC_STANDARD_VIDEO);
    addValueToIconEntry(ShotType.VIDEO_SLOW_MOTION, Sprites.IC_SLOW_MOTION);
    addValueToIconEntry(ShotType.VIDEO_ULTRA_HD, Sprites.IC_4K_VIDEO);

    setPersistBehavior(new ShallowPersistBehavior<ShotType>());
  }

  @Override
  public ShotType getDefaultValue() {
    return ShotType.VIDEO;
  }

  @Override
  public List<ShotType> getAllowedValues() {
    List<ShotType> supported = getSupportedValues();
    // With no supported values yet, the VIDEO label is left unchanged.
    if(supported.size() < 1) {
      return super.getAllowedValues();
    }

    // Set the menu resource id for the standard video quality
    VideoSizeOverrideSetting override = CameraApp.getInstance().getSettings().getVideoSizeOverrideSetting();
    CamcorderProfile profile = getVideoCamcorderProfile();
    int height = profile.videoFrameHeight;

    // An override size takes precedence over the camcorder profile
    PreviewSize size = override.getValue();
    // An empty PreviewSize means no override is set; any other value's height replaces the profile
    // height.
    if(!size.equals(new PreviewSize())){
      height = size.height;
    }
    int res = R.string.setting_standard;
    // The thresholds are checked in rising order, so the last match wins: height 480 stays
    // standard, 1080 gives full HD, and 1440 or more gives ultra HD.
    if(height >= 720) {
      res = R.string.setting_hd;
    }
    if(height >= 1080) {
      res = R.string.setting_full_hd;
    }
    if(height >= 1440) {
      res = R.string.setting_ultra_hd;
    }
    // The VIDEO label is rewritten on every call, so it follows the current override and camera.
    addValueToResourceEntry(ShotType.VIDEO, res);

    return super.getAllowedValues();
  }

  @Override
  public List<String> getAllowedSupportedSummaryStrings() {
    AppSettings settings = CameraApp.getInstance().getSettings();
    VideoSizeOverrideSetting override = settings.getVideoSizeOverrideSetting();
    SlowMotionSetting rate = settings.getSlowMotionSetting();

    Resources res = CameraApp.getInstance().getResources();
    String str = res.getString(R.string.video_p);

    PreviewSize size =  override.getValue();
    if(size.equals(new PreviewSize())) {
      CamcorderProfile profile = getVideoCamcorderProfile();
      addValueToSummaryEntry(ShotType.VIDEO,
          String.format(str, profile.videoFrameHeight));
    } else {
      addValueToSummaryEntry(ShotType.VIDEO,
          String.format(str, size.height));
    }

    List<String> allowRates = rate.getAllowedSupportedValues();
    String smOvr = settings.getSlowMotionOvrSetting().getValue();
    // When the slow-motion override rate is not allowed, the fastest allowed numeric rate is used
    // instead.
    if(!allowRates.contains(smOvr)) {
      // Grab largest
      if(allowRates.contains("off")) {
        // "off" is removed from the returned list before sorting, because Integer.valueOf cannot
        // parse it.
        allowRates.remove("off");
      }

      Collections.sort(allowRates, new Comparator<String>(){
        @Override
        public int compare(String lhs, String rhs) {
          int l = Integer.valueOf(lhs);
          int r = Integer.valueOf(rhs);

          // Sorts in descending order, so rates 120 and 240 become [240, 120] and index 0 is the
          // fastest.
          return l < r ? 1 : -1;
        }
      });

      if(allowRates.size() > 0) {
        smOvr = allowRates.get(0);
      }
    }
    PreviewSize slomoSize = settings.getSlowMotionSetting().getVideoSize(smOvr);

    addValueToSummaryEntry(ShotType.VIDEO_SLOW_MOTION,
        String.format(str, slomoSize.height));

    PreviewSize uhdSize = settings.getVideoSizeSetting().getMaxVideoSize();

    addValueToSummaryEntry(ShotType.VIDEO_ULTRA_HD,
        String.format(str, uhdSize.height));

    return super.getAllowedSupportedSummaryStrings();
  }

  @Override
  public boolean isSupportedByEitherCamera() {
    boolean supported = false;
    // True if any camera's cached list holds more than standard video; a camera that has never
    // been read has no entry.
    for (int i = 0; i < mCachedSupportedValues.size(); i++) {
      List<ShotType> values = mCachedSupportedValues.valueAt(i);
      supported |= values != null && values.size() > 1;
    }
    return supported;
  }

  private List<ShotType> getSupportedList() {
    // Both flags give the three-type list, one flag adds its type to standard, and neither flag
    // gives standard only.
    if(mUltraHd && mSlowMo) {
      return sSupportedStdSloUhdList;
    }
    if(mUltraHd) {
      return sSupportedStdUhdList;
    }
    if(mSlowMo) {
      return sSupportedStdSloList;
    }

    return sSupportedStdList;
  }

  private void setDefaultIfNotSupported() {
    // Falls back to standard video when the current value has left the supported list, for example
    // ultra HD on a camera without it.
    if(!getSupportedList().contains(getValue())){
      setValue(getDefaultValue());
    }
  }

  protected void enableSlowMotion(int cameraId, boolean enable) {
    mSlowMo = enable;
    List<ShotType> supported = getSupportedList();
    setSupportedValues(supported);
    mCachedSupportedValues.put(mCurrentCameraId, supported);

    // Only disabling a type can push the current value out of the list, so the check runs only
    // then.
    if (!enable) {
      setDefaultIfNotSupported();
    }
  }

  protected void enableUltraHd(int cameraId, boolean enable) {
    mUltraHd = enable;
    List<ShotType> supported = getSupportedList();
    setSupportedValues(supported);
    mCachedSupportedValues.put(mCurrentCameraId, supported);

    if (!enable) {
      setDefaultIfNotSupported();
    }
  }

  private CamcorderProfile getVideoCamcorderProfile() {
    int cameraId = mCurrentCameraId > -1 ? mCurrentCameraId :
        CameraApp.getInstance().getBackCameraId();

    // A camera with a 2160p profile reports the 1080p profile for standard video, so its label and
    // summary show 1080 rather than 2160; other cameras use the highest-quality profile.
    if (CamcorderProfile.hasProfile(cameraId,
        CamcorderProfile.QUALITY_2160P)) {
      return CamcorderProfile.get(cameraId,
          CamcorderProfile.QUALITY_1080P);
    } else {
      return CamcorderProfile.get(cameraId,
          CamcorderProfile.QUALITY_HIGH);
    }
  }
}
