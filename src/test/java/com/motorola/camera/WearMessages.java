package com.motorola.camera;

import com.google.android.gms.wearable.MessageEvent;

/** A message from the other wear device, as Play services would hand it over. */
public class WearMessages {
    public static MessageEvent message(final String path, final byte[] data) {
        return new MessageEvent() {
            @Override
            public int getRequestId() {
                return 0;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getSourceNodeId() {
                return "peer";
            }
        };
    }
}
