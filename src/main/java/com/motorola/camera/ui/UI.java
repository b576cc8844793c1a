package com.motorola.camera.ui;

import android.view.KeyEvent;

import com.motorola.camera.OrientationEvent;
import com.motorola.camera.states.AbstractState;

/**
 * The user interface the Controller loads through UILoader and drives with the activity's life.
 */
public interface UI extends AbstractState.OnStateChangeListener,
        OrientationEvent.OnRotationChangeListener {

    public void start();

    public void pause();

    public void resume();

    public void destroy();

    public void windowHasFocus();

    public void orientationChanged(int orientation);

    public boolean onKeyDown(int keyCode, KeyEvent event);

    public boolean onKeyUp(int keyCode, KeyEvent event);
}
