/*
 * Holds a position read from an image and turns it into user actions. getAllActions asks for a map
 * view through a geo-scheme intent first, then for a plain-text clipboard copy, and leaves out any
 * action that comes back null. There is no share action.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A geographic position read from an image, in degrees (altitude in metres).
 */
public class Geo implements ITidbitData {

    /**
     * Public fields that default to 0.0, so an unfilled Geo points at 0,0.
     */
    public double latitude;
    public double longitude;
    public double altitude;

    /**
     * Shows the position on a map. Returns null when no activity handles it.
     */
    public static TidbitAction getMapAction(Geo geo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds an opaque geo URI from latitude, then COMMA, then longitude. For example, 48.5
        // and 2.25 give the part "48.5", COMMA, "2.25".
        intent.setData(Uri.fromParts(SCHEME_GEO, geo.latitude + COMMA + geo.longitude, null));
        // The map action is offered only when TidbitAction.isSupported accepts the intent.
        if (TidbitAction.isSupported(intent)) {
            return new IntentAction(TidbitAction.Resource.LOCATION, intent);
        }
        return null;
    }

    @Override
    public Kind getKind() {
        return Kind.Location;
    }

    @Override
    public List<TidbitAction> getAllActions() {
        // Map comes first, then copy, and each one is skipped if it is null.
        List<TidbitAction> actions = new ArrayList<TidbitAction>();
        // add map action
        TidbitAction action = Geo.getMapAction(this);
        if (action != null) {
            actions.add(action);
        }
        // add copy action
        action = getCopyAction();
        if (action != null) {
            actions.add(action);
        }
        return actions;
    }

    @Override
    public TidbitAction getShareAction() {
        return null;
    }

    @Override
    public TidbitAction getCopyAction() {
        CameraApp app = CameraApp.getInstance();
        ArrayList<String> copyStrings = new ArrayList<String>();
        // Only latitude and longitude go into the copied text; altitude is left out.
        TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_gps),
                new String[] {String.valueOf(latitude), String.valueOf(longitude)},
                app.getString(R.string.aware_copy_delim_list));
        String contentsLabel = app.getResources().getString(R.string.app_name);
        // Reads index 0, so addToCopyString must have added at least one string; otherwise get(0)
        // throws IndexOutOfBoundsException.
        return new ClipboardAction(ClipData.newPlainText(contentsLabel, copyStrings.get(0)));
    }

    @Override
    public int getFieldsCount() {
        // Always 3, whatever the values are, matching the three coordinate fields.
        return 3;
    }

    @Override
    public String toString() {
        return "Geo{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                '}';
    }
}
