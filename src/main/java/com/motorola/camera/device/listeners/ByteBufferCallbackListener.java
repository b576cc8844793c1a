/*
 * Event listener that receives an event id together with a ByteBuffer payload.
 */
package com.motorola.camera.device.listeners;

import java.nio.ByteBuffer;

public interface ByteBufferCallbackListener extends CallableEventListener<ByteBuffer> {
}
