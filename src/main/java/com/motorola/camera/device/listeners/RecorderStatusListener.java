/*
 * Event listener whose payload, RecorderStatus, holds an immutable pair of what and extra
 * integers; a nested TYPE enum lists INFO and ERROR.
 */
package com.motorola.camera.device.listeners;

public interface RecorderStatusListener
        extends  CallableEventListener<RecorderStatusListener.RecorderStatus> {


    public class RecorderStatus {
        public static enum TYPE {
            INFO, ERROR
        }

        public final int mWhat;
        public final int mExtra;

        public RecorderStatus(int what, int extra) {
            mWhat = what;
            mExtra = extra;
        }

    }

}
