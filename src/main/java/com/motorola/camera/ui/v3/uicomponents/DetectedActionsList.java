/*
 * Shows the detected-object action fragment while the camera is in the ALWAYS_AWARE state, and
 * carries out the action the user picks there. onCameraStateEntry stores the state's Tidbit,
 * resets the one-action guard and shows the fragment, which reports choices back through
 * onActionSelected. CLOSE, ERROR and leaving ALWAYS_AWARE hide the fragment, and leaving also logs
 * the tidbit to analytics and clears it. onActionSelected needs mTidbit set, so it assumes entry
 * has happened first. Each action either ends the flow with ALWAYS_AWARE_COMPLETE or hands off to
 * a Wi-Fi connect event or an activity launch.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.Contact;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.fragments.AlwaysAwareFragment;
import com.motorola.camera.fsm.States;

/**
 * Controller for the Detected Action fragment in the uicomponent layout
 */
public class DetectedActionsList extends AbstractComponent
    implements AlwaysAwareFragment.OnAlwaysAwareActionListener {
    /**
     * Guard so only the first selection after each ALWAYS_AWARE entry is acted on.
     */
    private boolean mActionTaken = false;
    /**
     * Detected object taken from the state data; null outside ALWAYS_AWARE.
     */
    private Tidbit mTidbit;

    public DetectedActionsList(View parentView, EventListener eventHandler) {
        super(parentView, eventHandler);
    }

    @Override
    public void onActionSelected(TidbitAction action) {
        // Dispatch the event to perform the user selected action
        if (mActionTaken) {
            // Further taps are ignored until the state is entered again and the flag is reset.
            return;
        }

        mActionTaken = true;
        // Stored on the tidbit, which is passed to analytics when the state is exited.
        mTidbit.mAlwaysAwareData.mAction = action.mResource.getCheckinCode();
        switch(action.mType) {
            case CLIPBOARD:
                ClipboardManager clipboardManager = (ClipboardManager) CameraApp.getInstance()
                        .getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip((ClipData) action.getData());
                Notifier.getInstance().notify(Notifier.TYPE.SHOW_TOAST, R.string.aware_action_clipboard);
                // A clipboard copy needs no further UI, so completion is signalled at once.
                mEventHandler.dispatchEvent(new Event(Event.ACTION.ALWAYS_AWARE_COMPLETE));
                break;
            case WIFI_AP:
                // The Wi-Fi connection is handled by whoever receives this event, so no completion
                // is dispatched here.
                mEventHandler.dispatchEvent(new Event(Event.ACTION.ALWAYS_AWARE_CONNECT_WIFI,
                        action.getData()));
                break;
            case INTENT:
                boolean launchActivity = true;

                // Check for active data connection
                if (action.mResource == TidbitAction.Resource.SEARCH) {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) CameraApp.getInstance().getSystemService(
                                    Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // Null network info means no active network, which counts the same as
                    // disconnected.
                    launchActivity = activeNetworkInfo != null && activeNetworkInfo.isConnected();

                    if (!launchActivity) {
                        Notifier.getInstance().notify(Notifier.TYPE.SHOW_TOAST,
                                R.string.dialog_no_active_data_connection);
                    }
                } else if (action.mResource == TidbitAction.Resource.CONTACT) {
                    // The contact intent is swapped for one carrying the tidbit's image; the cast
                    // assumes INTENT actions are IntentAction instances.
                    action = Contact.getContactActionWithImage(mTidbit, (IntentAction) action);
                }

                if (launchActivity) {
                    mEventHandler.startActivity(new Util.ActivityLaunchRequestInfo(
                            ((IntentAction) action).getData(), null,
                            Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.NONE, 0));
                } else {
                    // An offline search ends the flow with the toast instead of launching
                    // anything.
                    mEventHandler.dispatchEvent(new Event(Event.ACTION.ALWAYS_AWARE_COMPLETE));
                }
                break;
            default:
                mEventHandler.dispatchEvent(new Event(Event.ACTION.ALWAYS_AWARE_COMPLETE));
                break;
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            case ALWAYS_AWARE:
                mTidbit = (Tidbit) state.getStateData();
                // Cleared so the new detection can take exactly one action.
                mActionTaken = false;

                showFragment(mTidbit);
                break;
            case CLOSE:
            case ERROR:
                hideFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        if (States.ALWAYS_AWARE.equals(state)) {
            hideFragment();
            // Logged before mTidbit is cleared, so the recorded action code is included.
            CameraApp.getInstance().getAnalytics().logAlwaysAwareObject(mTidbit);
            mTidbit = null;
        }
    }

    /**
     * Launches the AlwaysAware fragment
     * @param tidbit the detected object to show
     */
    private void showFragment(Tidbit tidbit) {
        // The arguments bundle is empty; the tidbit and listener reach the fragment through
        // newInstance.
        Bundle fragmentArguments = new Bundle();
        AlwaysAwareFragment fragment = AlwaysAwareFragment.newInstance(tidbit, this);
        fragment.setArguments(fragmentArguments);

        FragmentTransaction fragmentTransaction =
                ((Activity) mParentView.getContext()).getFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, and show undoes an earlier hide
        // of it.
        fragmentTransaction.replace(R.id.fragment, fragment);
        fragmentTransaction.show(fragment).commit();
    }

    private void hideFragment() {
        Activity activity = (Activity) mParentView.getContext();
        // Nothing is shown yet if the container is empty, so there is nothing to hide.
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null) {
            activity.getFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }
}
