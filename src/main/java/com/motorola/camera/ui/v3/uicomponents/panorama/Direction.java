/*
 * Names the two axes a panorama layout can run along.
 */
package com.motorola.camera.ui.v3.uicomponents.panorama;

public enum Direction
{
   HORIZONTAL,
   VERTICAL
}
