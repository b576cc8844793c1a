/*
 * Holds recognized plain text with an optional locale. The only action it produces is a clipboard
 * copy of the text, so getAllActions returns at most one entry.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Text implements ITidbitData {

    public String text;
    public Locale locale;

    /**
     * Always returns null, so getAllActions never adds a text-specific action.
     */
    public static TidbitAction getTextAction(Text text) {
        return null;
    }

    @Override
    public Kind getKind() {
        return Kind.Text;
    }

    @Override
    public List<TidbitAction> getAllActions() {
        List<TidbitAction> actions = new ArrayList<TidbitAction>();
        // add text action
        TidbitAction action = Text.getTextAction(this);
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
        if (text != null) {
            return new ClipboardAction(ClipData.newPlainText(contentsLabel, text));
        }
        return null;
    }

    @Override
    public int getFieldsCount() {
        // The locale counts as a field even though no action uses it.
        int result = 0;
        result += (text == null) ? 0 : 1;
        result += (locale == null) ? 0 : 1;
        return result;
    }

    @Override
    public String toString() {
        return "Text{" +
                "text='" + text + '\'' +
                ", locale=" + locale +
                '}';
    }
}
