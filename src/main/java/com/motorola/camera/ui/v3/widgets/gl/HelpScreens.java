/*
 * Runs a paged help overlay drawn over the camera preview: header, description, a "next"/"got it"
 * button, and per screen a static image, an animated bitmap sequence or an animated ROI. Camera
 * state entry picks a ScreenConfig array from whether this is first use or help opened from
 * settings, whether the quick-draw gesture is available and whether the full DTFE feature is
 * supported. show() configures every texture for one index, positionTextures() lays it out for the
 * orientation, and button taps or back-key entries move the index. DTFE screens chain animations
 * through a Handler, and each posted step runs only if its screen is still current. Textures must
 * be loaded before show() runs.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.QuickDraw;
import com.motorola.camera.R;
import com.motorola.camera.StatusBarManager;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.AnimatedBitmapTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.NinePatchTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Region;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.RoiTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

public class HelpScreens extends iGlComponent {
    private static final String TAG = HelpScreens.class.getSimpleName();

    
    /**
     * Pause before each ROI move on the first DTFE screen, and before the very first move.
     */
    private static final long SCREEN_1_ANIM_DELAY_MS    = 1000;
    private static final long SCREEN_1_ANIM_DUR_MS      = 400;
    /**
     * Screen-2 progress p maps to preview alpha MIN + RANGE * p, so p = 0 gives 0.3, p = 0.5 gives
     * 0.5 and p = 1 gives 0.7.
     */
    private static final float BACKGROUND_ALPHA_MIN = 0.3f;
    private static final float BACKGROUND_ALPHA_RANGE = 0.4f;
    /**
     * Cycled in order, with the last step returning to the first value: 0.5 to 1.0, 1.0 to 0.0,
     * then 0.0 back to 0.5.
     */
    private static final float SCREEN_2_PROGRESS_VALUES[] = { 0.5f, 1.0f, 0.0f };
    private static final long SCREEN_2_ANIM_DELAY_MS    = 500;
    private static final long SCREEN_2_ANIM_DUR_MS      = 500;
    
    
    /**
     * Landscape offsets in dp from the view centre, scaled by mDensity in positionTextures.
     */
    private static final float LAND_HEADER_Y_OFFSET_DP = -22;    
    private static final float LAND_HEADER_X_OFFSET_DP = 120f;    
    
    /**
     * Preview alpha while any help screen is shown; hiding restores it to 1.0.
     */
    private static final float BACKGROUND_ALPHA = 0.50f;    
    private static final float HEADER_TEXT_SIZE_SP = 24f;
    private static final float DESCRIPTION_TEXT_SIZE_SP = 16f;    
    private static final float DESCRIPTION_LINE_SPACE_MULTI = 1.5f;
    private static final float BUTTON_TEXT_SIZE_SP = 16f;
    private static final float PORT_LEFT_TEXT_PADDING_DP = 32f;
    private static final float PORT_HEADER_Y_OFFSET_DP = 58f;    
    private static final float DESCRIPTION_Y_OFFSET_DP = 12f;    
    private static final float PORT_BUTTON_Y_OFFSET_DP = 16f;
    /**
     * A dp value that is multiplied by mDensity wherever it is used as pixels.
     */
    private static final float PADDING = 16;    

    private static final Region NINE_PATCH_DISSECTION = new Region(0.5f, 0.14f, 0.64f, 0.79f);
    
    /**
     * Unlike the other two colours this is a resource id, resolved with getColor() when the header
     * texture is built.
     */
    private static final int HEADER_TEXT_COLOR = R.color.app_theme;    
    private static final int DESCRIPTION_COLOR = Color.WHITE;
    private static final int BUTTON_TEXT_COLOR = Color.WHITE;
    private static final int BUTTON_UNPRESSED_RES = Sprites.BTN_CLING_NORMAL9;
    private static final int BUTTON_PRESS_RES = Sprites.BTN_CLING_PRESSED9;
    
    /**
     * Assigned to the header and description when the overlay is hidden.
     */
    private static final String EMPTY = "";

    private static final float PORT_IMAGE_Y_OFFSET_DP = -30f;
    
    // ROI positions the first DTFE screen cycles through
    private static final PointF[] PORT_SCREEN_1_POS_DP = { 
        new PointF(   0,  -14),
        new PointF(-116,   34),        
        new PointF( 100,   10),
        new PointF( -61,  -67),        
    };    
    /**
     * positionTextures uses only element 0 as the resting ROI position; startScreenAnimation loops
     * through all of them. Values are in dp and are scaled and mirrored per orientation before
     * use.
     */
    private static final PointF[] LAND_SCREEN_1_POS_DP = { 
        new PointF(   0,  148),
        new PointF(  70,  255),
        new PointF(  45,   75),
        new PointF( -58,  222),        
    };

    /**
     * Sequences for help opened from settings. OPT1 adds the quick-capture screen and is chosen
     * when the gesture is available; FULL or LIMITED follows the DTFE_UX_FULL feature.
     */
    private static final ScreenConfig[] HELP_SCREENS_OPT1_DTFE_LIMITED = {
      ScreenConfig.SCREEN_TAKE_PHOTO  ,
      ScreenConfig.SCREEN_ZOOM        ,
      ScreenConfig.SCREEN_QUICK_CAPTURE,
      ScreenConfig.SCREEN_DTFE_HELP_1_LIMITED,
      ScreenConfig.SCREEN_DTFE_HELP_2,
    };
    private static final ScreenConfig[] HELP_SCREENS_OPT2_DTFE_LIMITED = {
      ScreenConfig.SCREEN_TAKE_PHOTO,
      ScreenConfig.SCREEN_ZOOM,
      ScreenConfig.SCREEN_DTFE_HELP_1_LIMITED,
      ScreenConfig.SCREEN_DTFE_HELP_2,      
    };
    /**
     * Same contents as the first-use DTFE_FULL arrays, but a separate instance. onSingleTap
     * compares arrays by identity, so finishing settings help never clears the first-use setting.
     */
    private static final ScreenConfig[] HELP_SCREENS_OPT1_DTFE_FULL = {
      ScreenConfig.SCREEN_TAKE_PHOTO  ,
      ScreenConfig.SCREEN_ZOOM        ,
      ScreenConfig.SCREEN_QUICK_CAPTURE,
      ScreenConfig.SCREEN_DTFE_HELP_1_FULL,
      ScreenConfig.SCREEN_DTFE_HELP_2,
    };
    private static final ScreenConfig[] HELP_SCREENS_OPT2_DTFE_FULL = {
      ScreenConfig.SCREEN_TAKE_PHOTO,
      ScreenConfig.SCREEN_ZOOM,
      ScreenConfig.SCREEN_DTFE_HELP_1_FULL,
      ScreenConfig.SCREEN_DTFE_HELP_2,
    };

    /**
     * First-use sequences. Reaching the end of any of these four arrays sets the first-time-use
     * setting to false.
     */
    private static final ScreenConfig[] FIRST_USE_SCREENS_OPT1 = {
      ScreenConfig.SCREEN_TAKE_PHOTO  ,
      ScreenConfig.SCREEN_ZOOM        ,
      ScreenConfig.SCREEN_QUICK_CAPTURE,
    };
    private static final ScreenConfig[] FIRST_USE_SCREENS_OPT2 = {
      ScreenConfig.SCREEN_TAKE_PHOTO,
      ScreenConfig.SCREEN_ZOOM,
    };
    
    private static final ScreenConfig[] FIRST_USE_SCREENS_OPT1_DTFE_FULL = {
        ScreenConfig.SCREEN_TAKE_PHOTO  ,
        ScreenConfig.SCREEN_ZOOM        ,
        ScreenConfig.SCREEN_QUICK_CAPTURE,
        ScreenConfig.SCREEN_DTFE_HELP_1_FULL,
        ScreenConfig.SCREEN_DTFE_HELP_2,
    };
    private static final ScreenConfig[] FIRST_USE_SCREENS_OPT2_DTFE_FULL = {
        ScreenConfig.SCREEN_TAKE_PHOTO,
        ScreenConfig.SCREEN_ZOOM,
        ScreenConfig.SCREEN_DTFE_HELP_1_FULL,
        ScreenConfig.SCREEN_DTFE_HELP_2,
    };
    
    /**
     * Shown on FIRST_USE_DTFE_HELP; reaching its end sets the first-time DTFE setting to false.
     */
    private static final ScreenConfig[] DTFE_FIRST_USE_SCREENS = {
        ScreenConfig.SCREEN_DTFE_HELP_1_LIMITED,
        ScreenConfig.SCREEN_DTFE_HELP_2,
    };
    
    /**
     * Holds the ROI animations currently running so onPreDraw can advance them. It is cleared on
     * every show, on rotation, on unload and on CLOSE/ERROR.
     */
    private AnimationTracker mAnimationTracker = new AnimationTracker();
    /**
     * Schedules the delayed animation steps; postAnimation is its only poster, and onRotate drops
     * anything still pending.
     */
    private Handler    mHandler = new Handler();
    
    /**
     * Touch handling for the button; its hit texture is the nine-patch, set in
     * loadTexturesDeferred.
     */
    private ButtonTouchBehavior mTouchBehavior = new ButtonTouchBehavior(TAG) {
        @Override
        public void onSingleTap(PointF point) {            
            // A null config means the overlay is hidden, so taps are ignored.
            if (mCurrentScreenConfig == null) return;
                        
            // Advance one page, or finish when past the end. Example: FIRST_USE_SCREENS_OPT2 has
            // length 2, so a tap on index 1 makes it 2, which is >= 2 and completes the help.
            mCurrentScreenIdx++;
            if (mCurrentScreenIdx >= mCurrentScreenConfig.length) {
                // Identity comparison: only these exact first-use arrays clear the first-use flag,
                // even where a settings array has equal contents.
                if (FIRST_USE_SCREENS_OPT1 == mCurrentScreenConfig 
                 || FIRST_USE_SCREENS_OPT2 == mCurrentScreenConfig 
                 || FIRST_USE_SCREENS_OPT1_DTFE_FULL == mCurrentScreenConfig
                 || FIRST_USE_SCREENS_OPT2_DTFE_FULL == mCurrentScreenConfig) {
                    // First time help
                    CameraApp.getInstance().getSettings().getFirstTimeUseSetting().setValue(false);                    
                } else if (DTFE_FIRST_USE_SCREENS == mCurrentScreenConfig){
                    CameraApp.getInstance().getSettings().getFirstTimeDtfeSetting().setValue(false);
                }
                // Hiding sets the config to null before HELP_COMPLETE is dispatched, so any
                // further tap is ignored.
                show(null/*config*/, 0/*idx*/);
                
                mRenderer.dispatchEvent(new Event(Event.ACTION.HELP_COMPLETE));
            } else {
                show(mCurrentScreenConfig, mCurrentScreenIdx);
            }            
        }

        @Override
        protected void updateDrawableState() {
            // The button can redraw its state before loadTexturesDeferred has created the
            // nine-patch.
            if (mNinePatchTexture != null) {
                mNinePatchTexture.setResource(isPressed()? BUTTON_PRESS_RES : BUTTON_UNPRESSED_RES);
            }
        }
    };
    
    /**
     * Height of the navigation bar when the app has a soft TSB, otherwise 0. It shrinks the usable
     * height and shifts every texture in positionTextures.
     */
    private float mTsbOffset;    
    private float mDensity;
    private TextTexture mHeaderTex;
    private TextTexture mDescriptionTex;
    private TextTexture mButtonTex;
    private NinePatchTexture mNinePatchTexture;    
    private RoiTexture mRoiTex;
    private ResourceTexture mResourceTex;
    private AnimatedBitmapTexture mAnimResourceTex;
    
    private int mCurrentScreenIdx;
    /**
     * The array being paged through, or null while hidden. Pending animation runnables compare
     * their screen against mCurrentScreenConfig[mCurrentScreenIdx].
     */
    private ScreenConfig[] mCurrentScreenConfig;
        
    public HelpScreens(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
        
        // The ROI texture is created here but only loaded in loadTexturesDeferred.
        mRoiTex = new RoiTexture(mRenderer, null, null);
    }
    
    @Override
    protected String getTag() {
        return TAG;
    }
        
    @Override
    public synchronized boolean loadTexturesDeferred() {
        mDensity = mRenderer.getSurfaceDensity();
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0;
        
        Resources resources = CameraApp.getInstance().getResources();
        // Placeholder label; show() replaces it with "next" or "got it" for each page.
        mButtonTex = new TextTexture(mRenderer, resources.getString(R.string.help_next).toUpperCase(),
                                                   BUTTON_TEXT_SIZE_SP, BUTTON_TEXT_COLOR, Color.TRANSPARENT);        
        mButtonTex.setVisibility(false);
        mButtonTex.setTypeface(TextTexture.SANS_SERIF_BOLD);
        mButtonTex.setDisplayOrientation(mOrientation);
        mButtonTex.setPreRotation(mOrientation, 0.0f, 0.0f, 1.0f);
                
        // This resource has a pressed state
        mNinePatchTexture = new NinePatchTexture(mRenderer, BUTTON_UNPRESSED_RES, NINE_PATCH_DISSECTION);
        mNinePatchTexture.loadTexture();
        mNinePatchTexture.setVisibility(false);
        mNinePatchTexture.setLayoutPadding(new Region(26f, 11.0f, 26f, 11f));
        // The frame is sized around the label plus the layout padding; show() repeats this
        // whenever the label changes.
        mNinePatchTexture.setContentSize(mButtonTex.getLayoutSize());
        mNinePatchTexture.relayoutTexture();
        
        // Initial text only; show() sets the header for each page.
        mHeaderTex = new TextTexture(mRenderer, resources.getString(R.string.help_dtfe_1_header),
                                                   HEADER_TEXT_SIZE_SP, 
                                                   resources.getColor(HEADER_TEXT_COLOR), Color.TRANSPARENT);
        mHeaderTex.setVisibility(false);
        mHeaderTex.setTypeface(TextTexture.SANS_SERIF);
        mHeaderTex.setDisplayOrientation(mOrientation);
        mHeaderTex.setPreRotation(mOrientation, 0.0f, 0.0f, 1.0f);
        mHeaderTex.setTextAlign(Paint.Align.LEFT);
        // Initial wrap width is the view width minus padding on both sides; positionTextures
        // recomputes it per orientation.
        mHeaderTex.setWordWrapWidth((int)(mViewSize.width - mDensity * PADDING * 2));
        
        mDescriptionTex = new TextTexture(mRenderer, resources.getString(R.string.help_dtfe_1_summary), 
                                                       DESCRIPTION_TEXT_SIZE_SP, DESCRIPTION_COLOR, Color.TRANSPARENT);
        mDescriptionTex.setVisibility(false);
        mDescriptionTex.setTypeface(TextTexture.SANS_SERIF);
        mDescriptionTex.setDisplayOrientation(mOrientation);
        mDescriptionTex.setPreRotation(mOrientation, 0.0f, 0.0f, 1.0f);
        mDescriptionTex.setTextAlign(Paint.Align.LEFT);
        mDescriptionTex.setWordWrapWidth((int)(mViewSize.width - mDensity * PADDING * 2));
        mDescriptionTex.setLineSpacingMultiplier(DESCRIPTION_LINE_SPACE_MULTI);
        
        mRoiTex.loadTexture();
        mRoiTex.setDisplayOrientation(mOrientation);
        mRoiTex.setPreRotation(mOrientation,0.0f,0.0f,1.0f);
        mRoiTex.supportsExposureCompensation(true);        
        mRoiTex.setRoiActive(false);
        
        mResourceTex = new ResourceTexture(mRenderer);
        mResourceTex.loadTexture();
        mResourceTex.setDisplayOrientation(mOrientation);
        // This texture is rotated with setRotation rather than setPreRotation, matching the call
        // in positionTextures.
        mResourceTex.setRotation(mOrientation,0.0f,0.0f,1.0f);
        
        mAnimResourceTex = new AnimatedBitmapTexture(mRenderer);
        mAnimResourceTex.loadTexture();
        mAnimResourceTex.setDisplayOrientation(mOrientation);
        mAnimResourceTex.setPreRotation(mOrientation,0.0f,0.0f,1.0f);
        // Taps count only inside the nine-patch button frame.
        mTouchBehavior.setTexture(mNinePatchTexture);
        mTouchBehavior.setClickable(true);
        
        // Start hidden
        show(null/*config*/, 0/*idx*/);
        return true;
    }
    
    @Override
    protected synchronized void unloadTextures(){
        // Nothing to release if loading never ran.
        if(!isTexInitialized()) return;
        
        // Running animations stop before the textures they drive are unloaded.
        mAnimationTracker.clearAnimations();
        
        mHeaderTex.unloadTexture();
        mDescriptionTex.unloadTexture();
        mNinePatchTexture.unloadTexture();
        mButtonTex.unloadTexture();
        mRoiTex.unloadTexture();
        mResourceTex.unloadTexture();
        mAnimResourceTex.unloadTexture();
    }
    
    @Override
    public void onCameraStateEntry(States state) {
        // State changes that arrive before textures exist are ignored, since show() dereferences
        // them.
        if (!isTexInitialized()) return;
        
        if (States.FIRST_USE == state || States.SETTINGS_OPENED_HELP == state) {
          // The navigation bar takes the help's background while the help shows.
          setNavBarColor(R.color.help_background);
        }
        if (States.FIRST_USE_DTFE_HELP == state) {
          // When the state was re-entered by the back key, checkBackKey already moved a page back
          // or closed the help, so the sequence is not restarted at 0.
          if (!checkBackKey(state)) {
            show(DTFE_FIRST_USE_SCREENS, 0/*idx*/);
          }
        } else if (States.FIRST_USE == state) {
          if (!checkBackKey(state)) {
            CameraApp cameraApp = CameraApp.getInstance();
            
            // DTFE_UX_FULL selects the FULL variants, which use the summary_m description on the
            // first DTFE screen.
            boolean dtfeFull = cameraApp.getAppFeatures().supports(AppFeatures.Feature.DTFE_UX_FULL);
            if(QuickDraw.isGestureAvailable(cameraApp.getApplicationContext())){
              show(dtfeFull ? FIRST_USE_SCREENS_OPT1_DTFE_FULL : FIRST_USE_SCREENS_OPT1, 0/*idx*/);                
            } else {
              show(dtfeFull ? FIRST_USE_SCREENS_OPT2_DTFE_FULL : FIRST_USE_SCREENS_OPT2, 0/*idx*/);
            }
          }
        } else if(States.SETTINGS_OPENED_HELP == state) {
          if (!checkBackKey(state)) {
            CameraApp cameraApp = CameraApp.getInstance();   
            boolean dtfeFull = cameraApp.getAppFeatures().supports(AppFeatures.Feature.DTFE_UX_FULL);
            
            if(QuickDraw.isGestureAvailable(cameraApp.getApplicationContext())){                
                // Without the full feature the settings help still includes the LIMITED DTFE
                // screens, while first use leaves DTFE screens out entirely.
                show(dtfeFull ? HELP_SCREENS_OPT1_DTFE_FULL : HELP_SCREENS_OPT1_DTFE_LIMITED, 0/*idx*/);
            }else{
                show(dtfeFull ? HELP_SCREENS_OPT2_DTFE_FULL : HELP_SCREENS_OPT2_DTFE_LIMITED, 0/*idx*/);
            }
          }
        } else if (States.CLOSE == state
                || States.ERROR == state) {
          // Reset to defaults.
          mCurrentScreenConfig = null;
          // Only the paging state is reset, not texture visibility. Pending posted steps then find
          // a null config and do nothing.
          mCurrentScreenIdx = 0;          
          mAnimationTracker.clearAnimations();
        }
    }
    
    @Override
    public void onCameraStateExit(States state) {
        // Restores the normal nav bar colour; FIRST_USE_DTFE_HELP never changed it.
        if (States.FIRST_USE == state || States.SETTINGS_OPENED_HELP == state) {
          setNavBarColor(R.color.status_bar_color);
        }
    }

    /**
     * Resolves the colour resource and applies it to the navigation bar background.
     */
    private static void setNavBarColor(int colorRes) {
        CameraApp cameraApp = CameraApp.getInstance();
        new StatusBarManager().setNavBarBackgroundColor(cameraApp, cameraApp.getResources().getColor(colorRes));
    }

    @Override
    public synchronized boolean onPreDraw(float[] projection, float[] view, float[] model) {
        if(mNinePatchTexture.mVisible) mAnimationTracker.animationUpdate(projection);        
        if(mAnimResourceTex.mVisible) mAnimResourceTex.onPreDraw(projection, model);
        if(mRoiTex.mVisible) mRoiTex.onPreDraw(projection,model);
        return mNinePatchTexture.mVisible;
    }

    @Override
    public synchronized void onDraw(float[] projection, float[] view, float[] model) {
        mHeaderTex.draw(projection, model);
        mDescriptionTex.draw(projection, model);
        mNinePatchTexture.draw(projection, model);
        mButtonTex.draw(projection, model);
        mRoiTex.draw(projection, model);
        
        mResourceTex.draw(projection, model);
        mAnimResourceTex.draw(projection,model);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize size) {
        // Only the offset is refreshed; layout picks it up on the next show().
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0;
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        // Visibility is read under the lock that show() holds, so a touch never sees a
        // half-configured screen; onTouch runs outside the lock because a tap can call the
        // synchronized show().
        if (!isTexInitialized()) return false;        
        boolean visible;
        synchronized (this) {
            visible = mNinePatchTexture.isVisible();
        }
        return visible? mTouchBehavior.onTouch(event) : false;        
    }
    
    @Override
    public void onRotate(int displayOrientation) {
        // Checked before super.onRotate runs, so it compares against the previous orientation.
        boolean orientChanged = (displayOrientation != mOrientation);
        super.onRotate(displayOrientation);
        
        if (orientChanged && mCurrentScreenConfig != null) {
            // Stops running and pending steps, then re-shows the same page so layout and
            // animations restart in the new orientation.
            mAnimationTracker.clearAnimations();
            mHandler.removeCallbacksAndMessages(null);
            show(mCurrentScreenConfig, mCurrentScreenIdx);
        }
    }
    
    
    /**
     * The state's data carries the event that caused entry. A BACK_KEY steps back one page (index
     * 2 shows index 1) or, on page 0, hides the help and dispatches HELP_COMPLETE without clearing
     * any first-use setting. The data is cleared so the key is consumed once, and true tells the
     * caller not to restart the sequence.
     */
    private boolean checkBackKey(States state) {
      IState.EVENTS event = (IState.EVENTS) state.getStateData();
      if (IState.EVENTS.BACK_KEY == event) {
        if (mCurrentScreenIdx == 0) {
          // back from first screen
          show(null, 0);
          // Completion is dispatched through CameraApp.postRunnable here, rather than directly as
          // onSingleTap does.
          CameraApp.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
              mRenderer.dispatchEvent(new Event(Event.ACTION.HELP_COMPLETE));
            }            
          });
        } else {
          // go back
          mCurrentScreenIdx--;
          show(mCurrentScreenConfig, mCurrentScreenIdx);
        }
        state.setStateData(null);
        return true;
      }
      return false;
    }
    
    /**
     * A null array hides everything and restores the preview alpha to 1.0; otherwise it configures
     * every texture for screenArray[screenIdx], lays them out and starts that page's ROI
     * animation. The config and index are stored last, and posted animation steps compare against
     * them.
     */
    private synchronized void show(ScreenConfig[] screenArray, int screenIdx) {
      if(Util.DEBUG) Log.d(TAG, "show screen:" + 
          (screenArray != null? screenArray[screenIdx] : ScreenConfig.SCREEN_OFF));
        
      Resources resources = CameraApp.getInstance().getResources();
      if (screenArray == null) {
        
        // We are cleaning up
        setBackgroundAlpha(1.0f);
        // The ROI exposure goes back to its middle value in both branches, undoing screen-2
        // progress animation.
        mRoiTex.setExposure(0.5f);
        mAnimationTracker.clearAnimations();
        // Returns this component to dirty-only rendering, the same mode the animation callbacks
        // switch back to when a step ends or is cancelled.
        mRenderer.requestRenderWhenDirty(this);
        mHeaderTex.setText(EMPTY);
        mDescriptionTex.setText(EMPTY);
        mRoiTex.setRoiActive(false);
        mHeaderTex.setVisibility(false);
        mDescriptionTex.setVisibility(false);
        mNinePatchTexture.setVisibility(false);
        mButtonTex.setVisibility(false);
        mRoiTex.setVisibility(false);
        mResourceTex.setVisibility(false);
        mAnimResourceTex.setVisibility(false);
      } else {
        // Need to show a screen
        ScreenConfig config = screenArray[screenIdx];
        
        setBackgroundAlpha(BACKGROUND_ALPHA);
        mRoiTex.setExposure(0.5f); // The default position
        // Animations from the previous page stop before the new page is set up; their pending
        // runnables fail the screen check in postAnimation.
        mAnimationTracker.clearAnimations();
        mRoiTex.cancelAnimation();      
        
        mHeaderTex.setVisibility(true);
        mDescriptionTex.setVisibility(true);
        mNinePatchTexture.setVisibility(true);
        mButtonTex.setVisibility(true);
        
        // Each optional element's visibility comes from the page's config; header, description and
        // button are always visible.
        mRoiTex.setVisibility(config.mShowRoi);
          
        mResourceTex.setVisibility(config.mShowResource);
        mAnimResourceTex.setVisibility(config.mShowAnimResource);
        // INVALID_RES marks a screen with no static image, so the resource is changed only when one
        // exists.
        if(ResourceTexture.INVALID_RES != config.mPortResourceTex){
            // Orientations 90 and 270 use the landscape image, and 0 and 180 the portrait one.
            mResourceTex.setResource(mOrientation != 0 &&
                    mOrientation != 180 ? 
                    config.mLandResourceTex : config.mPortResourceTex);
        }
        
        // Only pages built with the animated-bitmap constructor have frames. The quick-capture
        // page loops five frames of 750+250+250+250+1500 = 3000 ms, restarting without limit.
        if(config.mAnimBitmapRes!=null){
            mAnimResourceTex.setup(config.mAnimBitmapRes, config.mAnimDurations, AnimatedBitmapTexture.RepeatMode.RESTART, AnimatedBitmapTexture.INFINITE);
            mAnimResourceTex.startAnimation();
        }
          
        mHeaderTex.setText(resources.getString(config.mHeaderRes));
        mDescriptionTex.setText(resources.getString(config.mDescriptionRes));
        
        // Last screen shows "got it" instead of "next"
        String buttonText;
        // Example: in a 4-page array indices 0 to 2 show "next" and index 3 shows "got it".
        if (screenIdx < screenArray.length - 1) {
          buttonText = resources.getString(R.string.help_next);
        } else {
          buttonText = resources.getString(com.motorola.camera.R.string.dialog_got_it);
        }      
        mButtonTex.setText(buttonText.toUpperCase());
        
        // The label length changes between "next" and "got it", so the frame is resized before
        // positionTextures reads its layout size.
        mNinePatchTexture.setContentSize(mButtonTex.getLayoutSize());
        
        positionTextures();
        
        // Started after layout so startScreenAnimation can override the ROI's resting position.
        if (config.mShowRoi) {
          startScreenAnimation(config);
        }
      }
      
      mCurrentScreenConfig = screenArray;
      mCurrentScreenIdx    = screenIdx;
    }
    
    /**
     * Computes centre-origin offsets for five slots: button, header, description, ROI and image.
     * Portrait places text top-left and the button bottom-right; landscape works in rotated axes.
     * Every slot then gets the same nav-bar shift and the same mirror for orientations 90 and 180.
     */
    private void positionTextures() {
        if(Util.VERBOSE) { 
            Log.v(TAG, "mDensity:" + mDensity 
                + " screen:" + (mViewSize.width / mDensity) + "x" + (mViewSize.height / mDensity) + " dp" 
                + " tsbOffset:" + mTsbOffset);
        }

        // One rotation, by the display orientation about z, is shared by all textures.
        Rotation rotation = new Rotation(mOrientation, 0f, 0f, 1f);        
        
        mButtonTex.setPreRotation(rotation);
        mNinePatchTexture.setPreRotation(rotation);
        mHeaderTex.setPreRotation(rotation);
        mDescriptionTex.setPreRotation(rotation);
        mRoiTex.setPreRotation(rotation);
        mResourceTex.setRotation(rotation);
        mAnimResourceTex.setPreRotation(rotation);
        
        float padding = PADDING * mDensity;
        
        // The nav-bar height is removed from the usable height: a 1920 px view with a 144 px bar
        // gives 888.
        float halfScreenHeight = (mViewSize.height - mTsbOffset) / 2.0f;
        float halfScreenWidth = (mViewSize.width ) / 2.0f;                
        float landTop,landHeaderLeftOffset;                

        // 0: button, 1: header, 2: description, 3: ROI, 4: image
        Vector3F[] texturePosition = new Vector3F[5];        
        for (int i=0; i<texturePosition.length; ++i) {
            texturePosition[i] = new Vector3F();
        }
       
        if (mOrientation == 0 || mOrientation == 180) {
          float portLeft = PORT_LEFT_TEXT_PADDING_DP * mDensity;
          
          // Example at density 3 on a 1080 px wide view: padding 48, portLeft 96, so the wrap
          // width is 936.
          int wordWrapWidth = (int)(mViewSize.width - padding - portLeft);
          mHeaderTex.setWordWrapWidth(wordWrapWidth);
          mDescriptionTex.setWordWrapWidth(wordWrapWidth);                
          
          // The button sits in the bottom-right corner, inset by padding, with its centre half its
          // size further in.
          texturePosition[0].y = -halfScreenHeight + (PADDING * mDensity) + (mNinePatchTexture.getLayoutSize().y / 2);
          texturePosition[0].x = halfScreenWidth - padding - (mNinePatchTexture.getLayoutSize().x / 2);
          
          // The header's top sits PORT_HEADER_Y_OFFSET_DP below the top edge, and its left edge is
          // at portLeft.
          texturePosition[1].y = halfScreenHeight - (PORT_HEADER_Y_OFFSET_DP * mDensity) - (mHeaderTex.getLayoutSize().y / 2);
          texturePosition[1].x = - halfScreenWidth + portLeft + (mHeaderTex.getLayoutSize().x / 2);
          
          // The description starts below the header's full height plus a DESCRIPTION_Y_OFFSET_DP
          // gap.
          texturePosition[2].y = halfScreenHeight - (PORT_HEADER_Y_OFFSET_DP * mDensity) 
                              - (mHeaderTex.getLayoutSize().y) 
                              - (DESCRIPTION_Y_OFFSET_DP * mDensity) 
                              - (mDescriptionTex.getLayoutSize().y / 2);
          texturePosition[2].x = portLeft + -halfScreenWidth + (mDescriptionTex.getLayoutSize().x / 2);
          
          // Resting ROI position; on DTFE-1 pages startScreenAnimation immediately replaces it
          // with the same first point, adjusted for the nav bar.
          texturePosition[3].x = PORT_SCREEN_1_POS_DP[0].x * mDensity;
          texturePosition[3].y = PORT_SCREEN_1_POS_DP[0].y * mDensity;

          texturePosition[4].y = PORT_IMAGE_Y_OFFSET_DP * mDensity;
          texturePosition[4].x = 0;

        } else {            
            // Landscape offsets come from the LAND_* constants in dp.
            landTop = LAND_HEADER_Y_OFFSET_DP * mDensity;
            landHeaderLeftOffset = LAND_HEADER_X_OFFSET_DP * mDensity;
            // In landscape the textures are rotated, so x and y of the layout sizes are swapped
            int wordWrapWidth = (int)(halfScreenHeight - padding - Math.abs(landTop));
            mHeaderTex.setWordWrapWidth(wordWrapWidth);
            mDescriptionTex.setWordWrapWidth(wordWrapWidth);

            // The button's y uses the frame's layout x and its x uses layout y, following the
            // swapped axes.
            texturePosition[0].y = -halfScreenHeight        + padding + mNinePatchTexture.getLayoutSize().x/2;
            texturePosition[0].x = -halfScreenWidth     + padding + mNinePatchTexture.getLayoutSize().y/2;
            texturePosition[1].y = landTop                 - mHeaderTex.getLayoutSize().x/2;
            texturePosition[1].x = halfScreenWidth      - landHeaderLeftOffset - mHeaderTex.getLayoutSize().y/2;
            texturePosition[2].y = landTop                 - mDescriptionTex.getLayoutSize().x/2;
            // The description sits beside the header along x, offset by the header's full rotated
            // height plus the gap.
            texturePosition[2].x = halfScreenWidth      - landHeaderLeftOffset - mHeaderTex.getLayoutSize().y - (DESCRIPTION_Y_OFFSET_DP * mDensity)
                                                                                - mDescriptionTex.getLayoutSize().y/2;
            texturePosition[3].x = LAND_SCREEN_1_POS_DP[0].x * mDensity;
            texturePosition[3].y = LAND_SCREEN_1_POS_DP[0].y * mDensity;
            // Equals (halfScreenHeight + landTop) / 2; with 888 and -66 the image is centred at
            // 411.
            texturePosition[4].y = halfScreenHeight - (halfScreenHeight - landTop)/2;
            texturePosition[4].x = 0;
        }

        // Every offset is shifted by half the nav bar, then mirrored for 90 and 180. Example at
        // 180: y - t/2 becomes -y + t/2, so after mirroring each orientation ends up moved by +t/2
        // in y.
        for (Vector3F v : texturePosition) {
            v.add(0f, mOrientation == 0 || mOrientation == 270 ?
            +mTsbOffset / 2.0f :
            -mTsbOffset / 2.0f, 0f);
            v.multiply(mOrientation == 0 || mOrientation == 270 ? 1 : -1);
        }

        // The label and its frame share slot 0, so the text is centred in the button.
        mButtonTex.setPostTranslation(texturePosition[0]);
        mNinePatchTexture.setPostTranslation(texturePosition[0]);
        mHeaderTex.setPostTranslation(texturePosition[1]);
        mDescriptionTex.setPostTranslation(texturePosition[2]);
        mRoiTex.setPostTranslation(texturePosition[3]);

        mResourceTex.setPostTranslation(texturePosition[4]);
        mAnimResourceTex.setPostTranslation(texturePosition[4]);
    }
    
    /**
     * DTFE-1 pages loop the ROI through its position list, starting after a 1000 ms delay. The
     * DTFE-2 page loops exposure progress immediately. Other pages have no ROI animation.
     */
    private void startScreenAnimation(ScreenConfig screenConfig) {
      if ((ScreenConfig.SCREEN_DTFE_HELP_1_LIMITED == screenConfig) ||
    	  (ScreenConfig.SCREEN_DTFE_HELP_1_FULL == screenConfig)) {
        PointF[] position; float tsbOffset = 0.0f;
        if (mOrientation == 0 || mOrientation == 180) {
          position = PORT_SCREEN_1_POS_DP;
        } else {
          position = LAND_SCREEN_1_POS_DP;
          
          // Only orientation 90 removes the full nav-bar height before mirroring, so there the
          // final y is -y + mTsbOffset.
          tsbOffset = mOrientation == 90 ? mTsbOffset : 0.0f;
        }
                
        Vector3F[] multiPos = new Vector3F[position.length];
        for (int i=0; i<multiPos.length; ++i) {
          // dp positions become pixels here, as in positionTextures.
          multiPos[i] = new Vector3F(position[i].x * mDensity, position[i].y * mDensity - tsbOffset, 0f);
          // Same mirroring as positionTextures, so looped positions line up with the laid-out ROI.
          multiPos[i].multiply(mOrientation == 0 || mOrientation == 270 ? 1 : -1);
        }
        
        // Position the ROI in the right place, before we even animate it
        mRoiTex.setPostTranslation(multiPos[0]);
        mRoiTex.setRoiActive(false);
        // Starts the loop at animation 0, moving from position 0 toward position 1.
        postAnimation(getScreen1Animations(multiPos, screenConfig), 0/*idx*/, SCREEN_1_ANIM_DELAY_MS, screenConfig);
          
      } else if (ScreenConfig.SCREEN_DTFE_HELP_2==screenConfig) {
        // The ROI is active throughout the progress loop on screen 2, whereas screen 1 switches it
        // on and off.
        mRoiTex.setRoiActive(true);
        postAnimation(getScreen2Animations(), 0/*idx*/, 0, screenConfig);
      }
    }
    
    /**
     * Builds a ring: animation i moves from position i to i+1, the last one wraps back to 0, and
     * each carries the index to post next. With four positions the cycle is 0→1, 1→2, 2→3, 3→0,
     * each 400 ms after a 1000 ms pause, or 5600 ms per lap, running until the page changes.
     */
    private Animation[] getScreen1Animations(final Vector3F[] positionData, final ScreenConfig screenConfig) {      
        RoiTranslateAnimation[] animations = new RoiTranslateAnimation[positionData.length];        
        for (int i=0; i<positionData.length; ++i) {
            AnimationCallbackAdapter armedCallback = new AnimationCallbackAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Rendering drops back to dirty-only between steps, then the next step is
                    // scheduled after the pause.
                    mRenderer.requestRenderWhenDirty(HelpScreens.this);
                    postAnimation(animations, ((RoiTranslateAnimation)animation).mNextIdx, 
                        SCREEN_1_ANIM_DELAY_MS, screenConfig);
                }
                
                @Override
                public void onAnimationStart(Animation animation) {
                    mRenderer.requestRenderContinuesly(HelpScreens.this);
                    // mNextIdx 1 marks the step leaving position 0, which fades the ROI on;
                    // mNextIdx 0 marks the step returning to position 0, which fades it off. The
                    // ROI is therefore enabled only while it is away from its start.
                    if (((RoiTranslateAnimation)animation).mNextIdx == 1 ) 
                          mRoiTex.animateEnable(true/*enable*/, true/*preserveAlpha*/);
                    
                    else if (((RoiTranslateAnimation)animation).mNextIdx == 0)
                          mRoiTex.animateEnable(false/*disable*/, true/*preserveAlpha*/);
                          
                }
                
                @Override
                public void onAnimationCancel(Animation animation) {
                    mRenderer.requestRenderWhenDirty(HelpScreens.this);
                }
            };
            
            // The end point wraps to positionData[0] for the last step, closing the ring.
            animations[i] = new RoiTranslateAnimation(armedCallback, SCREEN_1_ANIM_DUR_MS,
                    positionData[i], 
                    (i == positionData.length - 1) ? 
                            positionData[0] : positionData[i+1], 
                    Animation.RepeatMode.RESTART, 
                    0/*repeat*/, 
                    (i == animations.length - 1)? 
                            0 : i+1/*nextIdx*/);        
            animations[i].setInterpolator(new DecelerateInterpolator());
        }
        return animations;
    }
    
    /**
     * Three progress steps of 500 ms with 500 ms pauses (0.5→1.0, 1.0→0.0, 0.0→0.5), looping via
     * mNextIdx. Each value drives both ROI exposure and preview alpha.
     */
    private Animation[] getScreen2Animations() {
      
      RoiProgressAnimation[] animations = new RoiProgressAnimation[SCREEN_2_PROGRESS_VALUES.length];        
      for (int i=0; i<SCREEN_2_PROGRESS_VALUES.length; ++i) {
        GeneralAnimation.GeneralAnimationCallback animCB = new GeneralAnimation.GeneralAnimationCallback() {
          @Override
          public void onAnimationEnd(Animation animation) {
            mRenderer.requestRenderWhenDirty(HelpScreens.this);
            // The screen is fixed to SCREEN_DTFE_HELP_2, the only page that uses these animations.
            postAnimation(animations, ((RoiProgressAnimation)animation).mNextIdx, SCREEN_2_ANIM_DELAY_MS, ScreenConfig.SCREEN_DTFE_HELP_2);
          }

          @Override
          public void onAnimationStart(Animation animation) {
            mRenderer.requestRenderContinuesly(HelpScreens.this);  
          }

          @Override
          public void onAnimationCancel(Animation animation) {
            mRenderer.requestRenderWhenDirty(HelpScreens.this);
          }

          @Override
          public void applyValue(Animation animation, float value) {
            mRoiTex.setExposure(value);
            // Example: a value of 1.0 gives alpha 0.3 + 0.4 = 0.7, and 0.0 gives 0.3.
            setBackgroundAlpha(BACKGROUND_ALPHA_MIN + BACKGROUND_ALPHA_RANGE * value);
          }
        };

        animations[i] = new RoiProgressAnimation(animCB, SCREEN_2_ANIM_DUR_MS, 
            SCREEN_2_PROGRESS_VALUES[i], 
            (i == SCREEN_2_PROGRESS_VALUES.length - 1) ? SCREEN_2_PROGRESS_VALUES[0] : SCREEN_2_PROGRESS_VALUES[i+1], 
            Animation.RepeatMode.RESTART, 
            0/*repeat*/, 
            (i == animations.length - 1)? 0 : i+1/*nextIdx*/);
        
        animations[i].setInterpolator(new DecelerateInterpolator());
      }
      return animations;
    }

    /**
     * Runs animations[idx] on the ROI texture after the delay and registers it with the tracker
     * under the screen's ordinal. The screen check makes steps left over from a previous page, a
     * hidden overlay or a reset do nothing.
     */
    private void postAnimation(final Animation[] animations, final int idx, 
        long delay, final ScreenConfig screen) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              // Only start if the screen the animation belongs to is still displayed
              if (mCurrentScreenConfig != null
                  && screen == mCurrentScreenConfig[mCurrentScreenIdx]) {
                animations[idx].startAnimation(mRoiTex, mOrientation);
                mAnimationTracker.addAnimation(animations[idx], screen.ordinal());
              }
            }                   
        }, delay);
    }
    
    /**
     * The camera preview component is looked up through the texture manager and its alpha is set,
     * dimming the live preview behind the help text.
     */
    private void setBackgroundAlpha(float alpha) {
        ((CameraPreview) mTextureManager.getComponent(TextureManager.DrawOrder.CAMERA_PREVIEW))
                  .setPreviewAlpha(alpha);
    }
    
    /**
     * Static description of one help page: header and description string ids, an optional
     * portrait/landscape image or animated frame list, and flags for which optional textures are
     * visible.
     */
    private enum ScreenConfig {
        /**
         * The same sprite is used for both orientations.
         */
        SCREEN_TAKE_PHOTO(R.string.help_header_1, R.string.help_desc_1, Sprites.HELP_TOUCH_ANYWHERE_PORT, Sprites.HELP_TOUCH_ANYWHERE_PORT, 
                		false, true, false),
        
        SCREEN_ZOOM(R.string.help_header_2, R.string.help_desc_2, Sprites.HELP_DRAG_TO_ZOOM_PORT, Sprites.HELP_DRAG_TO_ZOOM_PORT,
                		false, true, false),
        
        /**
         * Five frames alternating between the front and back gesture sprites, each with its own
         * duration in ms.
         */
        SCREEN_QUICK_CAPTURE(R.string.help_header_3, R.string.help_desc_3, 
            		new int[] {Sprites.HELP_GESTURE_FRONT, Sprites.HELP_GESTURE_BACK, Sprites.HELP_GESTURE_FRONT,
            		        Sprites.HELP_GESTURE_BACK, Sprites.HELP_GESTURE_FRONT},
                    new long[] {750, 250, 250, 250,1500}, 
                    false, false, true),
        
        /**
         * INVALID_RES for both image resources means no static image; these screens use the ROI
         * instead.
         */
        SCREEN_DTFE_HELP_1_LIMITED(R.string.help_dtfe_1_header, R.string.help_dtfe_1_summary, ResourceTexture.INVALID_RES, ResourceTexture.INVALID_RES, 
                		true/*roi*/, false, false),
        
        SCREEN_DTFE_HELP_1_FULL(R.string.help_dtfe_1_header, R.string.help_dtfe_1_summary_m, ResourceTexture.INVALID_RES, ResourceTexture.INVALID_RES, 
                        true/*roi*/, false, false),
        
        SCREEN_DTFE_HELP_2(R.string.help_dtfe_2_header, R.string.help_dtfe_2_summary, ResourceTexture.INVALID_RES, ResourceTexture.INVALID_RES, 
                		true/*roi*/, false, false),
        
        /**
         * Used only in show's debug log to name the hidden state; no screen array contains it.
         */
        SCREEN_OFF(-1, -1, ResourceTexture.INVALID_RES, ResourceTexture.INVALID_RES, 
                		false/*ROI*/, false/*Resource*/, false/*AnimBitmap*/);
        
        private int mHeaderRes;
        private int mDescriptionRes;
        /**
         * ResourceTexture.INVALID_RES means the page has no static image, and show() then leaves
         * the image texture's resource unchanged.
         */
        private int mPortResourceTex;
        private int mLandResourceTex;
        private boolean mShowRoi;
        private boolean mShowResource;
        private boolean mShowAnimResource;        
        /**
         * Parallel to mAnimBitmapRes, one duration per frame. Both are null for static-image
         * pages, and show() tests mAnimBitmapRes for null.
         */
        private long[] mAnimDurations;
        private int[] mAnimBitmapRes;
        
        // Static image per orientation
        ScreenConfig(int headerRes, int messageRes, 
          int imageResourcePort, int imageResourceLand, 
          boolean showRoi, boolean showResource, boolean showAnimResources) {
          mHeaderRes = headerRes;
          mDescriptionRes = messageRes;
          mPortResourceTex = imageResourcePort;
          mLandResourceTex = imageResourceLand;
          mShowRoi = showRoi;
          mShowResource = showResource;
          mShowAnimResource = showAnimResources;
          mAnimBitmapRes = null;
          mAnimDurations = null;
        }
        
        // Animated bitmap sequence
        ScreenConfig(int headerRes, int messageRes,
                int[] animBitmapResources, long[] animDurations,
                boolean showRoi, boolean showResource, boolean showAnimResources) {
            // Animated pages have no static image, so both image ids are set to INVALID_RES.
            mHeaderRes = headerRes;
            mDescriptionRes = messageRes;
            mPortResourceTex = ResourceTexture.INVALID_RES;
            mLandResourceTex = ResourceTexture.INVALID_RES;
            
            mAnimBitmapRes = animBitmapResources;
            mAnimDurations = animDurations;
            mShowRoi = showRoi;
            mShowResource = showResource;
            mShowAnimResource = showAnimResources;            
        }
    }
    
    /**
     * Progress animation that records which animation in its ring to post after it ends; the last
     * one holds 0 to wrap.
     */
    private static class RoiProgressAnimation extends GeneralAnimation {
        private final int mNextIdx;

        public RoiProgressAnimation(GeneralAnimation.GeneralAnimationCallback callback, long duration,
            float startValue, float endValue, Animation.RepeatMode repeatMode, int repeatCount, int nextIdx) {
          super(callback, duration, startValue, endValue, repeatMode, repeatCount);
          mNextIdx = nextIdx;
        }
    }

    /**
     * Translate animation that records which animation in its ring to post after it ends; the last
     * one holds 0 to wrap, and the value also tells the start callback when to enable or disable
     * the ROI.
     */
    private static class RoiTranslateAnimation extends TranslateAnimation {
        private final int mNextIdx;

        public RoiTranslateAnimation(Animation.AnimationCallback callback, long duration,
            Vector3F startPosition, Vector3F endPosition, Animation.RepeatMode repeatMode, int repeatCount,
            int nextIdx) {
          super(callback, duration, startPosition, endPosition, repeatMode, repeatCount);
          mNextIdx = nextIdx;
        }
    }
}
