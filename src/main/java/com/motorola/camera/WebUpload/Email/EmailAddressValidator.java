package com.motorola.Camera.WebUpload.Email;

import android.widget.AutoCompleteTextView;

public class EmailAddressValidator implements AutoCompleteTextView.Validator {

    /**
     * Accepts any text as valid.
     */
    public boolean isValid(CharSequence text) {
        return true;
    }

    /**
     * Makes no correction and returns the empty string.
     */
    public CharSequence fixText(CharSequence invalidText) {
        return "";
    }

}
