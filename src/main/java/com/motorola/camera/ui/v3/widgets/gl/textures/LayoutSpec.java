/*
 * Holds the spacing and horizontal alignment used to stack list items, built through the nested
 * Builder. Instances cannot be changed after build.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

public class LayoutSpec {
    public enum Justify {
        LEFT, CENTER, RIGHT;
    }

    private float mItemPadding;

    private Justify mJustify;

    private LayoutSpec(float itemPadding, Justify justify) {
        mItemPadding = itemPadding;
        mJustify = justify;
    }

    public float getItemPadding() {
        return mItemPadding;
    }

    public Justify getJustify() {
        return mJustify;
    }

    public static class Builder {
        private float itemPadding = 0;
        /**
         * A bare Builder gives zero padding and centred items.
         */
        private Justify justify = Justify.CENTER;

        public Builder itemPadding(float padding) {
            itemPadding = padding;
            return this;
        }

        public Builder justify(Justify j) {
            justify = j;
            return this;
        }

        public LayoutSpec build() {
            return new LayoutSpec(itemPadding, justify);
        }
    }

    public static LayoutSpec getDefaultLayoutSpec() {
        // Unlike a bare Builder, the default spec aligns items to the right; ListTexture uses this
        // until setLayoutSpec is called.
        return new Builder().itemPadding(0).justify(Justify.RIGHT).build();
    }
}
