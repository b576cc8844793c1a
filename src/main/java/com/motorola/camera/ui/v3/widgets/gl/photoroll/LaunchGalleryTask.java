/*
 * Works out, on a background thread, which gallery activity should open a captured photo or video,
 * then hands the launch request to the renderer on the main thread. Three builders are tried in a
 * fixed order: a REVIEW intent for the item, a vendor gallery browse intent, then a generic view
 * or gallery-selector intent. The first two return null when no installed activity resolves their
 * intent, and the last never returns null, so the renderer always receives a request. The
 * CameraData may be null, and in that case only the last builder produces a result.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.Util;
import com.motorola.camera.Util.ActivityLaunchRequestInfo;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.List;

/**
 * Launches the gallery. Takes care of launching of different version of gallery in different Moto
 * devices.
 */
public class LaunchGalleryTask extends AsyncTask<Void, Void, Util.ActivityLaunchRequestInfo> {

    private static final String TAG = LaunchGalleryTask.class.getSimpleName();
    private static final String PKG_MOT_GALLERY = "com.motorola.motgallery";
    private static final String PKG_MOT_GALLERY2 = "com.motorola.MotGallery2";
    private static final String CLS_MOT_GALLERY = "com.motorola.cgallery.BrowseImages";
    private static final String ACTION_MOT_CGALLERY =
            "com.motorola.contracts.gallery.Intent.ActionBrowseImage";
    private static final String ACTION_REVIEW = "com.android.camera.action.REVIEW";
    private static final String IMAGE = "image/*";
    private static final String VIDEO = "video/*";


    private final CameraData mData;
    private final iRenderer mRenderer;

    public LaunchGalleryTask(CameraData data, iRenderer renderer){
        mData = data;
        mRenderer = renderer;
    }

    /**
     * Tries each builder until one returns non-null; because getDefaultGalleryLaunchRequest always
     * builds a request, the result is never null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static ActivityLaunchRequestInfo getGalleryIntent(CameraData data) {
        ActivityLaunchRequestInfo ret = null;

        ret = getCameraRollLaunchRequest(data);
        if (ret == null) {
            ret = getMotConnectedGalleryLaunchRequest(data);
        }
        if (ret == null) {
            ret = getDefaultGalleryLaunchRequest(data);
        }

        if (Util.DEBUG) {
            Log.d(TAG, "getGalleryIntent result:" + (ret != null ? ret.getIntent() : null));
        }

        return ret;
    }

    //Builds the content URI passed to the gallery app with buildUpon().
    private static Uri getIntentUri(CameraData data) {
        Uri intentUri = null;
        // Data type 0 maps to the image table and any other type to the video table; for an image
        // with id 42, the URI is the images external content URI with /42 appended.
        if (getDataType(data).contains("image")) {
            intentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().
                    appendPath(String.valueOf(data.getId())).build();

        } else {
            intentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().
                    appendPath(String.valueOf(data.getId())).build();
        }
        return intentUri;
    }

    private static String getDataType(CameraData data) {
        String dataType = null;
        if (data.getDataType() == 0) {
            dataType = IMAGE;
        } else {
            dataType = VIDEO;
        }
        return dataType;
    }


    /**
     * GET_RESOLVED_FILTER only adds filter details to each ResolveInfo; an empty list means no
     * activity can handle the intent.
     */
    private static List<ResolveInfo> getActivitiesForIntent(Intent intent){
        return CameraApp.getInstance().getPackageManager().queryIntentActivities(
                intent, PackageManager.GET_RESOLVED_FILTER);
    }

    @Override
    protected ActivityLaunchRequestInfo doInBackground(Void... params) {
        if(Util.DEBUG) Log.d(TAG, "Launch gallery: " + (mData != null ? mData.getUri() : "null"));
        return getGalleryIntent(mData);
    }

    @Override
    protected void onPostExecute(ActivityLaunchRequestInfo intent) {
        // Runs on the main thread after doInBackground; per getGalleryIntent, the request passed
        // in here is never null.
        mRenderer.startActivity(intent);
    }

    private static ActivityLaunchRequestInfo getCameraRollLaunchRequest(CameraData data) {

        if (data == null) {
            return null;
        }

        Intent intent = new Intent(ACTION_REVIEW);

        String dataType = getDataType(data);

        // An id of zero or less gives no content URI, so only the MIME type is set on the intent.
        if (data.getId() > 0) {
            intent.setDataAndType(getIntentUri(data), dataType);
        } else {
            //If there is no URI, we just specify the type.
            intent.setType(dataType);
        }

        List<ResolveInfo> infos = getActivitiesForIntent(intent);

        if(infos.size() > 0) {

            // Up to API level 22, if a resolving activity belongs to the MotGallery2 package, the
            // intent is pinned to that activity; otherwise it stays implicit and the system
            // resolves it at launch.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {

                for (ResolveInfo resolveInfo : infos) {
                    if (PKG_MOT_GALLERY2.equals(resolveInfo.activityInfo.packageName)) {

                        intent.setClassName(resolveInfo.activityInfo.packageName,
                                resolveInfo.activityInfo.name);
                        break;
                    }
                }

            }

            return new ActivityLaunchRequestInfo(
                    intent,
                    null,
                    ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.GALLERY,
                    data == null ? 0 : data.getOrientation());
        }

        return null;
    }

    private static ActivityLaunchRequestInfo getMotConnectedGalleryLaunchRequest(CameraData data) {

        if(data == null){
            return null;
        }

        //Use Mot connected for gallery apps
        Intent intent = new Intent(ACTION_MOT_CGALLERY);
        // The intent carries the images collection URI rather than the captured item. It is made
        // explicit with the fixed package and class, so the query only succeeds when that exact
        // activity is installed.
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClassName(PKG_MOT_GALLERY, CLS_MOT_GALLERY);

        if(getActivitiesForIntent(intent).size() > 0) {

            return new ActivityLaunchRequestInfo(
                    intent,
                    null,
                    ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.GALLERY,
                    data != null ? data.getOrientation() : 0);
        }

        return null;
    }

    private static ActivityLaunchRequestInfo getDefaultGalleryLaunchRequest(CameraData data) {
        Intent intent = null;
        // With no data, a main-selector intent targets any app in the gallery category; otherwise
        // ACTION_VIEW is sent for the item's content URI.
        if (data == null) {
            intent = Intent.makeMainSelectorActivity(
                    Intent.ACTION_MAIN,
                    Intent.CATEGORY_APP_GALLERY);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, getIntentUri(data));
        }
        return new ActivityLaunchRequestInfo(
                intent,
                null,
                ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.GALLERY,
                data == null ? 0 : data.getOrientation());
    }
}
