/*
 * Holds a fixed width, height, orientation and a two-dimensional rules table for one layout; the
 * rules array is stored as passed in, not copied.
 */
package com.motorola.camera.ui.v3.uicomponents.panorama;

public class CustomLayoutParams
{
   public final int mWidth;
   public final int mHeight;

   public final int[][] mRules;

   public final int mOrientation;

   CustomLayoutParams(
         final int width,
         final int height,
         final int orientation,
         final int[][] rules)
   {

      mWidth = width;
      mHeight = height;

      mRules = rules;
      mOrientation = orientation;
   }
}
