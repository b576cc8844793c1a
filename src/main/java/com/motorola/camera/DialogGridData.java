package com.motorola.Camera;

// This class holds the text of a grid item and its icon resource
public class DialogGridData {
    String text;
    int resId;

    /**
     * Plain holder for a grid item's label and icon resource id, both stored as given.
     */
    public DialogGridData(String input, int res) {
        text = input;
        resId = res;
    }

    public String getText() {
        return text;
    }

    public int getResId() {
        return resId;
    }
}
