/*
 * Builds the camera settings panel into a parent view. It sets each row's starting state from the
 * shared camera setting object and the stored preferences. On user input it updates that object,
 * writes the common preferences and reports each change through the callback as a setting id plus
 * an integer. Row containers toggle on finger lift through a touch listener with per-row time
 * gates. Checkboxes and buttons go through a click listener that reads the state the widget
 * already toggled. Video resolution and storage location open single-choice dialogs, and the
 * chosen index is echoed into that row's summary text.
 */
package com.motorola.Camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.Camera.CamSetting.CommonCamSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the inflated view references, per-row debounce timestamps and cached resolution lists. The
 * constructor assigns every field the listeners read.
 */
public class DialogSettingsView {
	
	//---------------------------------------
	//Defines and typedefs
	
	private static final String KEY_FACE_TRACKING = "Face Detection";
	/**
	 * Preference key for the shutter animation flag, written by both the touch path and the click
	 * path.
	 */
	private static final String KEY_SHUTTER_ANIMATION = "Shutter Animation";
    /**
     * Stands for the off value 0. The click path adds 1 to it for on, so both paths report 0 and
     * 1.
     */
    private static final int DEFAULT_SELECT = 0;
	
	/**
	 * Log tag for this class's verbose messages.
	 */
	String TAG = "DialogSettingsView";
	
	//---------------------------------------
	//Class variables
	long mPicResOldTouchTime;
	/**
	 * Each row has a New/Old pair. New takes the current event time and Old keeps the time of the
	 * last accepted toggle. A toggle that comes sooner than the row's gate after the previous
	 * accepted one is dropped. All start at 0, so the first touch is always accepted.
	 */
	long mPicResNewTouchTime;
	long mVidResOldTouchTime;
	long mVidResNewTouchTime;
	long mFaceDetectOldTouchTime;
	long mFaceDetectNewTouchTime;
	long mGeoTagOldTouchTime;
	long mGeoTagNewTouchTime;
	long mShutterToneOldTouchTime;
	long mShutterToneNewTouchTime;
	long mShutterAnimOldTouchTime;
	long mShutterAnimNewTouchTime;
	/**
	 * This pair is used only by the checkbox click path and holds System.currentTimeMillis values.
	 * The touch path uses MotionEvent times instead, so the two are never compared with each
	 * other.
	 */
	long mPicResCheckBoxOldTouchTime;
	long mPicResCheckBoxNewTouchTime;
	/**
	 * Gate in milliseconds for the plain toggle rows. For example, a face detection lift 80 ms
	 * after the last accepted one gives 80 < 100 and is ignored.
	 */
	final int TOUCH_TIME = 100;
	/**
	 * Longer gate for the picture resolution row. Lifts 500 ms apart give 500 < 1000, so the
	 * second one is dropped even though the other rows would accept it.
	 */
	final int PICRES_TOUCH_TIME = 1000;
	
	ViewGroup mSettingsView;
		
	/**
	 * Receives every change as notifySettingsClicked(setting id, value).
	 */
	DialogCallbackInterface mCallback;
	/**
	 * Process-wide setting object fetched in the constructor. The listeners read camera side,
	 * mode, app mode and location status from it.
	 */
	private CommonCamSetting mCamSetting;
	
	/**
	 * Container returned by getView, found inside the inflated layout.
	 */
	RelativeLayout mSettingsViewContainer;
	/**
	 * Row containers. All seven get the touch listener, so a tap anywhere on a row counts, not
	 * only on its checkbox or button.
	 */
	RelativeLayout mPicResContainer;
	RelativeLayout mVidResContainer;
	RelativeLayout mStorageSelectContainer;
	RelativeLayout mFaceDetectContainer;
	RelativeLayout mGeoTagContainer;
	RelativeLayout mShutterToneContainer;
	RelativeLayout mShutterAnimContainer;

	/**
	 * Context used for inflation, dialogs, strings, preferences and starting the location settings
	 * activity.
	 */
	Context mContext;
	ViewGroup parentView;
	private ArrayList<DialogListData> mDataArray;
	DialogListDataAdapter mDataAdapter;
	AlertDialog mVidResDialog;
    ArrayAdapter mVidResAdapter;
	private ArrayList<String> mVidResDescList;
	int mElementWidth;
	/**
	 * Every preference write in this class goes to this common store.
	 */
	private SharedPreferences mPreferencesCommon;
	private SharedPreferences mPreferencesBack;
	private SharedPreferences mPreferencesFront;
	CheckBox mPicResCheckBox;
	Button mVidResButton;
	Button mStorageSelectButton;
	CheckBox mFaceDetectCheckBox;
	CheckBox mGeoTagCheckBox;
	CheckBox mShutterToneCheckBox;
	CheckBox mShutterAnimCheckBox;
	
	TextView mPicResCheckBoxText;
	
