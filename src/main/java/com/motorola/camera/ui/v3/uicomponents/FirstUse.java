/*
 * Builds the help pages each time FIRST_USE or SETTINGS_OPENED_HELP is entered. For the current
 * orientation, one cling layout per page is inflated into the flipper, and each page's next button
 * is wired to one shared click listener. Rotating while visible rebuilds the pages and keeps the
 * displayed index. Leaving either state empties the flipper, restores the navigation bar colour
 * and removes the component. The page set is fixed once at class load, by whether the
 * camera-activate sensor is supported.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.R;
import com.motorola.camera.SensorService;
import com.motorola.camera.StatusBarManager;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.RotateLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Help overlay that pages through cling layouts in a ViewAnimator during FIRST_USE and
 * SETTINGS_OPENED_HELP. The last page's button ends help and clears the first-time-use setting.
 * UIManager does not join it: the GL HelpScreens answers every help state.
 */
public class FirstUse extends AbstractComponent {
  private static final List<States> sInflationStates;
  static {
    List<States> states = new ArrayList<States>();
    states.add(States.FIRST_USE);
    states.add(States.SETTINGS_OPENED_HELP);
    sInflationStates = Collections.unmodifiableList(states);

    // Without the sensor there are two pages (touch, zoom); with it a third quickdraw page is
    // appended. The arrays are assigned here before their declarations below, which carry no
    // initialisers and so keep these values.
    if (!SensorService.isSensorSupported("TYPE_CAMERA_ACTIVATE")) {
      mPortClings = new int[] { R.layout.cling_touch_port, R.layout.cling_zoom_port };
      mLandClings = new int[] { R.layout.cling_touch_land, R.layout.cling_zoom_land };
    } else {
      mPortClings = new int[] { R.layout.cling_touch_port, R.layout.cling_zoom_port,
          R.layout.cling_quickdraw_port };
      mLandClings = new int[] { R.layout.cling_touch_land, R.layout.cling_zoom_land,
          R.layout.cling_quickdraw_land };
    }
  }

  private static int[] mPortClings;
  private static int[] mLandClings;
  private ViewAnimator mFlipper;

  public FirstUse(View parentView, EventListener eventHandler) {
    super(parentView, eventHandler);
  }

  @Override
  public void rotate(int degree) {
    super.rotate(degree);
    // The displayed index is saved first because createClings removes and re-inflates every page.
    // Portrait and landscape arrays have the same length, so the saved index stays valid.
    if (isViewStubInflated() && (mParentView.getVisibility() == View.VISIBLE)) {
      int currentChild = mFlipper.getDisplayedChild();
      createClings();
      mFlipper.setDisplayedChild(currentChild);
    }
  }

  @Override
  public void onCameraStateEntry(States state) {
    super.onCameraStateEntry(state);
    switch (state) {
      case FIRST_USE:
      case SETTINGS_OPENED_HELP:
        createClings();
        // Help always starts from the first page on entry, whatever page was shown last time.
        mFlipper.setDisplayedChild(0);
        show();
        new StatusBarManager().setNavBarBackgroundColor(
            mParentView.getContext(),
            CameraApp.getInstance().getResources().getColor(R.color.help_background));
        break;
      default:
        break;
    }
  }

  @Override
  public void onCameraStateExit(States state) {
    super.onCameraStateExit(state);
    switch (state) {
      case FIRST_USE:
      case SETTINGS_OPENED_HELP:
        new StatusBarManager().setNavBarBackgroundColor(
            mParentView.getContext(),
            CameraApp.getInstance().getResources().getColor(R.color.status_bar_color));
        // Emptying the flipper drops the inflated pages; the next entry inflates them again.
        mFlipper.removeAllViews();
        remove();
        break;
      default:
        break;
    }
  }

  @Override
  protected void inflateViewStub() {
    mParentView = mViewStub.inflate();
    mViewStub = null;
    mFlipper = (ViewAnimator) mParentView.findViewById(R.id.cling_flipper);
    // Returning true consumes every touch, so taps on the overlay never reach the views beneath
    // it.
    mParentView.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
  }

  @Override
  protected List<States> viewStubInflationStates() {
    return sInflationStates;
  }
  
  private void createClings() {
    loadViewsForOrientation(mOrientation);
    setClickListeners();
    // A fresh drawable is fetched on each rebuild. It is attached only when a quickdraw page
    // exists, since findViewById returns null otherwise.
    AnimationDrawable anim = (AnimationDrawable) CameraApp.getInstance().getResources()
        .getDrawable(R.drawable.quickdraw_cling_anim);
    ImageView animView = (ImageView) mFlipper.findViewById(R.id.cling_quickdraw_anim);
    if (animView != null) {
      animView.setImageDrawable(anim);
    }
    if (anim instanceof AnimationDrawable) {
      anim.start();
    }
  }

  private void loadViewsForOrientation(int ori) {
    mFlipper.removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(mParentView.getContext());
    int[] clings;
    // Orientations 0 and 180 use portrait pages; every other value, such as 90 or 270, uses
    // landscape pages.
    if (ori == 0 || ori == 180)
      clings = mPortClings;
    else
      clings = mLandClings;
    for (int cling : clings) {
      View clingView = inflater.inflate(cling, null);
      RotateLayout rotate = (RotateLayout) clingView.findViewById(R.id.cling_rotate);
      // Each page layout must contain a cling_rotate RotateLayout, which is given the current
      // orientation.
      rotate.setOrientation(ori);
      mFlipper.addView(clingView);
    }
  }

  private View.OnClickListener mClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // With three pages, clicks on pages 0 and 1 advance. A click on page 2 dispatches
      // HELP_COMPLETE and sets first-time-use to false.
      if (mFlipper.getDisplayedChild() < (mFlipper.getChildCount() - 1)) {
        mFlipper.showNext();
      } else {
        mEventHandler.dispatchEvent(new Event(Event.ACTION.HELP_COMPLETE));
        CameraApp.getInstance().getSettings().getFirstTimeUseSetting().setValue(false);
      }
    }
  };

  private void setClickListeners() {
    for (int i = 0; i < mFlipper.getChildCount(); ++i) {
      // Every page layout must contain a cling_next_button; only the last page's button is
      // relabelled as help_done.
      Button button = (Button) mFlipper.getChildAt(i).findViewById(R.id.cling_next_button);
      button.setOnClickListener(mClickListener);
      if (i == (mFlipper.getChildCount() - 1)) {
        button.setText(R.string.help_done);
      }
    }
  }
}
