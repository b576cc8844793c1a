/*
 * A camera dialog whose layout and buttons are chosen by a dialog id fixed at construction:
 * capture mode, flash, panoramic direction, brightness or self-timer. onCreate inflates the
 * matching layout and registers this dialog as click listener for the buttons it finds. onClick
 * records the choice in the shared CamSetting singleton, sometimes also through CameraUtility or
 * the OnScreenController, then posts numeric messages to the owner's Handler and dismisses.
 * Closing by button, back key or focus key goes through closedialog, which cancels a pending
 * message 25 and posts message 26. The brightness steppers are the exception: they keep the dialog
 * open and re-arm a delayed message 25.
 */
package com.motorola.Camera;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.motorola.Camera.CamSetting.CamSetting;
import com.motorola.Camera.View.Control.OnScreenController;

public class CameraDialog extends AlertDialog implements View.OnClickListener
{
    public static final String TAG = "CameraDialog";
    public static final int DIALOG_CAPTURE_MODE   = 0;
    public static final int DIALOG_LIGHT_MODE     = 1;
    public static final int DIALOG_FLASH_MODE     = 2;
    public static final int DIALOG_PANORAMIC_MODE = 3;
    public static final int DIALOG_BRIGHT_MODE = 4;
    public static final int DIALOG_AUTOTIMER_MODE = 5;
    /**
     * The constructor keeps any id up to this bound, negatives included, and replaces larger ones
     * with DIALOG_CAPTURE_MODE. Ids 6 to 10 therefore survive and reach the default branch of
     * onCreate.
     */
    public static final int DIALOG_MODE_MAX       = 10;
    
    /**
     * These are indexes into mCaptureBtnArray. onClick stores the same numbers as CamSetting
     * capture modes: single 0, camcorder 1, timer 2, panoramic 3, self portrait 4, multi 5. That
     * is why a stored mode can be used directly as a button index.
     */
    public static final int BTN_SINGLE_SHOT = 0;
    public static final int BTN_CAM_SHOT    = 1;
    public static final int BTN_AT_SHOT     = 2;
    public static final int BTN_PAN_SHOT    = 3;
    public static final int BTN_SELF_SHOT   = 4;
    public static final int BTN_MULTI_SHOT  = 5; 
    
    private Context      mContext;
    private Handler      mHandler;
    /**
     * Brightness changes are forwarded only when this is non-null, but the flash buttons call it
     * directly, so a flash dialog needs a controller.
     */
    private OnScreenController mController = null;
    
    private int       currentDialog;
    private Button moveUpBtn;
    private Button moveDownBtn;
    private Button moveLeftBtn;
    private Button moveRightBtn;
    
    /**
     * Six slots indexed by the BTN_ constants, filled only when the capture-mode layout is built.
     */
    private Button[] mCaptureBtnArray = new Button[6];
    /**
     * Reset to single shot in onCreate, then refreshed from CamSetting by initCaptureModeButtons
     * and setCaptureSelected.
     */
    private int mSelectedCapture = 0;  

    private TextView mCurrentBright;
    private	ProgressBar mBrightbar;
    
