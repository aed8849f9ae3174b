/*
 * Fixed names for reaching MagazineProvider. Each Uri is the authority plus one table name, which
 * MagazineProvider reads back from the last path segment.
 */
package com.tallalix.moodlockscreen.data;

import android.net.Uri;

/**
 * The tables of MagazineProvider: one content Uri each, named after its table.
 */
public final class MagazineContract {
    /**
     * Must match the authority the provider is registered under, or resolver calls find no
     * provider.
     */
    public static final String AUTHORITY = "com.tallalix.moodlockscreen.magazine";

    public static final Uri picInfoUri = Uri.parse("content://" + AUTHORITY + "/picInfo");
    public static final Uri subscribeUri = Uri.parse("content://" + AUTHORITY + "/subscribe");
    public static final Uri downloadUri = Uri.parse("content://" + AUTHORITY + "/download");
    public static final Uri zipInfoUri = Uri.parse("content://" + AUTHORITY + "/zipInfo");

    /**
     * Every picInfo column, in the order of the table.
     */
    public static final String[] picInfoColumns = {"_id", "name", "mgznpath", "mgznsize", "mgznislike",
            "mgznwidth", "mgznheight", "mgzntitle", "mgzncpname", "mgzncontenturi", "mgzncontent",
            "mgzndownload", "mgznpkgname", "mgzncategory", "removed", "thumb_path"};

    /**
     * Prevents instances; only the constants are used.
     */
    private MagazineContract() {
    }
}
