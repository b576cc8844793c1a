/*
 * Turns the views it is inflated with into a face-filter picker. When inflation finishes, it
 * refills the shared static filter list with seven values, inflates the scene-set layout into its
 * filterlayout child, wires the previous and next buttons, and shows filter 0. A click asks the
 * indicator for a new position, maps it through the shared list to a filter value, updates the
 * highlight and title, and posts the title to the handler given in setParams. A lock flag lets one
 * change through until unlock() is called, and setParams must come before the first click.
 */
package com.motorola.Camera.View.Control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.Camera.CameraGlobalTools;
import com.motorola.Camera.CameraGlobalType;
import com.motorola.Camera.R;
import com.motorola.Camera.View.IndicatorView;
import com.motorola.Camera.View.ScenesScroll;

import java.util.List;

public class OnFaceFilterController extends RelativeLayout implements
    View.OnClickListener {
  private static final String TAG = "OnFaceFilterController";
  public static final int DefaultTimeout = 5000;
  private Context mContext;
  /**
   * Set on each accepted click and cleared only by unlock() or a fresh inflation, so a second
   * click before unlock() is ignored.
   */
  private boolean mLock = false;

  /**
   * Holds the filter value, not the indicator position, from the last click; it stays 0 until
   * then, which matches the title initScenesSet shows.
   */
  private int mCurrentFilter;
  /**
   * Refers to the shared static CameraGlobalType.filterListC, so a change made through either
   * reference is seen through the other.
   */
  private List<Integer> mFilterItemList;
  private int mFilterTitleArrayID;

  // template view
  private RelativeLayout mFilterSet;

  // scenes mode object
  private TextView mFilterTitle;
  private TextView mFilterDesc;
  private IndicatorView mFilterIndicator;
  private ImageView mNextScenesButton;
  private ImageView mPreScenesButton;

  // config var
  private int mFaceFilterIndicatorNum;

  private Handler mMainHandler;
  private int mOrientation;

  public OnFaceFilterController(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
  }

  public OnFaceFilterController(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }

  public OnFaceFilterController(Context context) {
    super(context);
    mContext = context;
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.scenes_pre:
        onClickPre();
        break;
      case R.id.scenes_next:
        onClickNext();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onFinishInflate() {
    mLock = false;
    initForMode();
    initScenesSet();
    super.onFinishInflate();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);
  }

  /**
   * mFilterDesc is made invisible in initScenesSet, so this text does not show while that view
   * stays invisible.
   */
  public void setFaceInfo(int facenum) {
    String strFace = "FaceNum : " + facenum;
    mFilterDesc.setText(strFace);
  }

  private void initForMode() {
    // The shared static list is refilled with the values 0 to 6. The values also index
    // R.array.facefilterName, so that array needs at least seven entries.
    int FILTER_MODE_NUM = 7;
    CameraGlobalType.filterListC.clear();
    for (int i = 0; i < FILTER_MODE_NUM; i++) {
      CameraGlobalType.filterListC.add(i);
    }
    mFaceFilterIndicatorNum = FILTER_MODE_NUM;
    mFilterTitleArrayID = R.array.facefilterName;
    mFilterItemList = CameraGlobalType.filterListC;

  }

  private void initScenesSet() {
    LayoutInflater inflate = (LayoutInflater) mContext.getSystemService("layout_inflater");
    mFilterSet = (RelativeLayout) findViewById(R.id.filterlayout);
    // With a non-null root, LayoutInflater.inflate attaches the sceneset views to filterlayout and
    // returns that root, so mFilterSet still refers to the container and the findViewById calls
    // below reach the new children.
    mFilterSet = (RelativeLayout) inflate.inflate(R.layout.sceneset, mFilterSet);
    mFilterSet.setVisibility(View.VISIBLE);

    mFilterDesc = (TextView) findViewById(R.id.scenes_desc);
    mFilterDesc.setVisibility(View.INVISIBLE);
    mPreScenesButton = (ImageView) findViewById(R.id.scenes_pre);
    if (mPreScenesButton != null) {
      mPreScenesButton.setOnClickListener(this);
    }
    mNextScenesButton = (ImageView) findViewById(R.id.scenes_next);
    if (mNextScenesButton != null) {
      mNextScenesButton.setOnClickListener(this);
    }

    mFilterIndicator = (IndicatorView) findViewById(R.id.scenes_indicator);
    mFilterIndicator.setMaxNum(mFaceFilterIndicatorNum);
    if (mFilterIndicator != null) {
      mFilterIndicator.setIndicatorNum(7);
    } else {
      CameraGlobalTools.CameraLogv(TAG, "mFaceFilterIndicatorNum is null  ");
    }
    mFilterTitle = (TextView) findViewById(R.id.scenes_title);
    ScenesScroll scenesScroll = (ScenesScroll) findViewById(R.id.scenes_flipper);
    scenesScroll.setVisibility(View.INVISIBLE);
    // Unlike changeCurrentScenes, changeCurrentFilter only sets highlight and title and sends no
    // handler message.
    changeCurrentFilter(0);
  }

  private void changeCurrentFilter(int currentScenes) {
    CameraGlobalTools.CameraLogv(TAG, "changeCurrentFilter ");
    if (mFilterIndicator != null) {
      // indexOf turns the filter value back into an indicator position; with the list 0 to 6 they
      // are equal, e.g. value 3 highlights position 3.
      mFilterIndicator.setHighlighted(mFilterItemList.indexOf(currentScenes));
      mFilterTitle.setText(getResources().getStringArray(mFilterTitleArrayID)[currentScenes]);
    }
  }

  public void show() {
    setVisibility(View.VISIBLE);
    invalidate();
  }

  public void setParams(int orientation, Handler handler) {
    mOrientation = orientation;
    mMainHandler = handler;
  }

  public void setOrientation(int orientation) {
    mOrientation = orientation;
  }

  public void onClickPre() {
    if (!mLock) {
      mLock = true;
      mFilterItemList = CameraGlobalType.filterListC;
      // Previous() is used as a position in the list and then mapped to the value stored there;
      // with values 0 to 6, position 6 gives filter 6.
      mCurrentFilter = mFilterIndicator.Previous();
      mCurrentFilter = mFilterItemList.get(mCurrentFilter);
      changeCurrentScenes(mCurrentFilter);
    }
  }

  public void onClickNext() {
    if (!mLock) {
      mLock = true;
      mFilterItemList = CameraGlobalType.filterListC;
      mCurrentFilter = mFilterIndicator.Next();
      mCurrentFilter = mFilterItemList.get(mCurrentFilter);
      changeCurrentScenes(mCurrentFilter);
    }
  }

  /**
   * Also sends message 503 with the title string in obj, so mMainHandler must already have been
   * set by setParams.
   */
  private void changeCurrentScenes(int currentFilter) {
    Log.d(TAG, "OnScreenController:changeCurrentScenes:" + currentFilter);
    mFilterIndicator.setHighlighted(mFilterItemList.indexOf(currentFilter));
    String strTitle = getResources().getStringArray(mFilterTitleArrayID)[currentFilter];
    mFilterTitle.setText(strTitle);
    Message msg = new Message();
    msg.what = 503;
    msg.obj = strTitle;
    mMainHandler.sendMessage(msg);
  }

  public int getCurrentFilter() {
    return mCurrentFilter;
  }

  public void unlock() {
    Log.d(TAG, "OnScreenController:unlock:");
    mLock = false;
  }

  public void lock() {
    mLock = true;
  }

  public boolean isLock() {
    return mLock;
  }

  /**
   * Frees the indicator and scene-set backgrounds and drops the context and handler; the click
   * path uses the indicator and handler without null checks, so clicks are not to be handled after
   * this.
   */
  public void release() {
    if (mFilterIndicator != null) {
      CameraGlobalTools.unbindDrawable(mFilterIndicator.getBackground());
      mFilterIndicator = null;
    }
    if (mFilterSet != null) {
      CameraGlobalTools.unbindDrawable(mFilterSet.getBackground());
      mFilterSet = null;
    }
    if (mContext != null) {
      mContext = null;
    }
    if (mMainHandler != null) {
      mMainHandler = null;
    }
  }
}