    /**
     * Nothing is inflated here; onCreate builds the layout later from currentDialog. The Handler
     * passed in receives every selection and close message.
     */
    protected CameraDialog(Context context,int dialogID,Handler InputHandle, OnScreenController controller)
    {
        super(context);
        currentDialog = 0;
        mContext   = context;
        mHandler   = InputHandle;
        mController = controller;
        currentDialog = (dialogID <= DIALOG_MODE_MAX) ? dialogID : DIALOG_CAPTURE_MODE;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch( keyCode )
        {
            // Volume keys are consumed on both down and up, so the default volume handling never
            // runs while the dialog has focus.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            {
                return true;
            }
            
            case KeyEvent.KEYCODE_HEADSETHOOK:
            {
                return true;
            }
            
            // The focus key is consumed for every dialog id, but it only closes the listed ones;
            // DIALOG_LIGHT_MODE and ids 6 to 10 stay open.
            case KeyEvent.KEYCODE_FOCUS:
            {
                CameraGlobalTools.CameraLogd(TAG, "onKeyDown:KEYCODE_FOCUS:currentDialog ="+currentDialog);
                switch(currentDialog)
                {
                    case DIALOG_BRIGHT_MODE:
                    {
                        // The pending message is removed before closing, so it cannot arrive after
                        // this dialog has reported itself closed.
                        if ( mHandler.hasMessages(10) ) 
                           mHandler.removeMessages(10);
                        // closedialog posts message 26 to the owner first, then dismissdialog
                        // removes the window.
                        closedialog();
                        dismissdialog();
                        break;
                    }
                    case DIALOG_FLASH_MODE:
                    {
                        // For the flash dialog, message 13 is cancelled as well as message 10.
                        if ( mHandler.hasMessages(13) )
                           mHandler.removeMessages(13);
                  
                        if ( mHandler.hasMessages(10) )
                           mHandler.removeMessages(10);
                           
                        closedialog();
                        dismissdialog();
                        break;
                    }
                    case DIALOG_CAPTURE_MODE:
                    case DIALOG_PANORAMIC_MODE:
                    case DIALOG_AUTOTIMER_MODE:
                    {
                        closedialog();
                        dismissdialog();
                        break;
                    }
                }
                return true;
            }
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {    
        switch( keyCode )
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
        }
        
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CameraUtility CamUtil = null;
        
        super.onCreate(savedInstanceState);
        
        // Reset before the layout branch runs; the capture-mode branch then overwrites it in
        // initCaptureModeButtons.
        mSelectedCapture = BTN_SINGLE_SHOT;
        CamUtil                  = CameraUtility.getInstance();
        CamUtil.getParam();
    
        switch(currentDialog)
        {
            case DIALOG_BRIGHT_MODE:
                setContentView(R.layout.camera_bright_mode);
                
                initBrightSet();
                
                // The dim flag is set, but a dimAmount of 0.1 leaves the content behind the
                // brightness bar almost undimmed.
                Window window = getWindow();   
                window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0.1f;
                window.setAttributes(lp);
                break;
                
            case DIALOG_AUTOTIMER_MODE:
                setContentView(R.layout.camera_autotimer_pick_mode);
				// Just opening the timer picker already stores capture mode 2, before any duration
				// is chosen.
				CamSetting.getCamSetting().setCaptureModeValue(2);
                
                initAutoTimerModeButtons();
                break;
            case DIALOG_CAPTURE_MODE:
                setContentView(R.layout.camera_capture_mode);
                
                initCaptureModeButtons();
                break;

            case DIALOG_FLASH_MODE:
                setContentView(R.layout.camera_flash_modes);
                
                initFlashModeButtons();
                break;
            case DIALOG_PANORAMIC_MODE:
                setContentView(R.layout.camera_panoramic_mode);
				// Opening the direction picker likewise stores capture mode 3 before a direction
				// is picked.
				CamSetting.getCamSetting().setCaptureModeValue(3);
				
                initPanoramicModeButtons();
                break;
            // Ids without their own branch, such as DIALOG_LIGHT_MODE or 6 to 10, get the capture
            // layout but no listeners, so its buttons do nothing.
            default:
            {
                setContentView(R.layout.camera_capture_mode);
                break;
            }                    
        }
    }
    
    /**
     * Each lookup is null-checked, so a layout without one of these buttons just leaves that
     * direction unregistered.
     */
    private void initPanoramicModeButtons()
    {
        moveUpBtn = (Button) findViewById(R.id.moveUpBtn);
        if(moveUpBtn != null) moveUpBtn.setOnClickListener(this); //Register
        
        moveDownBtn= (Button) findViewById(R.id.moveDownBtn);
        if(moveDownBtn!= null) moveDownBtn.setOnClickListener(this); //Register
        
        moveLeftBtn= (Button) findViewById(R.id.moveLeftBtn);
        if(moveLeftBtn!= null) moveLeftBtn.setOnClickListener(this); //Register
        
        moveRightBtn= (Button) findViewById(R.id.moveRightBtn);
        if(moveRightBtn!= null) moveRightBtn.setOnClickListener(this); //Register
    }
    
