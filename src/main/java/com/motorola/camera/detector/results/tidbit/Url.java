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
 * A web address read from an image. It is null when not detected.
 */
public class Url implements ITidbitData {
    private static final String SCHEME_HTTP = "http://";

    public String url;

    /**
     * The address as a Uri, with a lower-case scheme; an address without a scheme gets http.
     */
    public static Uri getUri(String url) {
        Uri uri = Uri.parse(url).normalizeScheme();
        if (uri.getScheme() == null) {
            uri = Uri.parse(SCHEME_HTTP + url);
        }
        return uri;
    }

    /**
     * Opens the address in a browser. Returns null when no activity handles it.
     */
    public static TidbitAction getUrlAction(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, getUri(url));
        if (TidbitAction.isSupported(intent)) {
            return new IntentAction(TidbitAction.Resource.WEB, intent);
        }
        return null;
    }

    @Override
    public Kind getKind() {
        return Kind.Url;
    }

    @Override
    public List<TidbitAction> getAllActions() {
        List<TidbitAction> actions = new ArrayList<TidbitAction>();
        // add web action
        TidbitAction action = (url != null && !url.isEmpty()) ? Url.getUrlAction(url) : null;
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
        String contentsLabel = CameraApp.getInstance().getResources().getString(R.string.app_name);
        if (url != null) {
            return new ClipboardAction(ClipData.newPlainText(contentsLabel, url));
        }
        return null;
    }

    @Override
    public int getFieldsCount() {
        return (url == null) ? 0 : 1;
    }

    @Override
    public String toString() {
        return "Url{" +
                "url='" + url + '\'' +
                '}';
    }
}
