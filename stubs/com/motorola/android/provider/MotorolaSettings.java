// Stand-in for the phone framework's com.motorola.android.provider.MotorolaSettings (the
// maker's own settings table); here its values live in the platform's system settings.
package com.motorola.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public class MotorolaSettings {
    public static int getInt(ContentResolver cr, String name, int def) {
        return Settings.System.getInt(cr, name, def);
    }
}
