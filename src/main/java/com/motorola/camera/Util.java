package com.motorola.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.ui.v3.widgets.AlertPopup;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Build flags, the result and launch-request holders the activity uses, and small static helpers.
 */
public class Util {
    private static final String TAG = "MotoCamera";

    /** Build type as the platform reports it. */
    public static final boolean USER_BUILD = "user".equals(Build.TYPE);
    public static final boolean TEST_BUILD = "userdebug".equals(Build.TYPE);
    public static final int SDK = Build.VERSION.SDK_INT;

    /** Logging switches, on only where the log level of the tag allows them (setprop log.tag). */
    public static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
    public static final boolean VERBOSE = Log.isLoggable(TAG, Log.VERBOSE);
    public static final boolean KPI = Log.isLoggable("MotoCameraKPI", Log.DEBUG);

    private Util() {
    }

    /**
     * Result code and data handed back to the caller of a capture intent. Canceled until set.
     */
    public static class ReturnResult {
        private int mResult = Activity.RESULT_CANCELED;
        private Intent mResultIntent;

        public ReturnResult() {
        }

        public ReturnResult(int result, Intent data) {
            mResult = result;
            mResultIntent = data;
        }

        public int getResult() {
            return mResult;
        }

        public void setResult(int result) {
            mResult = result;
        }

        public Intent getResultIntent() {
            return mResultIntent;
        }

        public void setResultData(Intent data) {
            mResultIntent = data;
        }
    }

    /**
     * An activity to start: the intent, an optional class name in this package, and either the
     * request code that tells its result apart or whether a result is wanted at all.
     */
    public static class ActivityLaunchRequestInfo {
        public enum LAUNCH_REQUEST_CODE {
            NONE, GALLERY, VIDEO_PLAYER, SETTINGS_LOCATION, MOTO_ACTIONS_QD_TUTORIAL
        }

        private final Intent mIntent;
        private final String mClassName;
        private final LAUNCH_REQUEST_CODE mRequestCode;
        private final boolean mReturnRequired;
        private final int mOrientation;

        public ActivityLaunchRequestInfo(Intent intent, String className, boolean returnRequired) {
            mIntent = intent;
            mClassName = className;
            mReturnRequired = returnRequired;
            mRequestCode = LAUNCH_REQUEST_CODE.NONE;
            mOrientation = 0;
        }

        public ActivityLaunchRequestInfo(Intent intent, String className,
                LAUNCH_REQUEST_CODE requestCode) {
            this(intent, className, requestCode, 0);
        }

        public ActivityLaunchRequestInfo(Intent intent, String className,
                LAUNCH_REQUEST_CODE requestCode, int orientation) {
            mIntent = intent;
            mClassName = className;
            mRequestCode = requestCode;
            mReturnRequired = requestCode != LAUNCH_REQUEST_CODE.NONE;
            mOrientation = orientation;
        }

        public Intent getIntent() {
            return mIntent;
        }

        public String getClassName() {
            return mClassName;
        }

        public boolean isReturnRequired() {
            return mReturnRequired;
        }

        public LAUNCH_REQUEST_CODE getRequestCode() {
            return mRequestCode;
        }

        public int getOrientation() {
            return mOrientation;
        }
    }

    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    /**
     * Rotation of the sensor image for the given device orientation (degrees; unknown counts as 0).
     */
    public static int correctOrientationRelativeToSensor(int orientation, int facing,
            int sensorOrientation) {
        if (orientation < 0) {
            orientation = 0;
        }
        if (facing == CameraInfo.CAMERA_FACING_FRONT) {
            return (sensorOrientation - orientation + 360) % 360;
        }
        return (sensorOrientation + orientation) % 360;
    }

    /**
     * Decodes jpeg data, halving its size until it holds no more than maxPixels pixels.
     */
    public static Bitmap createBitmap(ByteBuffer buffer, int maxPixels) {
        if (buffer == null) return null;
        ByteBuffer copy = buffer.duplicate();
        copy.rewind();
        byte[] data = new byte[copy.remaining()];
        copy.get(data);
        return createBitmap(data, maxPixels);
    }

    private static Bitmap createBitmap(byte[] data, int maxPixels) {
        if (data == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        if (options.outWidth > 0 && options.outHeight > 0) {
            while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static String getImageTitle(long date) {
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date(date));
    }

    public static String getVideoTitle(long date) {
        return new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss").format(new Date(date));
    }

    /** Logs an intent: action, data, type, categories and extras. */
    public static void dump(String tag, Intent intent) {
        if (intent == null) return;
        Log.d(tag, "action: " + intent.getAction() + " data: " + intent.getData()
                + " type: " + intent.getType() + " categories: " + intent.getCategories());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Log.d(tag, "extra: " + key + " = " + extras.get(key));
            }
        }
    }

    public static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    /** Splits text at the separator; empty pieces are dropped. */
    public static List<String> stringToArray(String text, String separator) {
        List<String> list = new ArrayList<String>();
        if (text == null) return list;
        for (String piece : text.split(Pattern.quote(separator))) {
            if (piece.trim().length() > 0) {
                list.add(piece.trim());
            }
        }
        return list;
    }

