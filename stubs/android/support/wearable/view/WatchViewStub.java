// Stand-in for the wearable support library's WatchViewStub (com.google.android.support:wearable
// is not served): a FrameLayout holding the watch face's views (declared as its children in the
// layout); once it is attached to a window it tells its OnLayoutInflatedListener, one time.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {
    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private boolean mInflated;
    private OnLayoutInflatedListener mListener;

    public WatchViewStub(Context context) {
        super(context);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mInflated && mListener != null) {
            mInflated = true;
            mListener.onLayoutInflated(this);
        }
    }
}
