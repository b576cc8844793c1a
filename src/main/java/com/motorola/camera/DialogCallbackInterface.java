package com.motorola.Camera;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

/*
This interface is to be implemented by all the dialogs that are used throughout the Camera App
when we click on any control on the dialog the method implementing this interface will be notified
*/
public interface DialogCallbackInterface {
    /**
     * Each callback reports one kind of user action from a dialog; implementers receive the view
     * or widget that caused it along with its id, position or step direction.
     */
    public void notifyViewClicked(View v, int direction);

    public void notifyItemClicked(AdapterView<?> parent, View v,
                                  int position, long id);

    public void notifyProgressBarChanged(SeekBar seekBar, int progress, boolean fromUser);

    public void notifyDrawerStatus(boolean closed);

    public void notifyZoomProgress(int progress, int action);

    public void notifySettingsClicked(int id, int state);

}
