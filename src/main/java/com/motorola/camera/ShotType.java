/*
 * Maps each kind of capture to the storage category its output is saved under; several kinds share
 * a category, for example VIDEO_SNAPSHOT is stored as an image.
 */
package com.motorola.camera;

import com.motorola.camera.saving.Storage;

public enum ShotType {
  SINGLE(Storage.STORAGE_TYPE.IMAGE),
  MULTI(Storage.STORAGE_TYPE.MULTI_IMAGE),
  VIDEO(Storage.STORAGE_TYPE.VIDEO),
  PANORAMA(Storage.STORAGE_TYPE.PANORAMA),
  VIDEO_SLOW_MOTION(Storage.STORAGE_TYPE.VIDEO),
  VIDEO_SNAPSHOT(Storage.STORAGE_TYPE.IMAGE),
  VIDEO_ULTRA_HD(Storage.STORAGE_TYPE.VIDEO);

  private Storage.STORAGE_TYPE mStorageType;
  private boolean mIsVideo;

  ShotType(Storage.STORAGE_TYPE storageType) {
    mStorageType = storageType;
    // Derived from the storage type, so VIDEO_SLOW_MOTION and VIDEO_ULTRA_HD count as video while
    // VIDEO_SNAPSHOT does not.
    mIsVideo = Storage.STORAGE_TYPE.VIDEO.equals(storageType);
  }

  public Storage.STORAGE_TYPE getStorageType() {
    return mStorageType;
  }

  public boolean isVideo() {
    return mIsVideo;
  }
}
