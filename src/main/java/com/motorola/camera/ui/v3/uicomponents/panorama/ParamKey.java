/*
 * Map key that pairs an orientation with a Direction so layout parameters can be looked up by both
 * together.
 */
package com.motorola.camera.ui.v3.uicomponents.panorama;

public class ParamKey
{
   public final int mOrientation;
   public final Direction mDirection;

   ParamKey(final int orientation, final Direction direction)
   {
      mOrientation = orientation;
      mDirection = direction;
   }

   @Override
   public int hashCode()
   {

      // Both fields feed the hash, so keys that are equal hash alike; e.g. orientation 90 with
      // VERTICAL (ordinal 1) gives 9001.
      return mOrientation * 100 + mDirection.ordinal();
   }

   @Override
   public boolean equals(final Object o)
   {

      if (this == o)
         return true;
      if ((o == null) || (getClass() != o.getClass()))
         return false;

      ParamKey key = (ParamKey) o;

      return (mOrientation == key.mOrientation)
                  && (mDirection == key.mDirection);
   }
}
