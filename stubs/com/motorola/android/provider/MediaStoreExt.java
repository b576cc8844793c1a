// Stand-in for the phone framework's com.motorola.android.provider.MediaStoreExt: the media
// provider's tag table and its tag-to-media association table (content URIs only), served here by
// the TagsProvider stand-in under an authority of its own (the platform's media provider here has
// no tag tables).
package com.motorola.android.provider;

import android.net.Uri;

public class MediaStoreExt {
    public static final String AUTHORITY = "com.motorola.android.provider.mediastoreext";

    public static final class Tag {
        public static final Uri EXTERNAL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/external/tags");
    }

    public static final class Association {
        public static final Uri EXTERNAL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/external/tags/association");
    }
}
