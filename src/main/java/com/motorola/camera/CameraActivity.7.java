package com.motorola.Camera;

import android.app.Activity;
import android.graphics.RectF;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CAFocusView;
import com.motorola.Camera.View.Control.OnScreenController;
import com.motorola.Camera.View.FocusView;
import java.io.IOException;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
      SensorEventListener { 
   private CommonCamSetting mCamSetting;
   private android.hardware.Camera mCameraDevice;
   public int mPicturesRemaining;
   private long mTime2Idle;
   /**
    * This is read once when the class loads and is false when the property is unset.
    */
   static final boolean mIsRotator = SystemProperties.getBoolean("ro.hw.rotator", false);
   private int mFocusValue = 0;
   private FocusView mDrawFocusView;      
   private CAFocusView mDrawCAFocusView;
   public OnScreenController mController = null;
   private int mStatus = 1;
   private boolean mIsFocusing = false;
   private boolean mIsFocused = false;
   private boolean mCaptureOnFocus = false;
   private boolean mIsFocusButtonPressed = false;
   private boolean mIsFocusFail = false;
   private boolean mCaptureOnFaceDetect = false;
   private boolean mCaptureOnShortPress = false;
   public boolean mPreviewing;  
   private int mFocusState = 0;
   private Handler mHandler = new MainHandler();
   private ImageView mBlackout = null;
   private LinearLayout mPostPicturePanel = null;
   private TextView mPostText;
   private boolean focusViewSelected = false;
   private int mPanoramaMaxShot = 0;
   private int mPanoramaShotTaken = 0;
   private long firstDownTime = 0;
   private long secondDownTime = 0;
   private Thread mStoreThread;
   private boolean useHpDefaultFocusConfiguration = true;
   private MotoCAFInfoCallback mFocusInfoCallback = new MotoCAFInfoCallback();   
   
   /**
    * This clears the blackout image, reports RESULT_CANCELED and finishes. It always returns true.
    */
   private boolean cancelPhoto() {
      mBlackout.setImageBitmap(null);
      mBlackout.setVisibility(View.INVISIBLE);
      setResult(RESULT_CANCELED);
      finish();  
      return true;
   }

   /**
    * While finishing, no key-up is handled. Otherwise every key-up restarts both timeouts and
    * keeps the screen on.
    */
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      if (isFinishing()) {
         return false;
      }
      CameraGlobalTools.resetScreenTimeout(mHandler);
      CameraGlobalTools.resetCameraTimeout(mHandler);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
      if (CameraGlobalType.cameraDebug) {
         Log.d("MotoCamera", "Camera:onKeyUp: + keyCode " + keyCode);
      }
      if (mCameraDevice != null) {
         switch (keyCode) {
         case KeyEvent.KEYCODE_DPAD_CENTER:
         case KeyEvent.KEYCODE_FOCUS:
            // Releasing the center or focus key does nothing when mFocusValue is 0.
            if (mFocusValue != 0) {
               onScreenCaptureUp();    
            }
            break;
         case KeyEvent.KEYCODE_VOLUME_DOWN:
         case KeyEvent.KEYCODE_VOLUME_UP:
            if (CameraGlobalType.smoothZoomSupported) {
               // Smooth zoom is only stopped in status 1 while previewing.
               if (mStatus != 1 || !mPreviewing) {
                  break;
               }
               mCameraDevice.stopSmoothZoom();
            }
            break;
         }
      }
      return super.onKeyUp(keyCode, event);
   }
   
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (CameraGlobalType.cameraDebug) { 
         Log.d("MotoCamera", "onKeyDown() - Enter keyCode " + keyCode + " isFinshing(): " +
            isFinishing() + " mstatus: " + mStatus);
      }
      if (isFinishing()) {
         return false;
      }
      CameraGlobalTools.resetScreenTimeout(mHandler);
      CameraGlobalTools.resetCameraTimeout(mHandler);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
      if (mCameraDevice == null) {
         return super.onKeyDown(keyCode, event);
      }
      // Any key is held back until mStoreThread has finished, so a key never acts while it is
      // still running. An interrupt is only printed, and key handling then goes on.
      if (mStoreThread != null) {
         if (mStoreThread.isAlive()) {
            try {
               mStoreThread.join();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }  
      switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
         {
            // Auto-repeat is swallowed so that holding Back acts only once.
            if (event.getRepeatCount() > 0) {
               return true;
            }
            if (CameraGlobalType.OPENGL_ON
               && mCamSetting.getShutterAnimation()) {
               stopShutterAnim();
            }
            if (mStatus == 2) {
               return true;
            }           
            if (mController.isPopupDialogOpen()) {
               mController.closePopupDialog(true, true);
               mController.setDialogStatus(0);
               return true;
            } 
            // Integer.parseInt throws NumberFormatException if the review time is not a decimal
            // integer. Removing message 2 before sending it again leaves exactly one pending.
            if ((mStatus == 3)
               && (!mCamSetting.isInServiceMode())
               && Integer.parseInt(mCamSetting.getReviewTime()) != 0) {
               if (mPostPicturePanel != null) {
                  mPostPicturePanel.setVisibility(View.GONE);
               }
               mHandler.removeMessages(2);
               mHandler.sendEmptyMessage(2);
               return true;
            }            
            if (mController.isAdjusting()) {
               mController.hideStatusSet(false);              
               if (mCamSetting.isInServiceMode()) {
                  mController.newHideRemainText(false, true);
               } else {
                  mController.newShowRemainText(false);
               } 
               updateFocusIndicator();
               return true;
            }
            // The preview display is detached before stopPreview, and an IOException from
            // detaching is ignored. If no branch returns, the key falls through to
            // super.onKeyDown.
            if (mStatus == 1) {
               clearFocus();                 
               if (mCameraDevice != null) {
                  try {
                     mCameraDevice.setPreviewDisplay(null);
                  } catch (IOException e) {
                     // do nothing
                  }
                  mCameraDevice.stopPreview();
                  mPreviewing = false;
                  finish();
                  return true;
               }
            }
         }
         break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
         if (event.getRepeatCount() == 0 && mStatus == 1) {
            if (mPicturesRemaining < 1) {
               showStorageToast();
               return true;
            }
            // ignore the key shortly after returning to idle
            if (SystemClock.uptimeMillis() < mTime2Idle + 1000L) {
               return true;
            }
            mController.hideControllerPanel(true);
            checkAndSnap(keyCode);
         }
         return true;
      case KeyEvent.KEYCODE_VOLUME_UP:
         if (mCamSetting.getCurrentCameraMode() == 5 && mStatus == 7) {
            return true;
         }
         if (isPanoramaMode()) {
            return true;
         } else {
            // On a rotator device the volume keys zoom in the opposite direction.
            if (mIsRotator) {
                changeZoom(false);
                mController.updateZoom(0);
            } else {
                changeZoom(true);
                mController.updateZoom(1);
            }
            return true;
         }
      case KeyEvent.KEYCODE_VOLUME_DOWN:
         if (mCamSetting.getCurrentCameraMode() == 5 && mStatus == 7) {
            return true;
         }
         if (isPanoramaMode()) {
            return true;
         } else {
            if (mIsRotator) {
                changeZoom(true);
                mController.updateZoom(1);
            } else {
                changeZoom(false);
                mController.updateZoom(0);
            }          
            return true;
         }
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
         return super.onKeyDown(keyCode, event);
      case KeyEvent.KEYCODE_CAMERA:
         if (mCamSetting.getCurrentCameraMode() == 5 && mStatus == 7) {
            return true;
         }
         if (event.getRepeatCount() > 0) {
            return true;
         }
         onScreenCaptureDown();
         return true;
      case KeyEvent.KEYCODE_FOCUS:
         if (CameraGlobalType.cameraDebug) {
            Log.d("MotoCamera", "onKeyDown() - keycode_focus event.getRepeatCount() "
               + event.getRepeatCount());
         }         
         if (event.getRepeatCount() > 0) {
            return true;
         }
         if (CameraGlobalType.cameraDebug) {
            Log.d("MotoCamera", "onKeyDown() - keycode_focus mstatus = " + mStatus);
         }
         if (mStatus != 2) {
            mController.hideControllerPanel(true);
         }                  
         // With mFocusValue 0 and focus already reached, the focus key captures straight away
         // instead of focusing again.
         if (mFocusValue == 0 && mIsFocused == true) {
           onScreenCaptureDown();           
         } else {
           onScreenCaptureFocus();           
         }
         return true;     
      case KeyEvent.KEYCODE_MENU:
         if (mCamSetting.getCurrentCameraMode() == 5 && mStatus == 7) {
            return true;
         }
         if (mStatus == 1) {
            mController.setMenuPress();
         }         
         if (event.isLongPress()) {
            return true;
         }
         return super.onKeyDown(keyCode, event);
      // Every key not listed above is consumed here and never reaches the superclass. Only Back
      // can fall through to the super call below.
      default:
         return true; 
      }
      return super.onKeyDown(keyCode, event);
   }   
   
   public void onScreenCaptureUp() {
      // Nothing is released here if the capture came from face detection or a short press, or if
      // the status is not 1.
      if (mStatus == 1 && !mCaptureOnFaceDetect && !mCaptureOnShortPress) {
         if (CameraGlobalType.cameraDebug) {
            Log.d("MotoCamera", "----Camera:onKeyUp: clearFocus----");
         }
         clearFocus();
         updateFocusIndicator();
         if (!mIsFocused && !mCamSetting.isInServiceMode()) {
            mController.newShowRemainText(false);
         }
         if (!mCaptureOnFocus) {
            mController.showCameraCaptureControl(true);
         }
      }
   }
   
   public void onScreenCaptureDown() {
      if (mStatus == 1) {
         if (mCamSetting.getCurrentCameraMode() == 5 && mStatus == 7) {
            return;
         }
         // Multishot needs at least 6 free pictures, so with 5 remaining only the storage toast is
         // shown.
         if (mPicturesRemaining < 1 || (isMultishotMode() && mPicturesRemaining < 6)) {
            if (CameraGlobalType.cameraDebug) {
               Log.d("MotoCamera", "onSnap() - SD Card Full");
            }
            showStorageToast();
            if (isPanoramaMode()) {
               mController.setCaptureClusterCameraMode(0);
            }
         } else {
             // A capture that comes while the focus button is held is marked as a short press.
             // This makes onScreenCaptureUp leave the focus state alone.
             if (mIsFocusButtonPressed) {
                mCaptureOnShortPress = true;
             }
            mController.hideControllerPanel(true);
            // Both branches snap with KEYCODE_CAMERA. Only mode 3 also sets mCaptureOnFaceDetect,
            // which later suppresses the focus clearing on key up.
            if (mCamSetting.getCurrentCameraMode() == 3) {
               mCaptureOnFaceDetect = true;
               checkAndSnap(KeyEvent.KEYCODE_CAMERA);
            } else {
               if (CameraGlobalType.cameraDebug) {
                  Log.d("MotoCamera", "onKeyDown() - calling checkAndSnap()");
               }
               checkAndSnap(KeyEvent.KEYCODE_CAMERA);
            }
         }
      } else if (mStatus == 3 && Integer.parseInt(mCamSetting.getReviewTime()) != 0) {
         if (mPostPicturePanel != null) {
            mPostPicturePanel.setVisibility(View.GONE);
         }                     
         mHandler.removeMessages(2);
         mHandler.sendEmptyMessage(2);
      } else if (isPanoramaMode() && mStatus == 2
         && mPanoramaShotTaken < mPanoramaMaxShot) {
            // The pending message 44 is removed before stopping, so it cannot fire after the
            // panorama capture has ended.
            mHandler.removeMessages(44);
            stopPanoramaCapture();
      }
   }
   
   public void onScreenCaptureFocus() {
      if (mStatus == 1 && !mIsFocusing) {
         if (mPicturesRemaining < 1) {
            showStorageToast();
         } else if (mFocusValue == 0) {
            mIsFocusButtonPressed = true;           
         } else {
            if (!isPanoramaMode() && !isMultishotMode()) {
               if (!mCamSetting.isAutoFocusSupported()) {
                  if (CameraGlobalType.cameraDebug) {                  
                     Log.d("MotoCamera",
                     "onScreenCaptureFocus() - auto Focus not supported on this device");
                  }
               } else {
                  mIsFocusButtonPressed = true;
                  // mCaptureOnFocus is kept only in mode 3.
                  if (mCamSetting.getCurrentCameraMode() != 3) {
                     mCaptureOnFocus = false;
                  }
                  // The pressed flag is set even when not previewing, but autoFocus runs only
                  // during preview.
                  if (mPreviewing) { 
                     if (CameraGlobalType.cameraDebug) {
                        Log.d("MotoCamera", "onScreenCaptureFocus() - start autoFocus()");
                     }
                     autoFocus();
                  }
               }
            } else {
               if (CameraGlobalType.cameraDebug) {
                  Log.d("MotoCamera",
                  "onScreenCaptureFocus() - auto focus not supported in panoramic or multishot mode");
               }
            }
         }
      } else if (mStatus == 3 && Integer.parseInt(mCamSetting.getReviewTime()) != 0) {
         if (mPostPicturePanel != null) {
            mPostPicturePanel.setVisibility(View.GONE);
         }                    
         mHandler.removeMessages(2);
         mHandler.sendEmptyMessage(2);
      }    
   }

   public boolean onTouchEvent(MotionEvent event) {
      if(CameraGlobalType.cameraDebug) {
         Log.d("MotoCamera", "Camera:onTouchEvent:touch event"); 
      }
      CameraGlobalTools.resetScreenTimeout(mHandler);
      CameraGlobalTools.resetCameraTimeout(mHandler);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      int action = event.getAction();
      // This check runs before the camera null check, so mode 5 in status 7 swallows touches even
      // without a camera.
      if (mCamSetting.getCurrentCameraMode() == 5 && mStatus == 7) {
         return true;
      }
      if (mCameraDevice == null) {
         return super.onTouchEvent(event);
      }
      if (mCamSetting.isDynamicFocusSupported() && mStatus == 1 &&
         ((mDrawFocusView.getVisibility() == View.VISIBLE) || (mDrawCAFocusView.getVisibility() == View.VISIBLE))) {
         RectF viewrect;
         float x = event.getX();
         float y = event.getY();
         // The hit test uses mDrawFocusView's area when mFocusValue is 1, or when it is 0 and
         // mFocusState is 1. Otherwise it uses mDrawCAFocusView's area. The same rule is repeated
         // for ACTION_DOWN and ACTION_MOVE below, and all three must stay in step.
         if(mFocusValue == 1 ||
               ((mFocusValue == 0) && (mFocusState == 1))) {
            viewrect = mDrawFocusView.getFocusArea();
         } else {
            viewrect = mDrawCAFocusView.getFocusArea();
         }
         // Taps only count toward a double tap inside the focus area and while the focus button is
         // not held.
         if (viewrect.contains(x, y) && !mIsFocusButtonPressed) {
            if (action == MotionEvent.ACTION_DOWN) {
               // The last two ACTION_DOWN times inside the focus area are kept as a sliding pair.
               // For downs at 100, 600 and 1400 ms the pair goes (100, 0), then (100, 600), then
               // (600, 1400).
               if (firstDownTime == 0) {
                  firstDownTime = SystemClock.elapsedRealtime();
               }
               else if (secondDownTime == 0) {
                  secondDownTime = SystemClock.elapsedRealtime();
               }else {
                  firstDownTime = secondDownTime;
                  secondDownTime = SystemClock.elapsedRealtime();
               }
               if(CameraGlobalType.cameraDebug) {
                  Log.d("MotoCamera", "---checking double tapping 1 ----"
                     + ", firstDownTime = " + firstDownTime + " secondDownTime = "
                     + secondDownTime
                     + " 2 down duration = " + (secondDownTime - firstDownTime));
               } 
            }
            // A double tap needs two downs less than 900 ms apart, and the second up less than 900
            // ms after the second down. Neither time is cleared after a reset, so the next down
            // shifts the pair as usual.
            if ((action == MotionEvent.ACTION_UP) && (firstDownTime != 0)
               && (secondDownTime != 0)
               && (secondDownTime - firstDownTime) < 900L ) {
               long secondUpTime = SystemClock.elapsedRealtime();
               if(CameraGlobalType.cameraDebug) {
                  Log.d("MotoCamera", "---checking double tapping 2----"
                     + ", secondDownTime = " + secondDownTime + " secondUpTime = "
                     + secondUpTime
                     + " 1 down 1 up duration = " + (secondUpTime - secondDownTime));
               }
               // double tap on the focus area resets it
               if (secondUpTime - secondDownTime < 900L) {
                  mDrawFocusView.resetFocusArea();
                  mDrawCAFocusView.resetFocusArea();
                  focusViewSelected = false;
                  if (CameraGlobalType.cameraDebug) {
                     Log.d("MotoCamera", "in updateFocusIndicator, mIsFocused = " + mIsFocused
                     + " focusViewSelected = " + focusViewSelected);
                  }
                  mDrawFocusView.updateFocusArea(mIsFocused ,focusViewSelected ,mIsFocusFail);
                  if (mIsFocusing) {
                     clearFocus();
                  }
                  if(mCamSetting.isContinuousFocusSupported() &&
                        mCamSetting.isContinuousFocusEnabled()) {
                     autoFocus();
                  }
                  if (CameraGlobalType.cameraDebug) {
                     Log.d("MotoCamera", "in updateFocusIndicator, mIsFocused = " + mIsFocused
                     + " focusViewSelected = " + focusViewSelected);
                  }
                  useHpDefaultFocusConfiguration = true;
                  return true;
               }
            }
         } 
      }     
      // Tapping while the post text is shown, outside service mode and not previewing, cancels the
      // pending message 2 instead of letting it fire.
      if ((action == MotionEvent.ACTION_DOWN)) {
          if (mPostText.getVisibility() == View.VISIBLE && !mCamSetting.isInServiceMode()
                  && !mPreviewing) {
              mHandler.removeMessages(2);
              // The post-picture panel is built on the first such tap. Later taps only reattach
              // its click listeners.
              if (mPostPicturePanel == null) {
                  initPostPanel();
              } else {
                  setPostOptionsOnClickListener();
              }
              // This only ever makes the panel visible. A tap while it is already shown is
              // consumed without change.
              if (mPostPicturePanel.getVisibility() != View.VISIBLE) {
                  mPostPicturePanel.setVisibility(View.VISIBLE);
                  mPostText.setVisibility(View.INVISIBLE);
              }
              return true;
          } else if (mStatus == 1 && !mIsFocusButtonPressed &&
          		!mCaptureOnFocus && (mController != null)) {          	  
             if (mCamSetting.isDynamicFocusSupported() && ((mDrawFocusView.getVisibility() == View.VISIBLE)
                || (mDrawCAFocusView.getVisibility() == View.VISIBLE))) {
                RectF viewrect;
                float x = event.getX();
                float y = event.getY();
                if(mFocusValue == 1
                      || ((mFocusValue == 0)
                            && (mFocusState == 1))) {
                   viewrect = mDrawFocusView.getFocusArea();
                } else {
                   viewrect = mDrawCAFocusView.getFocusArea();
                }
                // A down inside the focus area selects it so that a later ACTION_MOVE can drag it.
                // A down outside only toggles the media controls.
                if(viewrect.contains(x, y)) {
                   if (mController.getVisibility() == View.VISIBLE) {
                      mController.rightSetFadeOut();
                   }      
                   focusViewSelected = true;
                   if (CameraGlobalType.cameraDebug) {
                      Log.d("MotoCamera", "in updateFocusIndicator, mIsFocused = "
                      + mIsFocused
                      + " focusViewSelected = " + focusViewSelected);
                   }
                   mDrawFocusView.updateFocusArea(mIsFocused, focusViewSelected, mIsFocusFail);
                   mDrawCAFocusView.updateFocusArea(mIsFocused, focusViewSelected, mIsFocusFail);
                } else {
                   mController.toggleMediaControlsVisibility(); 
                }
             } else {                
                mController.toggleMediaControlsVisibility(); 
             } 
             return true;            
          } else if (mStatus == 1){
             return true;
         }
      }
      if (mCamSetting.isDynamicFocusSupported() &&
         ((mDrawFocusView.getVisibility() == View.VISIBLE)
            || (mDrawCAFocusView.getVisibility() == View.VISIBLE))){
         RectF viewrect;
         float x = event.getX();
         float y = event.getY();
         if(mFocusValue == 1 ||
               ((mFocusValue == 0) && (mFocusState == 1))) {
            viewrect = mDrawFocusView.getFocusArea();
         } else {
            viewrect = mDrawCAFocusView.getFocusArea();
         }
         if((action == MotionEvent.ACTION_MOVE) && focusViewSelected &&
            !mIsFocusButtonPressed) {
            if (mController.getVisibility() == View.VISIBLE) {
               mController.rightSetFadeOut();
            }     
            if(CameraGlobalType.cameraDebug) {
               Log.d("MotoCamera", "-----0-----x = " + x
               + " y = " + y + " FocusView.FOCUS_VIEW_WIDTH = "
               + mCamSetting.getFocusViewWidth() +
               " FocusView.FOCUS_VIEW_HEIGHT = " +
               mCamSetting.getFocusViewHeight() );
            }
            // center the focus area on the touch point
            viewrect.left = x - (mCamSetting.getFocusViewWidth()/2.0f );
            // Worked example: width 100, height 80 and a touch at (300, 200) give left 250, top
            // 160, right 350, bottom 240.
            viewrect.top = y - (mCamSetting.getFocusViewHeight()/2.0f );
            viewrect.right = viewrect.left + mCamSetting.getFocusViewWidth();
            viewrect.bottom = viewrect.top + mCamSetting.getFocusViewHeight();
            if(CameraGlobalType.cameraDebug) {
               Log.d("MotoCamera", "-----1-----focusRect.left = " + viewrect.left +
               " focusRect.top = " + viewrect.top + " focusRect.right = " + viewrect.right +
               " focusRect.bottom = " + viewrect.bottom );
            }
            mDrawFocusView.setFocusArea(viewrect);
            mDrawCAFocusView.setFocusArea(viewrect);
            // The continuous AF callback is detached while dragging. It is only reattached on
            // ACTION_UP inside the area, when continuous focus is both supported and enabled.
            mCameraDevice.setContAfCallback(null);
            focusViewSelected = true;
            mIsFocused = false;
            if (mIsFocusing) {
               clearFocus();
            }
            mDrawFocusView.updateFocusArea(mIsFocused ,focusViewSelected ,mIsFocusFail);
            mDrawCAFocusView.updateFocusArea(mIsFocused ,focusViewSelected, mIsFocusFail);
            // A drag turns this flag off. Only a double tap on the focus area turns it back on.
            useHpDefaultFocusConfiguration = false;
            mController.showCameraCaptureControl(true);                      
            mController.updateController();
            mController.rightSetFadeOut();
            return true;
         } else if(action == MotionEvent.ACTION_UP) {
            // Any ACTION_UP ends the drag selection, whether or not it lands inside the area.
            focusViewSelected = false;
            // Releasing inside the area drops both the focused and the failed state before drawing
            // and refocusing.
            if ((viewrect.contains(x , y))) {
               if (mIsFocusing) {
                  clearFocus();
               }
               mIsFocused = false;
               mIsFocusFail = false;
               mDrawFocusView.updateFocusArea(mIsFocused, focusViewSelected , mIsFocusFail);
               mDrawCAFocusView.updateFocusArea(mIsFocused , focusViewSelected , mIsFocusFail);
               if(mCamSetting.isContinuousFocusSupported() &&
                     mCamSetting.isContinuousFocusEnabled()) {
                  mCameraDevice.setContAfCallback(mFocusInfoCallback);
                  autoFocus();
               }
            } else {
               mDrawFocusView.updateFocusArea(mIsFocused, focusViewSelected , mIsFocusFail);
               mDrawCAFocusView.updateFocusArea(mIsFocused, focusViewSelected , mIsFocusFail);
            }
            if(CameraGlobalType.cameraDebug) {
               Log.d("MotoCamera", "updateFocusIndicator ACTION_UP, mIsFocused = "
               + mIsFocused + " focusViewSelected = " + focusViewSelected);
            }
         }
      }
      return super.onTouchEvent(event);
   }	
}