    /** Resolution in whole megapixels. */
    public static int getIntRes(android.hardware.Camera.Size size) {
        if (size == null) return 0;
        return Math.round(size.width * (float) size.height / 1000000f);
    }

    /** Largest frame of the given aspect ratio (width / height) that fits the screen. */
    public static Point getPreviewFrameSize(Point screen, float aspectRatio) {
        int width = Math.max(screen.x, screen.y);
        int height = Math.min(screen.x, screen.y);
        if (aspectRatio <= 0) return new Point(width, height);
        if (width / aspectRatio <= height) {
            height = Math.round(width / aspectRatio);
        } else {
            width = Math.round(height * aspectRatio);
        }
        return new Point(width, height);
    }

    /** Play time of a time lapse recorded for elapsed ms, one frame each interval ms, at fps. */
    public static long getTimeLapseVideoLength(long elapsed, long interval, int fps) {
        if (interval <= 0 || fps <= 0) return 0;
        return (elapsed / interval) * 1000L / fps;
    }

    /** [h:]mm:ss, with tenths of a second when asked. */
    public static String millisecondToTimeString(long ms, boolean showTenths) {
        String text = secondToTimeString(ms / 1000);
        if (showTenths) {
            text += "." + (ms % 1000) / 100;
        }
        return text;
    }

    public static String secondToTimeString(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String createVideoFileName(String title) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return new File(dir, title + ".mp4").getPath();
    }

    /** Views one media item of the store in the gallery. */
    public static ActivityLaunchRequestInfo getGalleryIntent(String contentUri, String mimeType,
            long mediaId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ContentUris.withAppendedId(Uri.parse(contentUri), mediaId), mimeType);
        return new ActivityLaunchRequestInfo(intent, null, false);
    }

    /** Starts the media sharing app, or null when it is not installed. */
    public static ActivityLaunchRequestInfo getMotocastIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.motorola.motocast");
        return new ActivityLaunchRequestInfo(intent, null, false);
    }

    public static void fadeOut(final View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(400);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /** The middle part of the screen-sized preview where codes are looked for. */
    public static Rect getFramingRectInPreview() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        Rect preview = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        if (preview.isEmpty()) return null;
        int dx = preview.width() / 5;
        int dy = preview.height() / 5;
        return new Rect(preview.left + dx, preview.top + dy, preview.right - dx,
                preview.bottom - dy);
    }

    /** Thumbnail of a stored image or video, scaled to size pixels on its longer side. */
    public static Bitmap getThumbnail(ContentResolver cr, long id, String fileName,
            boolean isImage, int size) {
        Bitmap bitmap = isImage
                ? MediaStore.Images.Thumbnails.getThumbnail(cr, id,
                        MediaStore.Images.Thumbnails.MINI_KIND, null)
                : MediaStore.Video.Thumbnails.getThumbnail(cr, id,
                        MediaStore.Video.Thumbnails.MINI_KIND, null);
        if (bitmap == null && fileName != null) {
            bitmap = isImage ? BitmapFactory.decodeFile(fileName)
                    : ThumbnailUtils.createVideoThumbnail(fileName,
                            MediaStore.Video.Thumbnails.MINI_KIND);
        }
        if (bitmap == null || size <= 0) return bitmap;
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Decodes a picture from a content uri, at most about a screen in size. */
    public static Bitmap getPostViewfromUri(Uri uri, Context context) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return createBitmap(readFully(in), 1024000);
        } catch (IOException e) {
            return null;
        } finally {
            closeSilently(in);
        }
    }

    /** Copies the media at in to out; RESULT_OK with out as data when it worked. */
    public static ReturnResult copyMediatoURI(Uri out, Uri in, Context context, int mimeType) {
        ReturnResult result = new ReturnResult();
        InputStream is = null;
        OutputStream os = null;
        try {
            ContentResolver cr = context.getContentResolver();
            is = cr.openInputStream(in);
            os = cr.openOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            result.setResult(Activity.RESULT_OK);
            result.setResultData(new Intent().setData(out));
        } catch (IOException e) {
            Log.e(TAG, "copy of " + in + " to " + out + " failed", e);
        } finally {
            closeSilently(is);
            closeSilently(os);
        }
        return result;
    }

    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Shows the error message; the activity finishes when the dialog is closed. */
    public static AlertDialog showDialogAndFinish(final Activity activity, int messageId) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /** Asks other players to stop while the camera records. */
    public static void stopBackgroundMusic(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /** Logs a gesture launch event with its time, for the gesture statistics. */
    public static void logGestureData(String event) {
        Log.d("MotoCameraGesture", event + " " + System.currentTimeMillis());
    }

    /**
     * A popup that offers to open the location settings, for when location is off.
     */
    public static AlertPopup.AlertPopupData launchSettingsPopup() {
        AlertPopup.AlertPopupData data = new AlertPopup.AlertPopupData();
        data.title = R.string.dialog_geotag_title_2;
        data.message = R.string.dialog_geotag_message_2;
        data.setPositiveButton(R.string.settings, new AlertPopup.OnClickListener() {
            @Override
            public void onClick(AlertPopup dialog) {
                CameraApp.getInstance().startActivity(
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        return data;
    }
}
