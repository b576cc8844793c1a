package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.graphics.RectF;

import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * TexturePadding represents padding values for Texture. Padding is defined and applied to the
 * texture's sides. left, top, bottom, right.
 */

public class TexturePadding {

  private static final String TAG = TexturePadding.class.getSimpleName();

  /** Whether or not to show lots of logs */
  private static final boolean LOCAL_LOGV = false;

  /**
   * The padded quad is a 4x4 vertex grid: outer edge, inner padding edge, inner padding edge,
   * outer edge on each axis. Vertex index = row * 4 + column.
   */
  private static final int ELEMENTS_PER_SIDE = 4;
  private static final int NORMAL_SIZE_IN_ELEMENTS = 2;
  private static final int POSITION_SIZE_IN_ELEMENTS = 5;
  private static final int VERTEX_SIZE_IN_ELEMENTS = 3;
  /* Triangle strip over the 4x4 vertex grid, rows joined by degenerate triangles */
  private static final int[] VERTEX_ORDER = {
      0, 4, 1, 5, 2, 6, 3, 7,
      7, 4, 4, 8, 5, 9, 6, 10,
      7, 11, 11, 8, 8, 12, 9, 13,
      10, 14, 11, 15
  };

  /**
   * Creates a nine-patch texture which represent the underlying texture scaled to fit {@code scale} with
   * the specifed padding.
   * @param sourcePosition
   *           the position of the source texture in the texture atlas
   * @param scale
   *          size of resulting texture
   * @param padding
   *          padding in dps from each of the sides
   * @param paddingOffset
   *          inset applied to the texture coordinates, in atlas pixels
   * @param renderer
   *          the renderer providing the density and the texture atlas
   * @return a vertices-texture coordinate map for the processed quad
   */
  protected static float[] createVerticesTexCoord(int sourcePosition, PointF scale, Region padding, float paddingOffset, iRenderer renderer) {
    // Expands the 16 grid vertices into the 28-entry strip order, at 5 floats per vertex (x, y, z,
    // u, v). That gives 28 * 5 = 140 floats.
    float[] sourceVertices = createVerticesTexCoordMap(sourcePosition, scale, padding, paddingOffset, renderer);
    float[] result = new float[VERTEX_ORDER.length * POSITION_SIZE_IN_ELEMENTS];
    for (int ii = 0; ii < VERTEX_ORDER.length; ++ii) {
      System.arraycopy(sourceVertices, VERTEX_ORDER[ii] * POSITION_SIZE_IN_ELEMENTS, result,
          ii * POSITION_SIZE_IN_ELEMENTS, POSITION_SIZE_IN_ELEMENTS);
    }
    return result;
  }

  protected static float[] createVerticesTexCoordMap(int sourcePosition, PointF scale, Region padding, float paddingOffset, iRenderer renderer) {
    float width = scale.x,
        height = scale.y;
    // 16 vertices * 5 floats = 80 entries, laid out row by row from the top.
    float[] result = new float[ELEMENTS_PER_SIDE * ELEMENTS_PER_SIDE * POSITION_SIZE_IN_ELEMENTS];
    padding = padding.adjustForDensity(renderer.getSurfaceDensity());
    // top left
    int ii = 0;
    // Half of the full size including padding, so the quad is centred on the origin. For example,
    // width 100 with left 10 and right 20 gives startX 65 and columns -65, -55, 45, 65. The inner
    // span is 100, the requested width.
    float startX = (padding.mLeft + padding.mRight + width) / 2,
          startY = (padding.mTop + padding.mBottom + height) / 2;
    float[] positionsX = new float[]{ -startX, -startX + padding.mLeft, startX - padding.mRight, startX},
            positionsY = new float[]{ startY, startY - padding.mTop, -startY + padding.mBottom, -startY};
    RectF textureCoords = new RectF(renderer.getTextureAtlas().getNormalizedAltasRect(sourcePosition));
    if (paddingOffset != 0) {
      // Converts atlas pixels to normalized units using the atlas width only. The same value
      // insets both axes.
      paddingOffset /= renderer.getTextureAtlas().getAtlasSize().x;
      textureCoords.inset(paddingOffset, paddingOffset);

    }
    // The outer and inner columns share a texture coordinate, so the padding strips repeat the
    // edge texels. Only the centre cell spans the whole atlas rect.
    float[] textureX = new float[] { textureCoords.left, textureCoords.left, textureCoords.right, textureCoords.right },
        textureY = new float[] { textureCoords.top, textureCoords.top, textureCoords.bottom, textureCoords.bottom };
    for (int jj = 0; jj < ELEMENTS_PER_SIDE; ++jj) {
      for (int kk = 0; kk < ELEMENTS_PER_SIDE; ++kk) {
        result[ii++] = positionsX[kk];
        result[ii++] = positionsY[jj];
        result[ii++] = 0; // z coordinate
        result[ii++] = textureX[kk];
        result[ii++] = textureY[jj];
      }
    }
    return result;
  }

}
