/*
 * Exposes two camera settings, geo-tagging and quick capture, to other apps through a content
 * provider that answers only the settings URI built from SettingsStore. A query produces a
 * single-row MatrixCursor: the requested column names are filtered to the known ones, then each
 * column's value is read from its persisted setting object. An update writes whichever of the two
 * keys are present back through each setting's persist behavior. Insert and delete do nothing.
 */
package com.motorola.camera.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.QuickDraw;
import com.motorola.camera.Util;
import com.motorola.camera.settings.LocationEulaSetting;
import com.motorola.camera.settings.LocationSetting;
import com.motorola.camera.settings.QuickDrawSetting;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsProvider extends ContentProvider {

    private static final String TAG = SettingsProvider.class.getSimpleName();
    private static final String SETTINGS_TYPE = "vnd.android.cursor.dir/settings";
    private static final String [] SETTINGS_COLS = { SettingsStore.GEO_TAG, SettingsStore.QUICK_CAPTURE };
    /**
     * Only the authority/settings path maps to SETTINGS_IDX; every other URI matches NO_MATCH and
     * is rejected by query, getType and update.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher( UriMatcher.NO_MATCH);
    private static final int SETTINGS_IDX = 100;

    static {
        URI_MATCHER.addURI( SettingsStore.AUTHORITY, SettingsStore.SETTINGS, SETTINGS_IDX);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {

        if (Util.DEBUG) {
            Log.d( TAG, "query uri:" + uri +
                    " projection:" + Arrays.toString( projection) +
                    " selection:" + selection +
                    " args:" + Arrays.toString( selectionArgs));
        }

        final int match = URI_MATCHER.match( uri);

        // Any URI other than the settings one gets null rather than an empty cursor.
        if (match != SETTINGS_IDX) return null;

        final String[] columns;

        // A null projection means "all columns", so the cursor carries geo_tag then quick_capture
        // in that order.
        if (projection == null) columns = SETTINGS_COLS;
        else columns = verifyColumnNames( projection);

        // A projection that names no known column, e.g. {"foo"}, filters down to an empty array,
        // and the query returns null instead of a cursor with no columns.
        if (columns.length < 1) return null;

        final MatrixCursor cursor = new MatrixCursor( columns);

        buildSettingsCursor( cursor);

        return cursor;
    }

    @Override
    public String getType( final Uri uri) {
        if (Util.DEBUG) {
            Log.d( TAG, "getType: " + uri);
        }

        final int match = URI_MATCHER.match( uri);
        if (match == SETTINGS_IDX) return SETTINGS_TYPE;

        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update( final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {

        if (Util.DEBUG) {
            Log.d( TAG, "update uri:" + uri +
                    " selection:" + selection +
                    " args:" + Arrays.toString( selectionArgs) +
                    " values:" + values);
        }

        final int match = URI_MATCHER.match( uri);

        // Unmatched URIs report zero rows changed without touching any setting.
        if (match != SETTINGS_IDX) return 0;

        boolean success = false;

        if (values.containsKey( SettingsStore.GEO_TAG)) {
            final Boolean value = values.getAsBoolean( SettingsStore.GEO_TAG);
            final LocationSetting locationSetting = new LocationSetting();
            locationSetting.getPersistBehavior().performWrite( locationSetting, value);
            // Enabling location also sets the location EULA setting
            if (value) {
                final LocationEulaSetting locationEulaSetting = new LocationEulaSetting();
                locationEulaSetting.getPersistBehavior().performWrite( locationEulaSetting, true);
            }
            success = true;
        }

        if (values.containsKey(SettingsStore.QUICK_CAPTURE)) {
            // Quick capture is written only when QuickDraw reports the platform gesture
            // unavailable; otherwise the key is ignored, and an update carrying just that key
            // returns 0.
            if (!QuickDraw.isAndroidGestureAvailable( CameraApp.getInstance().getApplicationContext())) {
                final Boolean value = values.getAsBoolean( SettingsStore.QUICK_CAPTURE);
                final QuickDrawSetting quickDrawSetting = new QuickDrawSetting();
                quickDrawSetting.getPersistBehavior().performWrite( quickDrawSetting, value);
                success = true;
            }
        }

        // The result is 1 if either key was handled and 0 otherwise, not the number of keys
        // written; {geo_tag, quick_capture} both applied still yields 1.
        return success ? 1 : 0;
    }

    //==============================================================================================
    // private
    //==============================================================================================

    private String[] verifyColumnNames( final String[] projection) {

        final List<String> validColumns = new ArrayList<>();
        final List<String> validOptions = Arrays.asList( SETTINGS_COLS);

        for (final String column : projection) {
            if (validOptions.contains( column)) validColumns.add( column);
        }

        return validColumns.toArray( new String[validColumns.size()]);
    }

    private void buildSettingsCursor( final MatrixCursor cursor) {

        // The cursor's columns are the already-filtered names, so each one hits one of the two
        // branches below and the row gets one value per column.
        final List<String> columns = Arrays.asList( cursor.getColumnNames());
        final MatrixCursor.RowBuilder row = cursor.newRow();

        for (final String each : columns) {
            if (SettingsStore.GEO_TAG.equals( each) ) {
                final LocationSetting locationSetting = new LocationSetting();
                // performRead runs before getValue so the row receives the value the behavior has
                // just loaded into this fresh setting object.
                final PersistBooleanBehavior behavior = (PersistBooleanBehavior) locationSetting.getPersistBehavior();
                behavior.performRead( locationSetting);

                // RowBuilder.add(String, Object) exists only from KitKat on; older releases fall
                // back to positional add, which stays aligned because values are added in the
                // cursor's own column order.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    row.add( each, locationSetting.getValue());
                } else {
                    row.add( locationSetting.getValue());
                }
            } else if (SettingsStore.QUICK_CAPTURE.equals( each)) {
                final QuickDrawSetting quickCaptureSetting = new QuickDrawSetting();
                final PersistBooleanBehavior behavior = (PersistBooleanBehavior) quickCaptureSetting.getPersistBehavior();
                behavior.performRead( quickCaptureSetting);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    row.add( each, quickCaptureSetting.getValue());
                } else {
                    row.add( quickCaptureSetting.getValue());
                }
            }
        }
    }
}
