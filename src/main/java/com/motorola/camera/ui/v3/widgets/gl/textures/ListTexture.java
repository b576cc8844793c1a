/*
 * Stacks the textures supplied by a ListAdapter into a vertical column and turns touches on them
 * into item callbacks. setAdapter registers the list as the adapter's observer, so the layout pass
 * runs both on loadTexture and whenever the data changes. Layout measures the column, then gives
 * every item a post-translation that sets its vertical slot and its alignment from the LayoutSpec,
 * and stores the column size used by getLayoutSize and getRect. Touch events go through a
 * ButtonTouchBehavior that hit-tests each item by removing that item's translation from the point.
 * The adapter must be set before loadTexture, onDraw or any touch.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.ui.v3.widgets.gl.ButtonTouchBehavior;
import com.motorola.camera.ui.v3.widgets.gl.ListAdapter;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.iTextureManager;

import junit.framework.Assert;

public class ListTexture extends Texture implements ListAdapter.DataSetObserver {
    private static final String TAG = ListTexture.class.getSimpleName();
    /**
     * Marks that no item is being held down.
     */
    private static final int NO_ITEM = -1;

    private final iRenderer mRenderer;

    private ListAdapter mAdapter = null;
    private LayoutSpec mLayoutSpec  = LayoutSpec.getDefaultLayoutSpec();
    private PointF mSize = new PointF();
    private OnItemClickListener mClickListener = null;
    private ListSizeChanged mListener = null;
    /**
     * Index of the item that got the last touch down, kept until the matching touch up or until a
     * drag leaves it.
     */
    private int mTouchDownItem = NO_ITEM;

    private final iTextureManager mTextureManager;

    public interface OnItemClickListener {
        public void onItemClick(ListTexture parent, Texture item, int pos);
        public void onEmptySpaceTouched(ListTexture parent);
        public void onItemTouchDown(ListTexture parent, Texture item, int pos);
        public void onItemTouchUp(ListTexture parent, Texture item, int pos);
    }

    public interface ListSizeChanged {
        public void onListSizeChange();
    }

    /**
     * Items are tested in adapter order and the first one whose rect contains the point wins, so
     * overlapping items go to the lower index.
     */
    private ButtonTouchBehavior mButtonTouchBehavior = new ButtonTouchBehavior(TAG) {
        @Override
        protected void onSingleTap(PointF local) {
            for (int i = 0; i < getAdapter().size(); i++) {
                Texture texture = getAdapter().get(i);
                PointF localPoint = mapPoint(texture, local);
                if (texture.getRect().contains(localPoint)) {
                    if (mClickListener != null) {
                        mClickListener.onItemClick(ListTexture.this, texture, i);
                        return;
                    }
                }
            }
            // Reached when no item contains the tap point, for example a tap inside the list
            // padding.
            if (mClickListener != null) {
                mClickListener.onEmptySpaceTouched(ListTexture.this);
            }
        }

        @Override
        protected void onTouchDown(PointF local) {
            for (int i = 0; i < getAdapter().size(); i++) {
                Texture texture = getAdapter().get(i);
                PointF localPoint = mapPoint(texture, local);
                if (texture.getRect().contains(localPoint)) {
                    if (mClickListener != null) {
                        // The index is only recorded when a listener exists, so without one no
                        // touch up or drag callback follows.
                        mTouchDownItem = i;
                        mClickListener.onItemTouchDown(ListTexture.this, texture, i);
                        return;
                    }
                }
            }
        }

        @Override
        protected void onTouchUp(PointF local) {
            if (mTouchDownItem != NO_ITEM && mClickListener != null) {
                mClickListener.onItemTouchUp(ListTexture.this, getAdapter().get(mTouchDownItem),
                        mTouchDownItem);
                mTouchDownItem = NO_ITEM;
            }
        }

        @Override
        protected void onDrag(boolean longSwipe, PointF start, PointF local, Vector3F delta) {
            // The point tested here is built from the drag delta rather than from local.
            if (mTouchDownItem != NO_ITEM) {
                if (delta != null) {
                    PointF localPoint = new PointF(delta.x, delta.y);
                    Texture texture = getAdapter().get(mTouchDownItem);
                    localPoint = mapPoint(texture, localPoint);
                    if (!texture.getRect().contains(localPoint)) {
                        // Once the pointer leaves the held item, a touch up is sent and the index
                        // is cleared, so the real touch up later sends nothing more.
                        if (mClickListener != null) {
                            mClickListener.onItemTouchUp(ListTexture.this, texture, mTouchDownItem);
                            mTouchDownItem = NO_ITEM;
                        }
                    }
                }
            }
        }

        // Moves the point into the item's frame by subtracting its post-translation. An item at
        // (0, 35) touched at (10, 40) gives (10, 5), which is then checked against that item's own
        // rect.
        private PointF mapPoint(Texture texture, PointF point) {
            Vector3F translate = texture.getPostTranslation();
            Matrix m = new Matrix();
            m.preTranslate(-translate.x, -translate.y);
            float[] pts = new float[] { point.x, point.y };
            m.mapPoints(pts);
            return new PointF(pts[0], pts[1]);
        }
    };

    public ListTexture(iTextureManager textureManager, iRenderer renderer) {
        super(renderer);
        mRenderer = renderer;
        mTextureManager = textureManager;
        // Make list invisible by default
        setVisibility(false);
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Registering makes onChanged run layout whenever the adapter's data changes.
        mAdapter.registerDataSetObserver(this);
    }

    protected ListAdapter getAdapter() {
        return mAdapter;
    }

    protected iRenderer getRenderer() {
        return mRenderer;
    }

    protected iTextureManager getTextureManager() {
        return mTextureManager;
    }

    public void setLayoutSpec(LayoutSpec layoutSpec) {
        mLayoutSpec = layoutSpec;
    }

    private synchronized void layout() {
        // Each item's rotation, translation and scale is reset first, so the post-translations set
        // below decide where it sits.
        for (Texture texture : getAdapter()) {
            texture.clearRotation();
            texture.clearTranslation();
            texture.clearScale();
        }
        float width = 0, height = 0;
        // The first pass finds the widest item and the total height, adding padding between items
        // but not after the last.
        for (int i = 0; i < getAdapter().size(); i++) {
            Texture texture = getAdapter().get(i);
            if (texture.getLayoutSize() != null) {
                if (width < texture.getLayoutSize().x) {
                    width = texture.getLayoutSize().x;
                }
                height = height + texture.getLayoutSize().y;
                if (i != getAdapter().size() - 1) {
                    height = height + mLayoutSpec.getItemPadding();
                }
            }
        }

        // The second pass places items from the top down: the column spans +height/2 to -height/2
        // and each item is centred within its slot. With heights 40 and 60, widths 100 and 50,
        // padding 10 and RIGHT justify, height is 110, so item 0 sits at (0, 35) and item 1 at
        // (25, -25), leaving a 10-unit gap between 15 and 5.
        float dy = 0;
        for (int i = 0; i < getAdapter().size(); i++) {
            Texture texture = getAdapter().get(i);
            if (texture.getLayoutSize() != null) {
                float dx = 0;
                if (mLayoutSpec.getJustify() == LayoutSpec.Justify.CENTER) {
                    dx = 0;
                } else if (mLayoutSpec.getJustify() == LayoutSpec.Justify.LEFT) {
                    // LEFT moves narrower items left until their left edge meets -width/2; CENTER
                    // leaves them on the axis.
                    dx = texture.getLayoutSize().x / 2 - width / 2;
                } else if (mLayoutSpec.getJustify() == LayoutSpec.Justify.RIGHT) {
                    dx = width / 2 - texture.getLayoutSize().x / 2;
                }
                texture.setPostTranslation(dx, -dy - texture.getLayoutSize().y / 2 + height / 2, 0);
                dy = dy + texture.getLayoutSize().y;
                if (i != getAdapter().size() - 1) {
                    dy = dy + mLayoutSpec.getItemPadding();
                }
            }
        }
        mSize.x = width;
        // dy has reached the full stacked height, which matches the height from the first pass.
        mSize.y = dy;
        if (mListener != null) {
            // fire callback to indicate that list has layout has changes
            mListener.onListSizeChange();
        }
    }

    @Override
    public void loadTexture() {
        // Layout and touch handling depend on the adapter and renderer, so the adapter must
        // already be set.
        Assert.assertNotNull(getRenderer());
        layout();
        mButtonTouchBehavior.setTexture(this);
        mButtonTouchBehavior.setDraggable(true);
        mButtonTouchBehavior.setClickable(true);
    }

    public void onSurfaceChanged(PreviewSize size) {
    }

    @Override
    protected void onDraw(float[] parentMVMatrix, float[] parentMVPMatrix) {
        android.opengl.Matrix.setIdentityM(mMvpMatrix, 0);
        // Items are drawn in adapter order with this list's transform added to the parent's.
        multiplyMatrix(mMvpMatrix, mMMatrix, parentMVMatrix);
        for (Texture t : getAdapter()) {
            t.draw(mMvpMatrix, parentMVPMatrix);
        }
    }

    @Override
    public PointF getLayoutSize() {
        return mSize;
    }

    public boolean onTouch(MotionEvent event) {
        // A hidden list takes no touches, so events can go to whatever lies beneath it.
        if (!isVisible()) {
            return false;
        }
        // The touch behavior works in the list's own frame; e is recycled once the behavior has
        // handled it.
        MotionEvent e = undoMotionEventTransforms(event);
        boolean handled = mButtonTouchBehavior.onTouch(e);
        e.recycle();
        return handled;
    }

    @Override
    public synchronized RectWrapper getRect() {
        // Despite its name, this holds the full size. The rect is centred on the origin with y
        // pointing up, so a size of (100, 110) gives left -50, top 55, right 50 and bottom -55.
        PointF halfSize = getLayoutSize();
        return new RectWrapper(-halfSize.x / 2, halfSize.y / 2,
                halfSize.x / 2, -halfSize.y / 2);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public synchronized void setVisibility(boolean visible) {
        super.setVisibility(visible);
    }

    @Override
    public void onChanged() {
        // Any change in the adapter's data lays out the whole list again and fires the size
        // listener.
        layout();
    }

    public void setListSizeChangeListener(ListSizeChanged listener) {
        mListener = listener;
    }
}
