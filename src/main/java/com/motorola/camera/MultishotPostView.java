/*
 * Shows the photos of a multishot burst as a grid of scaled thumbnails and lets the user open one
 * at a time in MultishotPostSelectSingleImage. onCreate gathers the URI list and builds two lists
 * parallel to it, one of action codes and one of cached thumbnails, with all three indexed by grid
 * position. A tap starts the single-image activity with the position as request code.
 * onActivityResult then either removes that position from all three lists or stores the returned
 * action code, and the adapter later draws an icon over thumbnails whose code is upload, share or
 * set as. onResume picks the decode sample size and refreshes the grid.
 */
package com.motorola.Camera;

import static com.motorola.Camera.CameraGlobalType.cameraDebug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MultishotPostView extends Activity {

    private static String TAG = "MultishotPostview";
    /**
     * Action code for a thumbnail with no recorded action; it is also the fallback when the result
     * intent carries no action extra.
     */
    private static final int DEF = 0;
    private GridView mGrid;
    private MultishotImageAdapter mImgAdapter;
    private Context mContext;
    /**
     * Source URIs in grid order; mThumbs and mBitmapArray are built to the same length and are
     * removed from at the same index.
     */
    private ArrayList<Uri> mThumbUris;
    /**
     * Set to the tapped position on each click, but onActivityResult uses the request code, not
     * this field, to decide which entry changes.
     */
    private int mPosition = 0;
    private ArrayList<Integer> mThumbs = null;  // Indicates postview actions
                                         // taken (on top of the image) for
                                         // each of mThumbUri.
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    /**
     * Thumbnail size in pixels, derived in onCreate from the display size and density; every
     * decoded image is scaled to exactly this size, so its aspect ratio is not kept.
     */
    private int mThumbnailWidth = 0;
    private int mThumbnailHeight = 0;
    private float mScalingFactor = 0;
    /**
     * Per-position cache of scaled thumbnails; null means not yet decoded, so getView decodes each
     * stream only once per position.
     */
    private ArrayList<Bitmap> mBitmapArray;
    /**
     * Sample size passed to BitmapFactory when decoding; stays 10 unless onResume gets a size from
     * the image dimensions.
     */
    private int mSampleSize = 10;
    /**
     * Capture dimensions from the width and height extras; both must be positive for onResume to
     * compute a sample size.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    /**
     * Display metrics filled in onCreate; getView uses their density to size and centre the action
     * icon.
     */
    DisplayMetrics metrics;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (cameraDebug) {
            Log.d(TAG, "onCreate()");
        }
        Intent intent = getIntent();
        // The list extra wins; without it the static list kept by CameraActivity is used, and if
        // that is null, mThumbs and mBitmapArray are not created.
        if (intent.hasExtra("com.motorola.Camera.MultishotPostViewList")) {
            if (cameraDebug) {
                Log.d(TAG, "got the intent alright");
            }
            mThumbUris = intent
                    .getParcelableArrayListExtra("com.motorola.Camera.MultishotPostViewList");
            if (cameraDebug) {
                Log.d(TAG, "mThumbUris=" + mThumbUris);
            }
        } else {
            if (cameraDebug) {
                Log.d(TAG, "Oops intent missing data");
            }
            mThumbUris = CameraActivity.mMultishotUriList;
            if (cameraDebug) {
                Log.d(TAG, "mThumbUris=" + mThumbUris);
            }
        }

        if (intent.hasExtra("width") && intent.hasExtra("height")) {
            mImageWidth = intent.getIntExtra("width", 0);
            mImageHeight = intent.getIntExtra("height", 0);
        }

        if (mThumbUris != null) {
            mThumbs = new ArrayList<Integer>();
            mBitmapArray = new ArrayList<Bitmap>();
            // mThumbs is empty here, so the loop runs once per URI and fills both parallel lists
            // to the same length: three URIs give three DEF codes and three null cache slots.
            for (int i = mThumbs.size(); i < mThumbUris.size(); i++) {
                mThumbs.add(DEF); // Set all to default. DEF is 0.
                mBitmapArray.add(null);
                if (cameraDebug) {
                    Log.d(TAG, "jdoe" + CameraActivity.mMultishotUriList.size());
                }
            }
        }

        setContentView(R.layout.post_multishot_view);
        setTitle("Multishot Post view");
        mGrid = (GridView)findViewById(R.id.postmultishotGrid);
        mImgAdapter = new MultishotImageAdapter(this);
        mGrid.setAdapter(mImgAdapter);

        mGrid.setClickable(true);
        mGrid.setEnabled(true);

        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (cameraDebug) {
                    Log.d(TAG, "launching single select activity");
                }
                mPosition = position;
                Intent intent = new Intent();
                intent.putExtra("com.motorola.Camera.selectedImage", mThumbUris
                        .get(position));
                intent.setClass(MultishotPostView.this, MultishotPostSelectSingleImage.class);
                // The grid position doubles as the request code, so onActivityResult knows which
                // entry to update.
                startActivityForResult(intent, position);
            }
        });

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Thumbnails are laid out three across and two down. For a 480x800 display at 240 dpi the
        // scaling factor is 240 / 160 = 1.5, so the width is (480 - 60 - 30) / 3 = 130 and the
        // height is (800 - 60 - 30 - 45) / 2 = 332 after integer division.
        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels;

        // compute thumbnail size
        mScalingFactor = (float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        // set width as a function of scaling factor
        mThumbnailWidth = (int)(mDisplayWidth - 40 * mScalingFactor - 20 * mScalingFactor) / 3;
        // set height as a function of scaling factor
        // subtract padding (40 dp top bottom, 20 in between) and 30 dp extra at
        // bottom
        mThumbnailHeight = (int)(mDisplayHeight - 40 * mScalingFactor - 20 * mScalingFactor - 30
                * mScalingFactor) / 2;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both dimensions must be known; otherwise the previous sample size, 10 at first, is kept.
        if (mImageWidth > 0 && mImageHeight > 0) {
            mSampleSize = CameraGlobalTools.getOptimalSampleSize(mImageWidth, mImageHeight);
        }

        if (cameraDebug) {
            Log.d(TAG, "onResume SampleSize:" + mSampleSize);
        }
        if (cameraDebug) {
            Log.d(TAG, "onResume(): Calling invalidate");
        }
        // Rebuilds the grid views, which also shows any action code stored by onActivityResult,
        // since that callback runs before onResume when the single-image activity returns.
        mImgAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (cameraDebug) {
            Log.d(TAG, "onStart()");
        }
        // An empty list closes the screen instead of showing an empty grid.
        if (mThumbUris.size() == 0) {
            if (cameraDebug) {
                Log.d(TAG, "No imgaes to display just finish activity");
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraDebug) {
            Log.d(TAG, "onPause() - Enter");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cameraDebug) {
            Log.d(TAG, "onStop() - Enter");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // check for returning activity (must be OK)
        if (cameraDebug) {
            Log.d(TAG, "onActivityResult() - Enter");
            Log.d(TAG, "onActivityResult():request code - " + requestCode);
            Log.d(TAG, "onActivityResult():result code - " + resultCode);
            Log.d(TAG, "onActivityResult():intent - " + intent);
        }
        // Only an OK result that comes with an intent changes anything; cancelled results leave
        // all three lists as they were.
        if (resultCode == RESULT_OK) {
            if (null != intent) {
                int action = 0;
                action = intent.getIntExtra("com.motorola.Camera.Multishot", DEF);
                if (cameraDebug) {
                    Log.d(TAG, "onActivityResult action =" + action);
                }
                // DELETE removes the image. Any other value is stored as its action code, and
                // getView draws an icon only for upload, share and set as.
                if (action == CameraGlobalType.DELETE) {
                    if (cameraDebug) {
                        Log.d(TAG, "Removing from list position= " + mPosition);
                    }
                    // requestCode is the tapped position; the same index is removed from the URI,
                    // action and cache lists so they stay aligned, and every later position shifts
                    // down by one.
                    mThumbUris.remove(requestCode);
                    mThumbUris.trimToSize();
                    mThumbs.remove(requestCode);
                    mThumbs.trimToSize();
                    mBitmapArray.remove(requestCode);
                    mBitmapArray.trimToSize();
                    mImgAdapter.notifyDataSetChanged();
                } else {
                    if (cameraDebug) {
                        Log.d(TAG, "Recording action = " + action + " at position " + requestCode);
                    }
                    // Set action of the image made in mThumbs (NOT mThumbUris
                    // which stays un-changed)
                    mThumbs.set(requestCode, action);
                }
            } else {
                if (cameraDebug) {
                    Log.d(TAG, "onActivityResult intent is NULL?????");
                }
            }
        } else {
            if (cameraDebug) {
                Log.d(TAG, "onActivityResult RESULT CODE IS NOT RESULT_OK ; Dont do anything");
            }
        }
    }

    /**
     * Replaces only the URI list reference; getCount follows it at once, while mThumbs and
     * mBitmapArray keep the sizes built in onCreate.
     */
    public void setMultishotList(ArrayList<Uri> thumbLocations) {
        mThumbUris = thumbLocations;
    }

    /**
     * Internal class to bind thumbnails to image view
     */
    public class MultishotImageAdapter extends BaseAdapter {

        public MultishotImageAdapter(Context c) {
            // Stores the context in the enclosing activity's field, which getView uses to create
            // new image views.
            mContext = c;
        }

        @Override
        public int getCount() {
            if (mThumbUris != null) {
                // The count follows the URI list, so a delete in onActivityResult shrinks the grid
                // on the next refresh.
                return mThumbUris.size();
            } else {
                if (cameraDebug) {
                    Log.d(TAG, "mThumbUris is NULL");
                }
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return (mThumbUris != null) ? mThumbUris.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (cameraDebug) {
                Log.d(TAG, "getView ENTER");
            }
            ImageView imageView;
            // A recycled ImageView is reused with its existing settings; otherwise a new one is
            // created with 5 px padding and FIT_XY scaling, which stretches the thumbnail to the
            // view bounds.
            if (convertView == null || !(convertView instanceof ImageView)) {
                imageView = new ImageView(mContext);
                // set some new properties
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Padding between images
                imageView.setPadding(5, 5, 5, 5);
            } else {
                // convertView not null and is a Imageview need not create a new
                // ImageView
                imageView = (ImageView)convertView;
            }
            Resources res = imageView.getResources();

            int overlay_image_height = 0;
            int overlay_image_width = 0;
            BitmapDrawable draw = null;
            if (cameraDebug) {
                Log.d(TAG, "position " + position);
                Log.d(TAG, "get " + mThumbs.get(position));
            }

            if (mThumbs != null) {
                // Upload, share and set as get an overlay icon. DEF (0) and any other code show
                // the plain thumbnail.
                switch (mThumbs.get(position)) {
                    case CameraGlobalType.ONLINE_ALBUM_UPLOAD:
                        if (cameraDebug) {
                            Log.d(TAG, "draw is ONLINE_ALBUM_UPLOAD");
                        }
                        draw = new BitmapDrawable(BitmapFactory.decodeResource(res, R.drawable.ic_quick_upload));
                        draw.clearColorFilter();
                        break;
                    case CameraGlobalType.SET_AS:
                        draw = new BitmapDrawable(BitmapFactory.decodeResource(res, R.drawable.ic_set_as));
                        if (cameraDebug) {
                            Log.d(TAG, "draw is SET_AS");
                        }
                        break;
                    case CameraGlobalType.SHARE:
                        draw = new BitmapDrawable(BitmapFactory.decodeResource(res, R.drawable.ic_share));
                        if (cameraDebug) {
                            Log.d(TAG, "draw is SHARE");
                        }
                        break;
                }
            }

            // The icon's minimum size is kept so the icon can be centred over the thumbnail later.
            if (draw != null) {
                overlay_image_height = draw.getMinimumHeight();
                overlay_image_width = draw.getMinimumWidth();
                if (cameraDebug) {
                    Log.d(TAG, "Overlay image width = " + overlay_image_width + ", height = "
                            + overlay_image_height);
                }
            }

            // build the thumbnail
            Bitmap resized = null;
            BitmapFactory.Options dopts = new BitmapFactory.Options();
            // Decodes at 1/mSampleSize of each dimension; for example, a sample size of 4 turns a
            // 2048x1536 image into about 512x384 before scaling.
            dopts.inSampleSize = mSampleSize;
            Bitmap t = null;
            if (mThumbUris.get(position) != null) {
                if (cameraDebug) {
                    Log.d(TAG, "trying to get path from Uri" + mThumbUris.get(position).getPath());
                }
                // Decoding happens only on a cache miss; a missing file or an out-of-memory error
                // leaves t null, and the view is then returned without a new image.
                if (mBitmapArray.get(position) == null) {
                    if (cameraDebug) {
                        Log.d(TAG, "Creating thumbnail for position " + position);
                    }
                    InputStream in = null;
                    try {
                        in = getContentResolver().openInputStream(mThumbUris.get(position));
                        t = BitmapFactory.decodeStream(in, null, dopts);
                    } catch (FileNotFoundException e) {
                        t = null;
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        t = null;
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (t == null) {
                        if (cameraDebug) {
                            Log.d(TAG, "could not decode returning NULL");
                        }
                        return imageView;
                    }

                    // resize image to device size
                    resized = Bitmap.createScaledBitmap(t, mThumbnailWidth, mThumbnailHeight, true);

                    // cache thumbnail
                    mBitmapArray.set(position, resized);
                } else {
                    // use cached thumbnail
                    if (cameraDebug) {
                        Log.d(TAG, "Using previously created thumbnail");
                    }
                    resized = mBitmapArray.get(position);
                }
                // t is set only when this call decoded the image, so a cache hit never recycles
                // anything here.
                if ((t != null) && !t.isRecycled()) {
                    t.recycle();
                }
                BitmapDrawable img = new BitmapDrawable(resized);
                img.setTargetDensity(metrics);

                if (draw != null && (mThumbs != null)) {
                    // Layers draw from bottom to top: the thumbnail, then the background stretched
                    // over it with zero inset, then the action icon.
                    BitmapDrawable bg = new BitmapDrawable(BitmapFactory.decodeResource(res, R.drawable.multishot_background));
                    Drawable[] layers = new Drawable[] {
                            img, bg, draw
                    };

                    LayerDrawable layerDrawable = new LayerDrawable(layers);
                    if (cameraDebug) {
                        Log.d(TAG, "Setting image Drawable to layers " + layerDrawable);
                    }

                    layerDrawable.setLayerInset(1, 0, 0, 0, 0);
                    // get padding
                    int y = (int)(imageView.getMeasuredHeight() - overlay_image_height
                            * metrics.density) / 2;
                    int x = (int)(imageView.getMeasuredWidth() - overlay_image_width
                            * metrics.density) / 2;

                    // The insets centre the icon, with each side getting half the space left after
                    // the icon's density-scaled size. A 130 px wide view with a 32 px icon at
                    // density 1.5 gives (130 - 48) / 2 = 41 px left and right; y is worked out the
                    // same way from the height.
                    layerDrawable.setLayerInset(2, x, y, x, y);
                    imageView.setImageDrawable(layerDrawable);
                } else {
                    // With no action icon, the plain thumbnail is shown.
                    imageView.setImageDrawable(img);
                    if (cameraDebug) {
                        Log.d(TAG, "Setting image Drawable to resized" + resized);
                    }
                }
            }
            return imageView;
        }
    }
}