    private void initAutoTimerModeButtons()
    {
        Button autotimer3sBtn = (Button) findViewById(R.id.btn_autotimer3s);
        if(autotimer3sBtn!= null) autotimer3sBtn.setOnClickListener(this); //Register
        
        Button autotimer5sBtn = (Button) findViewById(R.id.btn_autotimer5s);
        if(autotimer5sBtn!= null) autotimer5sBtn.setOnClickListener(this); //Register
        
        Button autotimer10sBtn = (Button) findViewById(R.id.btn_autotimer10s);
        if(autotimer10sBtn!= null) autotimer10sBtn.setOnClickListener(this); //Register
    }
    
    private void initCaptureModeButtons()
    {    
        mCaptureBtnArray[BTN_SINGLE_SHOT] = (Button) findViewById(R.id.singleShotBtn);
        if(mCaptureBtnArray[BTN_SINGLE_SHOT] != null)
            mCaptureBtnArray[BTN_SINGLE_SHOT].setOnClickListener(this);    
            
        mCaptureBtnArray[BTN_PAN_SHOT] = (Button) findViewById(R.id.panoramicBtn);
        if(mCaptureBtnArray[BTN_PAN_SHOT] != null)
            mCaptureBtnArray[BTN_PAN_SHOT].setOnClickListener(this);    

        mCaptureBtnArray[BTN_AT_SHOT] = (Button) findViewById(R.id.autoTimerBtn);
        if(mCaptureBtnArray[BTN_AT_SHOT] != null)
            mCaptureBtnArray[BTN_AT_SHOT].setOnClickListener(this);    
            
        mCaptureBtnArray[BTN_MULTI_SHOT] = (Button) findViewById(R.id.multiShotBtn);
        if(mCaptureBtnArray[BTN_MULTI_SHOT] != null)
            mCaptureBtnArray[BTN_MULTI_SHOT].setOnClickListener(this);
            
        mCaptureBtnArray[BTN_CAM_SHOT] = (Button) findViewById(R.id.camcorderBtn);
        if(mCaptureBtnArray[BTN_CAM_SHOT] != null)
            mCaptureBtnArray[BTN_CAM_SHOT].setOnClickListener(this);
               
        mCaptureBtnArray[BTN_SELF_SHOT] = (Button) findViewById(R.id.selfPortraitBtn);
        if(mCaptureBtnArray[BTN_SELF_SHOT] != null)
            mCaptureBtnArray[BTN_SELF_SHOT].setOnClickListener(this);
            
		// When CameraGlobalType.mMode is 1, the camcorder slot is selected; otherwise the stored
		// capture mode is used as the index.
		if (CameraGlobalType.mMode == 1)
            mSelectedCapture = BTN_CAM_SHOT;
        else
            mSelectedCapture = CamSetting.getCamSetting().getcurrentCaptureMode();
    }

    private void initFlashModeButtons()
    {	
        Button flashOnBtn = (Button) findViewById(R.id.flashOnBtn);
        if(flashOnBtn != null) flashOnBtn.setOnClickListener(this); //Register
    
        Button flashOffBtn = (Button) findViewById(R.id.flashOffBtn);
        if(flashOffBtn != null) flashOffBtn.setOnClickListener(this); //Register
    
        Button flashAutoBtn = (Button) findViewById(R.id.flashAutoBtn);
        if(flashAutoBtn != null) flashAutoBtn.setOnClickListener(this); //Register
    }
     