	/**
	 * Parallel to mVidResDesc: internal value i matches display entry i, and mVidResItemSelected
	 * indexes both.
	 */
	List<String> mVidResValue;
	CharSequence[] mVidResDesc;
	/**
	 * Video resolution read from the setting object at construction, used to find the starting
	 * index in mVidResValue.
	 */
	private String mCurrentVideoResolution;
    TextView mPicResSelect;
    TextView mVidResSelect;
    TextView mStorageSelect;
    /**
     * Values stored as the single shot resolution. A checked picture resolution box means wideRes
     * and an unchecked one means notWideRes.
     */
    private String wideRes = "EightMPW";
    private String notWideRes = "EightMP";
    /**
     * Index of the current video resolution, used to pre-check the choice dialog and to pick the
     * summary text.
     */
    private int mVidResItemSelected = 0;
    /**
     * Refreshed from the setting object each time the storage dialog opens, then replaced by the
     * user's choice.
     */
    private int mStorageItemSelected = 0;
    
    /**
     * Loaded only when the dual volume feature is on. It comes from the same resource array as the
     * storage dialog items, so a dialog index selects the matching label.
     */
    String[] mStorageSelectDesc;

	//---------------------------------------
	//member functions

	public void notifyVideoResolutionSelected(int item) {
	    // Lets outside code sync the summary with a resolution chosen elsewhere. The item must be
	    // a valid index into mVidResDesc.
	    mVidResItemSelected = item;
		Log.v(TAG, "mVidResItemSelected:" + mVidResItemSelected);
		mVidResSelect.setText(mVidResDesc[mVidResItemSelected]);
		
	}
	
	//---------------------------------------
	//Callbacks interface
	
	public View getView(){
		// Returns the inner container, not the parent passed to the constructor.
		return mSettingsViewContainer;
	}
	
