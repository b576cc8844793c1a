/*
 * A list adapter preloaded with four identical white "Hello" text textures of size 14.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Color;

import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

public class SimpleListAdapter extends ListAdapter {

  public SimpleListAdapter(iTextureManager textureManager, iRenderer renderer) {
    for (int i = 0; i < 4; i++)
      add(new TextTexture(renderer, "Hello", 14, Color.WHITE, Color.TRANSPARENT));
  }
}
