/*
 * Shows a tidbit's actions as a list that slides up from below the display and reports the tapped
 * action to a listener. newInstance stores the tidbit and a weak reference to the listener in
 * plain fields, not in the Fragment arguments Bundle, so an instance re-created by the framework
 * has a null tidbit and onStart leaves the list empty. onStart sorts the actions into a fixed
 * display order, with a separate order for event tidbits, and builds the adapter from that sorted
 * list. A click passes the action at the same position back to the listener. onCreateAnimator
 * supplies the reverse slide on exit when no other animator is given.
 */
package com.motorola.camera.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.ITidbitData;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction.Resource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlwaysAwareFragment extends Fragment {

    private static final String TAG = AlwaysAwareFragment.class.getSimpleName();

    private static final int SLIDE_DURATION = 300;
    private static final String PROP_Y = "y";

    /**
     * Display ranking for actions: a resource's index in this list is its sort key.
     */
    private static final List<TidbitAction.Resource> ACTION_ORDER;
    /**
     * Shorter ranking used for event tidbits. Resources not listed here, such as DIAL, get index
     * -1 and so sort ahead of EVENT.
     */
    private static final List<TidbitAction.Resource> ACTION_ORDER_EVENT;
    private static final Comparator<TidbitAction> UI_COMPARATOR;
    private static final Comparator<TidbitAction> UI_COMPARATOR_EVENT;
    static {
        ACTION_ORDER = new ArrayList<TidbitAction.Resource>();
        ACTION_ORDER.add(Resource.CONTACT);
        ACTION_ORDER.add(Resource.DIAL);
        ACTION_ORDER.add(Resource.SMS);
        ACTION_ORDER.add(Resource.EMAIL);
        ACTION_ORDER.add(Resource.WEB);
        ACTION_ORDER.add(Resource.LOCATION);
        ACTION_ORDER.add(Resource.EVENT);
        ACTION_ORDER.add(Resource.SHARE);
        ACTION_ORDER.add(Resource.WIFI);
        ACTION_ORDER.add(Resource.SEARCH);
        ACTION_ORDER.add(Resource.COPY);

        ACTION_ORDER_EVENT = new ArrayList<TidbitAction.Resource>();
        ACTION_ORDER_EVENT.add(Resource.EVENT);
        ACTION_ORDER_EVENT.add(Resource.LOCATION);
        ACTION_ORDER_EVENT.add(Resource.SHARE);
        ACTION_ORDER_EVENT.add(Resource.WIFI);
        ACTION_ORDER_EVENT.add(Resource.COPY);

        UI_COMPARATOR = new Comparator<TidbitAction>() {
            @Override
            public int compare(TidbitAction lhs, TidbitAction rhs) {
                // indexOf returns -1 for a resource missing from ACTION_ORDER, so such actions
                // sort before every listed one. Collections.sort is stable, so actions of equal
                // rank keep the order getAllActions returned.
                int lhsIndex = ACTION_ORDER.indexOf(lhs.mResource);
                int rhsIndex = ACTION_ORDER.indexOf(rhs.mResource);
                return lhsIndex == rhsIndex ? 0 : lhsIndex < rhsIndex ? -1 : 1;
            }
        };

        UI_COMPARATOR_EVENT = new Comparator<TidbitAction>() {
            @Override
            public int compare(TidbitAction lhs, TidbitAction rhs) {
                int lhsIndex = ACTION_ORDER_EVENT.indexOf(lhs.mResource);
                int rhsIndex = ACTION_ORDER_EVENT.indexOf(rhs.mResource);
                return lhsIndex == rhsIndex ? 0 : lhsIndex < rhsIndex ? -1 : 1;
            }
        };
    }

    public interface OnAlwaysAwareActionListener {
        public void onActionSelected(TidbitAction action);
    }

    /**
     * Weak, so the fragment does not keep the listener alive; once it is collected, clicks are
     * ignored.
     */
    private WeakReference<OnAlwaysAwareActionListener> mCallback;

    private Tidbit mTidbit;

    public static AlwaysAwareFragment newInstance(Tidbit tidbit, OnAlwaysAwareActionListener l) {
        AlwaysAwareFragment instance = new AlwaysAwareFragment();
        instance.setArguments(tidbit, l);
        return instance;
    }

    private void setArguments(Tidbit tidbit, OnAlwaysAwareActionListener l) {
        mTidbit = tidbit;
        mCallback = new WeakReference<OnAlwaysAwareActionListener>(l);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.always_aware_actions, container, false);

        // compute slide up animation
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                    int oldBottom) {
                // we only needed this once
                v.removeOnLayoutChangeListener(this);

                Point screenSize = new Point();
                v.getDisplay().getSize(screenSize);
                // Animates the view's y from fully below the display to resting with its bottom on
                // the display's bottom edge. For example, a 1920-pixel-high display and a
                // 400-pixel view run y from 2320 to 1520.
                ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(v, PROP_Y, screenSize.y + v.getHeight(), screenSize.y - v.getHeight());
                slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                slideAnimator.setDuration(SLIDE_DURATION);
                slideAnimator.start();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        View view = getView();
        if (mTidbit == null || view == null) {
            return;
        }

        // sort actions by Resource, with a separate order for events
        final List<TidbitAction> actions = mTidbit.getAllActions();
        // The comparator is chosen by the tidbit's kind. The adapter is built from this same
        // sorted list, so a click position indexes the matching action.
        Collections.sort(actions,
                ((mTidbit.mData.getKind() == ITidbitData.Kind.Event) ? UI_COMPARATOR_EVENT : UI_COMPARATOR));
        ListView list = (ListView) view.findViewById(R.id.always_aware_actions);
        list.setAdapter(new AlwaysAwareActionsAdapter(actions));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Util.VERBOSE) {
                    Log.v(TAG, "item clicked: " + position);
                }

                // The referent can be cleared at any time, so a null listener means the click does
                // nothing.
                if (mCallback.get() != null) {
                    mCallback.get().onActionSelected(actions.get(position));
                }
            }
        });
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator super_animator = super.onCreateAnimator(transit, enter, nextAnim);

        // slide out by hand when no exit animator is supplied
        if (super_animator == null && !enter) {
            View v = getView();
            Point screenSize = new Point();
            v.getDisplay().getSize(screenSize);
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(v, PROP_Y, screenSize.y - v.getHeight(), screenSize.y + v.getHeight());
            slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            slideAnimator.setDuration(SLIDE_DURATION);
            return slideAnimator;
        }
        return super_animator;
    }

    /**
     * Copies each action's text and icon resource ids into two parallel arrays at construction.
     * Position i in both arrays matches action i of the sorted list, and getCount is the number of
     * actions.
     */
    private class AlwaysAwareActionsAdapter extends BaseAdapter {

        int[] mTitles;
        int[] mImages;

        public AlwaysAwareActionsAdapter(List<TidbitAction> actions) {
            if (Util.VERBOSE) {
                Log.v(TAG, "actions: " + actions.toString());
            }
            int l = actions.size();
            mTitles = new int[l];
            mImages = new int[l];
            for (int i = 0; i < l; ++i) {
                TidbitAction action = actions.get(i);
                mTitles[i] = action.mResource.getText();
                mImages[i] = action.mResource.getIcon();
            }
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public Object getItem(int position) {
            // doesn't do anything right now
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view to reuse. Its child views
            // are cached in a ViewHolder tag so that recycled rows skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.always_aware_action_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.always_aware_action_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.always_aware_action_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.imageView.setImageResource(mImages[position]);
            holder.titleView.setText(mTitles[position]);

            return convertView;
        }

    }

    private static class ViewHolder {
        ImageView imageView;
        TextView titleView;
    }

}