	/**
	 * Handles every row container. Video resolution and storage rows forward down and up events to
	 * their buttons. Toggle rows act only on ACTION_UP, each behind its own time gate.
	 */
	View.OnTouchListener settingsDialogTouchListener = 
			new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					// Forwarding both down and up lets the button show its pressed state and run
					// its own click. The button's click then opens the dialog. The video row
					// reacts only on the back camera.
					if(v == mVidResContainer && mCamSetting.isBackCamera()){
						if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN){
							mVidResButton.dispatchTouchEvent(event);	
						}
					}
					else if (v == mStorageSelectContainer){
						if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN){
							mStorageSelectButton.dispatchTouchEvent(event);
					}
					
					}
					// Only the lift toggles a row, so one tap makes one change even though down
					// also arrives here.
					if(action == MotionEvent.ACTION_UP){
						// Picture resolution can be toggled only on the back camera in single shot
						// mode. In other cases the lift passes through with no effect.
						if (v == mPicResContainer && mCamSetting.isBackCamera() && mCamSetting.getCurrentCameraMode()==CameraGlobalType.CAM_MODE_SINGLE_SHOT){
								mPicResNewTouchTime = event.getEventTime();
								// The gate compares against the last accepted toggle. Rejected
								// taps leave the Old time unchanged, so rapid tapping does not
								// keep the window open.
								if(mPicResNewTouchTime -  mPicResOldTouchTime < PICRES_TOUCH_TIME){
									//Pressed too frequently, so ignore.
									return true;
								}
								// Unlike the click path, the touch path flips the checkbox itself,
								// because the container's touch does not toggle it.
								int isOn ;
								if (mPicResCheckBox.isChecked()){
									mPicResCheckBox.setChecked(false);
									// In app mode 1 only the checkbox and summary change. No
									// resolution is stored and no callback is sent.
									if (mCamSetting.getCurrentAppMode() != 1) {
									    mCamSetting.setCurrentSingleShotRes(notWideRes);
									}
									isOn = 0;
								}else {
									mPicResCheckBox.setChecked(true);
									if (mCamSetting.getCurrentAppMode() != 1) {
									    mCamSetting.setCurrentSingleShotRes(wideRes);
									}
									isOn = 1;
								}
								//App mode 1 leaves the single shot resolution unchanged
								if (mCamSetting.getCurrentAppMode() != 1) {
								    mCallback.notifySettingsClicked(CameraGlobalType.SETTING_WIDE_SCREEN, isOn);
								}
								// Must run after the checkbox is updated, because the summary
								// reads the checkbox state.
								mPicResSelect.setText(getPicResolutionSummary());
								mPicResOldTouchTime = mPicResNewTouchTime;
						}
						else if(v == mFaceDetectContainer){
							mFaceDetectNewTouchTime = event.getEventTime();
							if(mFaceDetectNewTouchTime - mFaceDetectOldTouchTime < TOUCH_TIME){
								//Pressed too frequently, so ignore.
								return true;
							}
							// isOn and param are both set again in each branch, so the starting
							// values never reach the callback.
							int isOn = DEFAULT_SELECT ;
							boolean param = false;
							if (mFaceDetectCheckBox.isChecked()){
								mFaceDetectCheckBox.setChecked(false);
								param = false;
								isOn = 0;
							}else {
								mFaceDetectCheckBox.setChecked(true);
								param = true;
								isOn = 1;
							}
							// commit writes synchronously, so the stored flag is already saved
							// when the callback runs.
							SharedPreferences.Editor editor = mPreferencesCommon.edit();
					        editor.putBoolean(KEY_FACE_TRACKING, param);
					        editor.commit();	
							mCallback.notifySettingsClicked(CameraGlobalType.SETTING_FACE_DETECTION, isOn);
							mFaceDetectOldTouchTime = mFaceDetectNewTouchTime;
						}
						else if(v == mGeoTagContainer){
							mGeoTagNewTouchTime = event.getEventTime();
							if(mGeoTagNewTouchTime - mGeoTagOldTouchTime < TOUCH_TIME){
								//Pressed too frequently, so ignore.
								return true;
							}
							int isOn = DEFAULT_SELECT ;
							boolean param = false;
							if (mGeoTagCheckBox.isChecked()){
								mGeoTagCheckBox.setChecked(false);
								param = false;
								isOn = 0;
							}else {
								mGeoTagCheckBox.setChecked(true);
								param = true;
								isOn = 1;
							}
							// The in-memory location flag changes first. The alert below may undo
							// it.
							mCamSetting.setLocationOn(param);
					        //Save the updated setting to persistent storage
							SharedPreferences.Editor editor = mPreferencesCommon.edit();
					        editor.putBoolean("isLocationOn", param);
					        editor.commit();
					        // The alert appears only when the user turns tagging on and the
					        // location status is LOC_PROVIDER_DISABLED.
					        if(param && mCamSetting.getLocStatus() == CameraGlobalType.LOC_PROVIDER_DISABLED){
					    		// A new dialog is built on each qualifying toggle.
					    		AlertDialog alertDlg = null;
					        	//Alert user for options
					    		DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
					                @Override
					                public void onClick(DialogInterface dialog, int which) {
					                	//Move to the Location setting menu from here
					                    Intent locationSettingIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
					                    
					                	// Opens the system location source settings screen through
					                	// its action string. The tag stays on.
					                	mContext.startActivity(locationSettingIntent);
					                }
					            };

					            // Choosing cancel turns the tag back off in the setting object,
					            // the checkbox and the stored flag, all three together.
					            DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which) {
					                	//Turn off location if cancelled
										mCamSetting.setLocationOn(false);
										mGeoTagCheckBox.setChecked(false);
										//Update it to persistent storage
										SharedPreferences.Editor editor = mPreferencesCommon.edit();
								        editor.putBoolean("isLocationOn", false);
								        editor.commit();			        	
					                }
					            };
					    		if (alertDlg==null) {
					    			alertDlg = new AlertDialog.Builder(mContext).create(); 
					    		}
					    		alertDlg.setTitle(mContext.getString(R.string.Title_location_setting));
					    		alertDlg.setMessage(mContext.getString(R.string.Message_location_setting));
					    		alertDlg.setButton(DialogInterface.BUTTON_POSITIVE,
										mContext.getString(R.string.Menu_setting),
										okButtonListener);
								alertDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
										mContext.getString(R.string.cancel),
										cancelButtonListener);
					    		alertDlg.show();
					        }
					        Log.v(TAG,"Geo tag setting updated---------------->");
							// Runs right after show without waiting for the user's choice, because
							// show does not block. The callback therefore gets isOn 1 while the
							// alert is still open.
							mCallback.notifySettingsClicked(CameraGlobalType.SETTING_GEO_TAG, isOn);
					        
							mGeoTagOldTouchTime = mGeoTagNewTouchTime;
						}
						else if(v == mShutterToneContainer){
							mShutterToneNewTouchTime = event.getEventTime();
							if(mShutterToneNewTouchTime - mShutterToneOldTouchTime < TOUCH_TIME){
								//Pressed too frequently, so ignore.
								return true;
							}
							int isOn;
							if (mShutterToneCheckBox.isChecked()){
								mShutterToneCheckBox.setChecked(false);
								
								// The shutter tone state lives in a static field of the global
								// types class, so everyone reading it sees the change at once. The
								// preference write below copies that field.
								CameraGlobalType.SHUTTER_TONE_ENABLED = false;
								isOn = 0;
							}
							else {
								mShutterToneCheckBox.setChecked(true);
								CameraGlobalType.SHUTTER_TONE_ENABLED = true;
								isOn = 1;
							}
							Log.v(TAG,"tone set to:" + CameraGlobalType.SHUTTER_TONE_ENABLED);
							mCallback.notifySettingsClicked(CameraGlobalType.SETTING_SHUTTER_TONE, isOn);
							SharedPreferences.Editor editor = mPreferencesCommon.edit();
					        // Stored under the literal key "Shutter Tone", which the constructor
					        // does not read back. It reads the tone state from getShutterToneOn
					        // instead.
					        editor.putBoolean("Shutter Tone", CameraGlobalType.SHUTTER_TONE_ENABLED);
					        editor.commit();
							mShutterToneOldTouchTime = mShutterToneNewTouchTime;
						}
						else if(v == mShutterAnimContainer){
							// This row is hidden by the constructor, yet it keeps the same gate
							// and write logic as the other toggles.
							mShutterAnimNewTouchTime = event.getEventTime();
							if(mShutterAnimNewTouchTime - mShutterAnimOldTouchTime < TOUCH_TIME){
								//Pressed too frequently, so ignore.
								return true;
							}
							boolean param;
							int isOn;
							if (mShutterAnimCheckBox.isChecked()){
								mShutterAnimCheckBox.setChecked(false);
								param = false;
								isOn = 0;
							}else {
								mShutterAnimCheckBox.setChecked(true);
								param = true;
								isOn = 1;
							}
							SharedPreferences.Editor editor = mPreferencesCommon.edit();
					        editor.putBoolean(KEY_SHUTTER_ANIMATION , param);
					        editor.commit();
							mCallback.notifySettingsClicked(CameraGlobalType.SETTING_SHUTTER_ANIMATION,isOn);
							mShutterAnimOldTouchTime = mShutterAnimNewTouchTime;
						}
					}
				// Returning true consumes every event, including moves and ignored taps, so the
				// container's own touch handling does not run.
				return true;
				}
							
	};
	
	
	
	
	/**
	 * Handles checkboxes and buttons. A checkbox has already flipped itself before onClick, so
	 * each branch reads isChecked as the new state instead of toggling it.
	 */
	View.OnClickListener settingsDialogClickListener = new View.OnClickListener() {
		public void onClick (View v){
			// Picture resolution click on the back camera. In multi-shot, panorama and HDR the
			// constructor disables this box, and disabled views deliver no clicks.
			if(v == mPicResCheckBox && mCamSetting.isBackCamera()){
				mPicResCheckBoxNewTouchTime = System.currentTimeMillis();
				if(mPicResCheckBoxNewTouchTime -  mPicResCheckBoxOldTouchTime < PICRES_TOUCH_TIME){
					//Clicked too frequently, so undo the toggle
					mPicResCheckBox.setChecked(!mPicResCheckBox.isChecked());
					return;
				}
				int isOn;
				if (mPicResCheckBox.isChecked()){
					// Gives 1, matching the touch path's on value.
					isOn = DEFAULT_SELECT + 1 ;
					if (mCamSetting.getCurrentAppMode() != 1) {
					    mCamSetting.setCurrentSingleShotRes(wideRes);
					}
				}else {
					isOn = DEFAULT_SELECT;
					if (mCamSetting.getCurrentAppMode() != 1) {
					    mCamSetting.setCurrentSingleShotRes(notWideRes);
					}
				}
                // As in the touch path, app mode 1 skips both the stored resolution and the
                // callback.
                if (mCamSetting.getCurrentAppMode() != 1) {
				    mCallback.notifySettingsClicked(CameraGlobalType.SETTING_WIDE_SCREEN, isOn);
                }
				mPicResSelect.setText(getPicResolutionSummary());
				mPicResCheckBoxOldTouchTime = mPicResCheckBoxNewTouchTime;
			}
			else if (v == mVidResButton && mCamSetting.isBackCamera()){
				// 1. Instantiate an AlertDialog.Builder with its constructor
				DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	
	                }
	            };
				
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	//Handle item selection
				    	mCamSetting.setCurrentVideoRes(CameraGlobalTools.convertInternalResolutionToDimensions(mVidResValue.get(which)));
				    	mCallback.notifySettingsClicked(CameraGlobalType.SETTING_VIDEO_RESOLUTION, which);
				    	// A single-choice item click does not close the dialog by itself, so it is
				    	// closed here once the choice is applied.
				    	dialog.dismiss();
				    	mVidResSelect.setText(mVidResDesc[which]);
				    	mVidResItemSelected = which;
				    	Log.v(TAG,"which:" + which);
				    	Log.v(TAG,"mCurrentVideoResolution:" + mCurrentVideoResolution);
				    }
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				
				builder.setTitle(mContext.getString(R.string.setting_videoResolution)); 
				// Items come fresh from the setting object, while the pre-checked row uses the
				// cached index.
				builder.setSingleChoiceItems(mCamSetting.getVideoResolutionEntries(),mVidResItemSelected,onClickListener);				
				AlertDialog alertVidDlg = builder.create();
				alertVidDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
						mContext.getString(R.string.cancel),
						cancelButtonListener);    
				alertVidDlg.show();
		}
			else if (v == mStorageSelectButton){
				//Storage Selection
				Log.v(TAG, "storage button clicked");
				DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	
	                }
	            };
				
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	//Handle item selection
				    	dialog.dismiss();
				    	mStorageSelect.setText(mStorageSelectDesc[which]);
						Log.v(TAG,"which:" + which);
						mStorageItemSelected = which;
						// The chosen index is both stored and reported. It also labels the summary
						// through mStorageSelectDesc.
						mCamSetting.setCurrentStorageLocation(mStorageItemSelected);
						mCallback.notifySettingsClicked(CameraGlobalType.SETTING_STORAGE_LOCATION, which);
				   }
				};
				// Re-reads the stored location so the dialog pre-checks the current value even if
				// it changed since the last choice.
				mStorageItemSelected = mCamSetting.getCurrentStorageLocation();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				
				builder.setTitle(mContext.getString(R.string.storage_location));
				// Uses the same resource array as mStorageSelectDesc, keeping dialog indexes and
				// summary labels aligned.
				builder.setSingleChoiceItems(R.array.storageLocation,mStorageItemSelected,onClickListener);				
				AlertDialog alertVidDlg = builder.create();
				alertVidDlg.setButton(DialogInterface.BUTTON_NEGATIVE,mContext.getString(R.string.cancel),
						cancelButtonListener);    
				alertVidDlg.show();
							    	
		   
			}
			else if(v == mFaceDetectCheckBox){
				// No time gate here. Each click writes the preference and notifies.
				int isOn ;
				boolean param = false;
				if (mFaceDetectCheckBox.isChecked()){
					param = true;
					isOn = 1;
				}else {
					param = false;
					isOn = 0;
				}
				SharedPreferences.Editor editor = mPreferencesCommon.edit();
		        editor.putBoolean(KEY_FACE_TRACKING, param);
		        editor.commit();	
		        mCallback.notifySettingsClicked(CameraGlobalType.SETTING_FACE_DETECTION, isOn);
				
			}
			else if(v == mGeoTagCheckBox){
				int isOn ;
				boolean param;
				if (mGeoTagCheckBox.isChecked()){
					param = true;
					isOn = 1;
				}else {
					param = false;
					isOn = 0;
				}
				// Same order as the touch path: in-memory flag, stored flag, optional alert, then
				// callback.
				mCamSetting.setLocationOn(param);
		        //Save the updated setting to persistent storage
				SharedPreferences.Editor editor = mPreferencesCommon.edit();
		        editor.putBoolean("isLocationOn", param);
		        editor.commit();
		        if(param && mCamSetting.getLocStatus() == CameraGlobalType.LOC_PROVIDER_DISABLED){
		    		AlertDialog alertDlg = null;
		        	//Alert user for options
		    		DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	//Move to the Location setting menu from here
		                    Intent locationSettingIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
		                    
		                	mContext.startActivity(locationSettingIntent);
		                }
		            };

		            // Cancel rolls back the in-memory flag, the checkbox and the stored value
		            // together.
		            DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	//Turn off location if cancelled
							mCamSetting.setLocationOn(false);
							mGeoTagCheckBox.setChecked(false);
							//Update it to persistent storage
							SharedPreferences.Editor editor = mPreferencesCommon.edit();
					        editor.putBoolean("isLocationOn", false);
					        editor.commit();			        	
		                }
		            };
		    		if (alertDlg==null) {
		    			alertDlg = new AlertDialog.Builder(mContext).create(); 
		    		}
		    		alertDlg.setTitle(mContext.getString(R.string.Title_location_setting));
		    		alertDlg.setMessage(mContext.getString(R.string.Message_location_setting));
		    		alertDlg.setButton(DialogInterface.BUTTON_POSITIVE,
							mContext.getString(R.string.Menu_setting),
							okButtonListener);
					alertDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
							mContext.getString(R.string.cancel),
							cancelButtonListener);
		    		alertDlg.show();
		        }
		        // Sent regardless of the alert's outcome, with the value the checkbox had when
		        // clicked.
		        mCallback.notifySettingsClicked(CameraGlobalType.SETTING_GEO_TAG, isOn);
			}
			else if(v == mShutterToneCheckBox){
				int isOn ;
				if (mShutterToneCheckBox.isChecked()){
					isOn = 1;
					// The global flag is set before the callback and the preference write, so both
					// see the new value.
					CameraGlobalType.SHUTTER_TONE_ENABLED = true;
				}else {
					CameraGlobalType.SHUTTER_TONE_ENABLED = false;
					isOn = 0;
				}
				mCallback.notifySettingsClicked(CameraGlobalType.SETTING_SHUTTER_TONE, isOn);
				SharedPreferences.Editor editor = mPreferencesCommon.edit();
		        editor.putBoolean("Shutter Tone", CameraGlobalType.SHUTTER_TONE_ENABLED);
		        editor.commit();
			}
			else if(v == mShutterAnimCheckBox){
				boolean param;
				int isOn ;
				if (mShutterAnimCheckBox.isChecked()){
					param = true;
					isOn = 1;
				}else {
					param = false;
					isOn = 0;
				}
				// Notifies before writing the preference, the reverse of the face detection
				// branch.
				mCallback.notifySettingsClicked(CameraGlobalType.SETTING_SHUTTER_ANIMATION,isOn);
				SharedPreferences.Editor editor = mPreferencesCommon.edit();
		        editor.putBoolean(KEY_SHUTTER_ANIMATION, param);
		        editor.commit();
			}
				
		}
	};

	/**
	 * Maps a spinner position to the internal video resolution value and stores it as dimensions,
	 * like the video dialog does. Nothing happens when the selection clears.
	 */
	AdapterView.OnItemSelectedListener settingsDialogSpinnerListener = 
			new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
						int position, long id) {
					Log.v(TAG,"spinner position:" + position);
					Log.v(TAG,"res value:" + mVidResValue.get(position));
					mCamSetting.setCurrentVideoRes(CameraGlobalTools.convertInternalResolutionToDimensions(mVidResValue.get(position)));
					mCallback.notifySettingsClicked(CameraGlobalType.SETTING_VIDEO_RESOLUTION, position);
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
		
	};
	
	
	/**
	 * Returns the widest measured width among the picture resolution, face detection, geo tag,
	 * shutter tone and shutter animation rows. Video and storage rows are not compared. For
	 * example, widths 300, 280, 320, 310 and 0 give 320. The widths are only meaningful after a
	 * layout pass has measured the rows.
	 */
	public int getChildWidth(){
		int max = mPicResContainer.getMeasuredWidth();
		Log.v(TAG,"width:" + mFaceDetectContainer.getMeasuredWidth());
		Log.v(TAG,"width:" + mGeoTagContainer.getMeasuredWidth());
		Log.v(TAG,"width:" + mShutterToneContainer.getMeasuredWidth());
		Log.v(TAG,"width:" + mShutterAnimContainer.getMeasuredWidth());
		
		
		if(mFaceDetectContainer.getMeasuredWidth() > max)
			max = mFaceDetectContainer.getMeasuredWidth();
		if(mGeoTagContainer.getMeasuredWidth() > max)
			max = mGeoTagContainer.getMeasuredWidth();
		if(mShutterToneContainer.getMeasuredWidth() > max)
			max = mShutterToneContainer.getMeasuredWidth();
		if(mShutterAnimContainer.getMeasuredWidth() > max)
			max = mShutterAnimContainer.getMeasuredWidth();	
		return max;
	}
	
		
	//---------------------------------------
	//Class functions
	
	public DialogSettingsView (Context context, ViewGroup v,
								ArrayList<DialogListData> dataArray,
								DialogCallbackInterface c,
								String title,
								int defaultSelect)
	{
		// Stores the inputs first, because inflation and the lookups below need the context and
		// parent.
		mContext = context;
		this.parentView = v;
		mDataArray = dataArray;
		mCallback = c;	
				
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		
		// With a non-null root, inflate attaches the layout to the parent and returns the parent.
		// All lookups below therefore search the whole parent.
		View settingsviewlayout = inflater.inflate(R.layout.settingsdialog, this.parentView);
		
		// The title view is optional. Without it the title is ignored.
		TextView text = (TextView)settingsviewlayout.findViewById(R.id.settingsviewtitle);
		
		if (text!=null){
			text.setText(title);
		}

		mPicResCheckBox = (CheckBox)settingsviewlayout.findViewById(R.id.picresolutioncheckbox);
		mFaceDetectCheckBox = (CheckBox)settingsviewlayout.findViewById(R.id.facedetectioncheckbox);
		mGeoTagCheckBox = (CheckBox) settingsviewlayout.findViewById(R.id.geotagcheckbox);
		mShutterToneCheckBox = (CheckBox) settingsviewlayout.findViewById(R.id.shuttertonecheckbox);
		mShutterAnimCheckBox = (CheckBox) settingsviewlayout.findViewById(R.id.shutteranimcheckbox);
		mSettingsViewContainer = (RelativeLayout) settingsviewlayout.findViewById(R.id.settingsdialogcontainer); 
		mVidResButton = (Button) settingsviewlayout.findViewById(R.id.vidresolutionbutton);
		mStorageSelectButton = (Button) settingsviewlayout.findViewById(R.id.storageselectionbutton);
		mPicResContainer = (RelativeLayout) settingsviewlayout.findViewById(R.id.picresolutioncontainer);
		mVidResContainer = (RelativeLayout) settingsviewlayout.findViewById(R.id.vidresolutioncontainer);
		mStorageSelectContainer = (RelativeLayout) settingsviewlayout.findViewById(R.id.storageselectioncontainer);
		mFaceDetectContainer = (RelativeLayout) settingsviewlayout.findViewById(R.id.facedetectioncontainer);
		mGeoTagContainer = (RelativeLayout) settingsviewlayout.findViewById(R.id.geotagcontainer);
		mShutterToneContainer = (RelativeLayout) settingsviewlayout.findViewById(R.id.shuttertonecontainer);
		mShutterAnimContainer = (RelativeLayout) settingsviewlayout.findViewById(R.id.shutteranimcontainer);
		
		// Every row container gets the same touch listener. It tells rows apart by identity.
		mPicResContainer.setOnTouchListener(settingsDialogTouchListener);
		mVidResContainer.setOnTouchListener(settingsDialogTouchListener);
		mStorageSelectContainer.setOnTouchListener(settingsDialogTouchListener);
		mFaceDetectContainer.setOnTouchListener(settingsDialogTouchListener);
		mGeoTagContainer.setOnTouchListener(settingsDialogTouchListener);
		mShutterToneContainer.setOnTouchListener(settingsDialogTouchListener);
		mShutterAnimContainer.setOnTouchListener(settingsDialogTouchListener);
		
		
		
		// The checkboxes, both buttons and two containers share one click listener. It tells the
		// views apart by identity.
		mPicResCheckBox.setOnClickListener(settingsDialogClickListener);
		mVidResContainer.setOnClickListener(settingsDialogClickListener);
		mStorageSelectContainer.setOnClickListener(settingsDialogClickListener);
		mFaceDetectCheckBox.setOnClickListener(settingsDialogClickListener);
		mGeoTagCheckBox.setOnClickListener(settingsDialogClickListener);
		mShutterToneCheckBox.setOnClickListener(settingsDialogClickListener);
		mShutterAnimCheckBox.setOnClickListener(settingsDialogClickListener);
		mVidResButton.setOnClickListener(settingsDialogClickListener);
		mStorageSelectButton.setOnClickListener(settingsDialogClickListener);
		
		// Adapter built from the video resolution name resource, with the standard spinner
		// layouts.
		mVidResAdapter = ArrayAdapter.createFromResource(mContext,
		        R.array.supportedVideoResolutionName, android.R.layout.simple_spinner_item);
		mVidResAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 		
		mPicResSelect = (TextView) settingsviewlayout.findViewById(R.id.picresolutionsummary);
		mVidResSelect = (TextView) settingsviewlayout.findViewById(R.id.vidresolutionselect);
		mStorageSelect = (TextView) settingsviewlayout.findViewById(R.id.storageselectionselect);
		
		
		// The listeners registered above read this setting object and the preferences assigned
		// here.
		mCamSetting = CommonCamSetting.getInstance(context);
		mPreferencesCommon = mContext.getSharedPreferences("com.motorola.Camera_preferences",Context.MODE_PRIVATE); 
		mPreferencesBack = mContext.getSharedPreferences("com.motorola.Camera_preferences_back",Context.MODE_PRIVATE);
		mPreferencesFront = mContext.getSharedPreferences("com.motorola.Camera_preferences_front",Context.MODE_PRIVATE);
		
		// Face detection is hidden entirely when the setting object reports it unavailable.
		if(!mCamSetting.isFaceDetectionEnable()){
			mFaceDetectCheckBox.setVisibility(View.GONE);
			mFaceDetectContainer.setVisibility(View.GONE);
		}
		
		//Hide the shutter animation
		mShutterAnimCheckBox.setVisibility(View.GONE);
		// The shutter animation row is always hidden, although its checkbox is still set from the
		// stored value below.
		mShutterAnimContainer.setVisibility(View.GONE);
		
		// On the back camera in single shot mode, the box shows whether the stored single shot
		// resolution is the wide one. Panorama, multi-shot and HDR lock it checked. The front
		// camera locks it unchecked.
		if(mCamSetting.isBackCamera()){
			// The box reflects whether the stored single shot resolution equals wideRes exactly.
			if(mCamSetting.getCurrentCameraMode()==CameraGlobalType.CAM_MODE_SINGLE_SHOT){
				if (mCamSetting.getCurrentSingleShotRes().equals(wideRes)){ 
					mPicResCheckBox.setChecked(true);
				}
				else {
					mPicResCheckBox.setChecked(false);
				}
				
			}
			else if(mCamSetting.getCurrentCameraMode()==CameraGlobalType.CAM_MODE_MULTI_SHOT 
					|| mCamSetting.getCurrentCameraMode()==CameraGlobalType.CAM_MODE_PANORAMA 
					|| mCamSetting.getCurrentCameraMode()==CameraGlobalType.CAM_MODE_HDR){
				// These modes always shoot wide, so the box is locked checked.
				disablePicContainer(settingsviewlayout, true);
			}
		}
		else {
			// The front camera locks the box unchecked. Other back camera modes keep the layout's
			// default state.
			disablePicContainer(settingsviewlayout, false);
		}
		// Must come after the checkbox state is settled, since the summary depends on it.
		mPicResSelect.setText(getPicResolutionSummary());
		
		//Hide storage selection when dual volume is not supported
		
		if(!CommonCamSetting.mFeatureDualVol){
			// Without dual volume support all three storage views are hidden, and
			// mStorageSelectDesc stays null.
			mStorageSelectButton.setVisibility(View.GONE);
			mStorageSelectContainer.setVisibility(View.GONE);
			mStorageSelect.setVisibility(View.GONE);
		}
		else{
			mStorageSelectDesc = mContext.getResources().getStringArray(R.array.storageLocation);
			// The stored location is an index into the storage description array.
			mStorageSelect.setText(mStorageSelectDesc[mCamSetting.getCurrentStorageLocation()]);
			int storagestate = CameraGlobalTools.currentStorageState();
			Log.v(TAG, "currentStorageState" + storagestate);
			// For storage state 1 or 2 the row stays visible but is greyed and cannot be clicked
			// or enabled.
			if((storagestate == 2) || (storagestate == 1)){
				mStorageSelect.setTextColor(Color.GRAY);
				TextView storagetext = (TextView) settingsviewlayout.findViewById(R.id.storageselectiontext);
				if (storagetext!=null){
					storagetext.setTextColor(Color.GRAY);
				}
				mStorageSelectButton.setClickable(false);
				mStorageSelectContainer.setClickable(false);
				mStorageSelectButton.setEnabled(false);
				mStorageSelectContainer.setEnabled(false);
			}
		
		}
		
		// The shutter tone and animation boxes are set from the setting object. Face detection and
		// geo tag are set from the common preferences, with false when the key is absent.
		mShutterToneCheckBox.setChecked(mCamSetting.getShutterToneOn());
		mShutterAnimCheckBox.setChecked(mCamSetting.getShutterAnimation());
		//Face detection status
		mFaceDetectCheckBox.setChecked(mPreferencesCommon.getBoolean(KEY_FACE_TRACKING, false));
		
		//Geo tag status
		mGeoTagCheckBox.setChecked(mPreferencesCommon.getBoolean("isLocationOn", false));
		
		//Populate the video resolution description and values
		mVidResValue = mCamSetting.getVideoResolutionValues();
		mVidResDesc = mCamSetting.getVideoResolutionEntries();
		mCurrentVideoResolution = mCamSetting.getVideoResolution();
		Log.v(TAG,"mCurrentVideoResolution:"+ mCurrentVideoResolution);
		// Finds the stored value's position in the value list. The same position selects its
		// display entry on the next line.
		mVidResItemSelected = mVidResValue.indexOf(mCurrentVideoResolution);
		Log.v(TAG,"mVidResItemSelected:" + mVidResItemSelected);
		mVidResSelect.setText(mVidResDesc[mVidResItemSelected]);
		//Video resolution can't be changed in the MMS, fast motion and slow motion modes
		if(mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_MMS 
				|| mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_FAST_MOTION
				|| mCamSetting.getCurrentCameraMode() == CameraGlobalType.CAM_MODE_SLOW_MOTION){
			// In MMS, fast motion and slow motion modes the video row is greyed and disabled.
			disableVidContainer(settingsviewlayout);
		}

		
	}

	/**
	 * Sets the box to the check value first, then disables the box and its container and greys the
	 * label found in v.
	 */
	private void disablePicContainer(View v, Boolean check){
		mPicResContainer.setClickable(false);
		mPicResContainer.setEnabled(false);
		mPicResCheckBox.setChecked(check);
		mPicResCheckBox.setClickable(false);
		mPicResCheckBox.setEnabled(false);
		TextView text = (TextView)v.findViewById(R.id.picresolutiontext);
		if (text!=null){
			text.setTextColor(Color.GRAY);
		}
	}
	
	/**
	 * Disables the video row and its button and greys the label. The current selection text is
	 * left as it is.
	 */
	private void disableVidContainer(View v){
		mVidResContainer.setEnabled(false);
		mVidResContainer.setClickable(false);
		mVidResButton.setEnabled(false);
		mVidResButton.setClickable(false);
		TextView text = (TextView)v.findViewById(R.id.vidresolutiontext);
		if (text!=null){
			text.setTextColor(Color.GRAY);
		}		
	}
	
	/**
	 * Picks a base label from the maximum picture resolution by substring. "EightMP" is tested
	 * before "FiveMP", so a value such as "EightMPW" also takes the first branch. The wide variant
	 * is used when the box is checked or the mode is panorama, multi-shot or HDR. The label is
	 * then placed into the wide or max format string. For example, "FiveMP" in single shot mode
	 * with the box unchecked gives the FiveMP label inside summary_PicMaxResolution.
	 */
	private String getPicResolutionSummary() {
		String setting = mCamSetting.getMaxPicResolution();
		String temp = null;
		Log.d("NICK","setting:" + setting);
		
		//Panorama, multi-shot and HDR always use the wide resolution
		if(setting.contains("EightMP")){
			if(mPicResCheckBox.isChecked() || mCamSetting.getCurrentCameraMode()==CameraGlobalType.CAM_MODE_PANORAMA || mCamSetting.getCurrentCameraMode()==CameraGlobalType.CAM_MODE_MULTI_SHOT || mCamSetting.getCurrentCameraMode()==CameraGlobalType.CAM_MODE_HDR)
				temp = mContext.getString(R.string.resolutionSummaryEightMPW);
			else 
				temp = mContext.getString(R.string.resolutionSummaryEightMP);
		}else if(setting.contains("FiveMP")){
			if(mPicResCheckBox.isChecked() || mCamSetting.getCurrentCameraMode()==CameraGlobalType.CAM_MODE_PANORAMA || mCamSetting.getCurrentCameraMode()==CameraGlobalType.CAM_MODE_MULTI_SHOT || mCamSetting.getCurrentCameraMode()==CameraGlobalType.CAM_MODE_HDR)
				temp =mContext.getString(R.string.resolutionSummaryFiveMPW);
			else 
				temp =mContext.getString(R.string.resolutionSummaryFiveMP);
		}else if(setting.contains("VGA")){
			// A VGA maximum has no wide variant, so this label does not depend on the checkbox.
			temp =mContext.getString(R.string.resolutionSummaryVGA);
		}
		
		// The choice of wrapper string depends only on the checkbox, not on the camera mode.
		if (mPicResCheckBox.isChecked()&&!temp.isEmpty()){
			temp = String.format(mContext.getResources().getString(R.string.summary_PicWideResolution), temp);
		}
		else {
			temp = String.format(mContext.getResources().getString(R.string.summary_PicMaxResolution), temp);
		}
		return temp;
	}

	
	
}
