/*
 * Single-method listener that receives PlayerStatus objects, each tagging an immutable what/extra
 * integer pair as completion, error or info.
 */
package com.motorola.camera.device.listeners;

public interface MediaPlayerStatusListener {

    public static class PlayerStatus {

        public static enum TYPE {
            COMPLETION, ERROR, INFO
        }

        public final TYPE mType;
        public final int mWhat;
        public final int mExtra;

        public PlayerStatus(TYPE type, int what, int extra) {
            mType = type;
            mWhat = what;
            mExtra = extra;
        }

    }

    void onStatusCallback(PlayerStatus playerStatus);

}
