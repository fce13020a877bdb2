// Replacement for MultiPicker's StreamHelper (com.kbeanie.multipicker.utils): checks that a content query gave a cursor.
package com.kbeanie.multipicker.utils;

import android.database.Cursor;
import android.net.Uri;

public final class StreamHelper {
    private StreamHelper() {
    }

    /** Throws when the query for the Uri gave no cursor. */
    public static void verifyCursor(Uri uri, Cursor cursor) throws com.kbeanie.multipicker.api.exceptions.PickerException {
        if (cursor == null) {
            throw new com.kbeanie.multipicker.api.exceptions.PickerException("Didn't not get a cursor for " + uri);
        }
    }
}