    private void initBrightSet()
    {
        mCurrentBright = (TextView)findViewById(R.id.text_bright);
        mBrightbar     = (ProgressBar)findViewById(R.id.bright_bar); 
        // A range of 0 to length minus 1 lets any progress value index BrightSetting directly.
        mBrightbar.setMax( CameraGlobalType.BrightSetting.length - 1 );
        
        //set the default bright value
        CamSetting.getCamSetting().setcurrentBright(9);
        CameraUtility util = CameraUtility.getInstance();
        if (util != null )
        	util.setExposureOffset(9);
        
        // Init the default parameter for bright bar.
        mCurrentBright.setText(CameraGlobalType.BrightSetting[9]);
        mBrightbar.setProgress(9);  

        
        // Get the operator.
        Button btn = (Button) findViewById(R.id.brightminusBtn); 
        if(btn != null)
            btn.setOnClickListener(this); //Register  brightminusBtn        
            
        btn = (Button) findViewById(R.id.brightplusBtn);
        if(btn != null)
            btn.setOnClickListener(this); //Register 
    }
    
    /**
     * This only acts for the capture dialog. It reloads the mode that onClick has just stored and
     * forces the camcorder slot when mMode is 1; other dialogs only log.
     */
    public void setCaptureSelected()
    {
        mSelectedCapture = mSelectedCapture;
        switch(currentDialog)
        {
            case DIALOG_CAPTURE_MODE:
            {
            	mSelectedCapture = CamSetting.getCamSetting().getcurrentCaptureMode();
                
                if (CameraGlobalType.mMode == 1)
                    mSelectedCapture = BTN_CAM_SHOT;
                    
                break;
            }
            
            default:
            {
                CameraGlobalTools.CameraLogd(TAG, "Not capture mode dlg");
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        CameraUtility.getInstance();
        CameraGlobalTools.CameraLogd(TAG, "onClick");
        
        switch (v.getId())
        {
            // Each timer button stores mode 2 and its duration in seconds, posts 517 and
            // dismisses. Afterwards the shared tail of onClick calls closedialog, which also posts
            // 26.
            case R.id.btn_autotimer3s:
                CamSetting.getCamSetting().setCaptureModeValue(2);
            	mHandler.sendEmptyMessage(517);
                CamSetting.getCamSetting().setAutotimerValue(3);
				dismiss();
                break;
                
            case R.id.btn_autotimer5s:  
                CamSetting.getCamSetting().setCaptureModeValue(2);
                mHandler.sendEmptyMessage(517);
                CamSetting.getCamSetting().setAutotimerValue(5);
				dismiss();
                break;
            
            case R.id.btn_autotimer10s:
                CamSetting.getCamSetting().setCaptureModeValue(2);
                mHandler.sendEmptyMessage(517);
                CamSetting.getCamSetting().setAutotimerValue(10);
				dismiss();
                break;
                
            case R.id.brightminusBtn:
            case R.id.brightplusBtn:
            {
                    // The value moves one step and is clamped to 0..length minus 1. At 0, minus
                    // leaves it at 0; at the top, plus leaves it unchanged; from 9, plus gives 10
                    // and shows BrightSetting[10].
                    int current_value =  CamSetting.getCamSetting().getcurrentBright();
                    // restart the bright bar fade-out timer
                    mHandler.removeMessages(25);
                    if (v.getId() == R.id.brightminusBtn)
                    {
                        if (current_value > 0) current_value-- ;
                    }
                    else
                    {
                        if (current_value < (CameraGlobalType.BrightSetting.length - 1))
                            current_value++ ;
                    }
                     
                    mBrightbar.setProgress(current_value);
                    
                    CamSetting.getCamSetting().setcurrentBright(current_value);
                    mCurrentBright.setText(CameraGlobalType.BrightSetting[current_value]);
        			if ( mController != null )
        				mController.changeCurrentBright(current_value);

                    // The timer is re-armed on every press, so message 25 arrives three seconds
                    // after the last press. closedialog cancels it if the dialog closes first.
                    mHandler.sendEmptyMessageDelayed(25, 3000L);
					break;
    
            }
        // Single shot stores mode 0, and setCaptureSelected copies it into mSelectedCapture before
        // 508 is posted.
        case R.id.singleShotBtn:
                CamSetting.getCamSetting().setCaptureModeValue(0);
                setCaptureSelected();
                
                mHandler.sendEmptyMessage(508);
                dismiss();
                break;
                
            case R.id.camcorderBtn:
                // When mMode is already 1, the camcorder choice changes nothing. The early return
                // also skips the closedialog at the end, so no message 26 is posted on this path.
                if (CameraGlobalType.mMode == 1)
                {
                    dismiss();
                    return;
                }
                CamSetting.getCamSetting().setCaptureModeValue(1);	
                setCaptureSelected();
                
                mHandler.sendEmptyMessage(508);
                dismiss();
                break;
                
            case R.id.autoTimerBtn:
                CamSetting.getCamSetting().setCaptureModeValue(2);
                
                mHandler.sendEmptyMessage(508);
                setCaptureSelected();
                
                // Message 203 is queued, 100 ms later, only when mMode is 0.
                if (CameraGlobalType.mMode == 0)
                {
                	mHandler.sendEmptyMessageDelayed(203, 100L);
                }
                
                dismiss();
                break;
                
            case R.id.panoramicBtn:
                // With mMode 0, the panoramic choice also updates the selection and queues message
                // 205 after 300 ms. Otherwise only mode 3 and message 508 are sent.
                if (CameraGlobalType.mMode == 0)
                {
                    mHandler.sendEmptyMessage(508);
                    CamSetting.getCamSetting().setCaptureModeValue(3);
                    setCaptureSelected();
                    
                    mHandler.sendEmptyMessageDelayed(205, 300L);
                } 
                else
                {
                    CamSetting.getCamSetting().setCaptureModeValue(3);
                    mHandler.sendEmptyMessage(508);
                }
                
                dismiss();
                break;
                
            case R.id.selfPortraitBtn:
                CamSetting.getCamSetting().setCaptureModeValue(4);	
                setCaptureSelected();
                
                mHandler.sendEmptyMessage(508);
                dismiss();
                break;
    
            case R.id.multiShotBtn:
            {
    
                // Multi-shot also fixes the maximum at 6, resets the scene to 0 and restores the
                // default zoom. It sets the burst count on CameraUtility and calls updateSetting
                // before 508 is posted.
                CamSetting.getCamSetting().setCaptureModeValue(5);
                setCaptureSelected();
                CameraUtility mCamUtil = CameraUtility.getInstance();
    
                // set max shot to 6
                CamSetting.getCamSetting().setcurrentmaxMultishot(6);

                // reset the scene to default
                CamSetting.getCamSetting().setCurrentScene(0);
                mCamUtil.setSceneMode(0, true);
                    
                CamSetting.getCamSetting().setDefaultZoomValue();

                // set capture count
                mCamUtil.setBurstCaptureCount(6);
    
                mCamUtil.updateSetting();
                mHandler.sendEmptyMessage(508);
                dismiss();                   
                break;
            }

            case R.id.flashOnBtn:
            case R.id.lightOnBtn:
				// Flash values are on 0, off 1 and auto 2. The light button ids share these cases
				// and values.
				mController.changeCurrentFlash(0);
				mHandler.sendEmptyMessage(517);
                dismiss();
                break;
                
            case R.id.flashOffBtn:
            case R.id.lightOffBtn:
				mController.changeCurrentFlash(1);
				mHandler.sendEmptyMessage(517);
                dismiss();
                break;
            
            case R.id.flashAutoBtn:
            	// Here dismiss runs before the controller call, unlike on and off, but the same
            	// message 517 is posted.
            	dismiss();
            	mController.changeCurrentFlash(2);
            	mHandler.sendEmptyMessage(517);
                break;
                 
            // Stitch directions are up 0, right 1, left 2 and down 3, and each is followed by
            // message 101.
            case R.id.moveUpBtn:
                CamSetting.getCamSetting().setCurrentStitchMode(0);
                mHandler.sendEmptyMessage(101);
				dismiss();
                break;
                
            case R.id.moveRightBtn:
                CamSetting.getCamSetting().setCurrentStitchMode(1);
                mHandler.sendEmptyMessage(101);
				dismiss();
                break;
                
            case R.id.moveLeftBtn:
                CamSetting.getCamSetting().setCurrentStitchMode(2);
                mHandler.sendEmptyMessage(101);
				dismiss();
                break;
                
            case R.id.moveDownBtn:
                CamSetting.getCamSetting().setCurrentStitchMode(3);
                mHandler.sendEmptyMessage(101);
				dismiss();
                break;
        }
    
		// Every id except the two brightness steppers reaches closedialog, including ids with no
		// case above. So the owner gets message 26 unless the camcorder early return ran.
		int res_id = v.getId();
		if (res_id != R.id.brightminusBtn && res_id != R.id.brightplusBtn)
        {
        	closedialog();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }   
    
    /**
     * closedialog runs before super, so message 26 is posted before the dialog is cancelled.
     */
    @Override
    public void onBackPressed()
    {
        CameraGlobalTools.CameraLogd(TAG, "onBackPressed");
        closedialog();
        super.onBackPressed();
    }
    
    /**
     * Returns true for the five ids that have their own layout, and false for DIALOG_LIGHT_MODE
     * and ids 6 to 10.
     */
    public boolean checkFadeOut()
    {
        switch( currentDialog )
        {
           case DIALOG_CAPTURE_MODE:
           case DIALOG_FLASH_MODE:
           case DIALOG_PANORAMIC_MODE:
           case DIALOG_BRIGHT_MODE:
           case DIALOG_AUTOTIMER_MODE:
              return true;
        }
        
        return false;
    } 

    /**
     * This resets only the display to index 9. Unlike initBrightSet, it writes neither CamSetting
     * nor the exposure offset, so the shown and stored values can differ.
     */
    public void setDefaultBrightValue()
    {
        if ( mCurrentBright != null )
            mCurrentBright.setText( CameraGlobalType.BrightSetting[9] );
        
        if ( mBrightbar != null )
            mBrightbar.setProgress( 9 );   
    }
 
    private void closedialog()
    {
        // cancel the pending fade-out timer and report the dialog as closed
        if( mHandler.hasMessages(25))    	
            mHandler.removeMessages(25);
        	
            
        // Message 26 is posted whether or not a message 25 was pending.
        mHandler.sendEmptyMessage(26);
    }
    
    public void  dismissdialog()
    {
        dismiss();	
    }
    
    /**
     * This changes which branch onKeyDown, checkFadeOut and the focus resync take. It does not
     * rebuild a layout that onCreate has already inflated.
     */
    public void setDialogid(int id)
    {
        currentDialog = id;
    }
    
    /**
     * Returning true consumes the search request, so no search UI opens over the dialog.
     */
    @Override
	public boolean onSearchRequested()
	{
    	return true;
	}
	
    @Override
	public void onWindowFocusChanged(boolean hasFocus) 
    {
		// Only the brightness dialog reacts to regaining focus. mBrightbar is set only by
		// initBrightSet, so the null check also skips this for other layouts.
		if(hasFocus)
		{
			int current_value;
			switch( currentDialog )
	        {
	           case DIALOG_BRIGHT_MODE:
	        	   
	   	    	  // resync the bright bar with the stored value
	   	    	  if (mBrightbar != null)
	   	          {
	   	      		  current_value = CamSetting.getCamSetting().getcurrentBright();
	   	      		  mBrightbar.setProgress(current_value);
	   	      		  mCurrentBright.setText(CameraGlobalType.BrightSetting[current_value]);
	   	      		  CameraGlobalTools.CameraLogd(TAG, "   onWindowFocusChanged "+current_value);
	   	          }
	   	      	 break;
	        }
		}
		
		super.onWindowFocusChanged(hasFocus);		
	}
}
