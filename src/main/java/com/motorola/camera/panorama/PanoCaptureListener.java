/*
 * Adds live capture progress: panned angles and panning rates, each scaled by the field of view.
 */
package com.motorola.camera.panorama;

public interface PanoCaptureListener extends PanoListener {
	
	public void onProgress(float panningAngleX, float panningAngleY, 
						   float rateX, float rateY);
}
