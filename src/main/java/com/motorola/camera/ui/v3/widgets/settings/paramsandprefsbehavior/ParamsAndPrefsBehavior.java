package com.motorola.camera.ui.v3.widgets.settings.paramsandprefsbehavior;

import android.os.Handler;

import com.motorola.camera.EventListener;
import com.motorola.camera.settings.AppSettings;

/**
 * Abstract class that represents the logic protocol that the buttons should follow for
 * each kind of setting <br>
 * e.g. toogle button, list button, toogle button with sub-list behavior.
 * <br> See also:
 * {@link ListParamsAndPrefsBehavior}
 */
public abstract class ParamsAndPrefsBehavior {

  /**
   * Handler for events posting
   * <br>See also:
   * {@link Handler}
   * */
  protected Handler mHandler = new Handler();

  /**
   * This variable represents the current toogle state of the button.
   * <br>If the options list is on a show state, then <code>true</code> should be given to
   * <code>mIsButtonOn</code>. Otherwise <code>false</code>.
   * */
  protected volatile boolean mIsButtonOn;


  /**
   * This variable represents the enable state of the button.
   * <br>If the button is enable <code>mIsButtonEnabled</code> should be <code>true</code>.
   * Otherwise <code>false</code>.
   */
  protected volatile boolean mIsButtonEnabled;


  /**
   * This variable represents the filter state of the button.
   * <br>If the button doesn't have to be shown <code>mIsFiltered</code> should be <code>true</code>.
   * Otherwise <code>false</code>.
   */
  protected volatile boolean mIsFiltered;

  /**
   * This variable represents the setting to which the button belongs.
   * <br>See also:
   * {@link AppSettings.SETTING}
   * */
  protected final AppSettings.SETTING mSetting;

  /**
   * Gets the current <code>mIsButtonOn</code> state.
   * */
  public boolean getButtonOnState() {
    // The flags are volatile so other threads see the latest write, but each getter reads on its
    // own, so two calls may return states from different refreshes.
    return mIsButtonOn;
  }


  /**
   * Get the enable state of the button
   * @return <code>mIsButtonEnabled</code>
   */
  public boolean getButtonEnabledState() {
    return mIsButtonEnabled;
  }

  /**
   * Get the filter state of the button
   * @return <code>mIsFiltered</code>
   */
  public boolean isFiltered() {
    return mIsFiltered;
  }

  /**
   * Abstract method that represents the single tap action on a button.
   * */
  public abstract void singleTap(EventListener eventHandler);

  /**
   * Construct the object with the setting
   * @param setting - {@link AppSettings.SETTING}
   */
  public ParamsAndPrefsBehavior(AppSettings.SETTING setting){
    // Field initializers run before this body, so the Handler is created on the constructing
    // thread and bound to its Looper. Constructing on a thread without a Looper throws, and posted
    // events run on that thread.
    mSetting = setting;
  }

  /**
   * Refresh the settings based on current value
   */
  public abstract void refreshSettings();

  /**
   * Notification that the list dialog has been closed
   */
  public abstract void listDialogClosed();


  /**
   * Get the current setting value position
   * @return position
   */
  public abstract int getSelectedPosition();

  @Override
  public String toString() {
    // Logged in debug builds after construction and after each settings refresh.
    return mSetting+" mIsButtonOn:"+mIsButtonOn+", mIsButtonEnabled:"+mIsButtonEnabled+", mIsFiltered:"+mIsFiltered;
  }

}
