// Replacement for MultiPicker's StreamHelper (com.kbeanie.multipicker.utils, called as e_2): checks that a content query gave a cursor.
package com.kbeanie.multipicker.utils;

import android.database.Cursor;
import android.net.Uri;

public final class e_2 {
    private e_2() {
    }

    /** verifyCursor: throws when the query for the Uri gave no cursor */
    public static void a(Uri uri, Cursor cursor) throws c.f.a.a.e.a_2 {
        if (cursor == null) {
            throw new c.f.a.a.e.a_2("Didn't not get a cursor for " + uri);
        }
    }
}
