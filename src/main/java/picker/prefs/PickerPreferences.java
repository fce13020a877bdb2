/*
 * Reads and writes two settings, a folder name and a debug flag, in one private shared-preferences
 * file opened when the object is constructed.
 */
package picker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PickerPreferences {
    public SharedPreferences preferences;

    public PickerPreferences(Context context) {
        preferences = context.getSharedPreferences("com.kbeanie.multipicker.preferences", Context.MODE_PRIVATE);
    }

    public String getFolderName() {
        // Returns null until a folder name has been saved.
        return preferences.getString("folder_name", null);
    }

    public void setFolderName(String folderName) {
        // apply() writes to disk in the background, but later reads through the same preferences
        // see the new value at once.
        preferences.edit().putString("folder_name", folderName).apply();
    }

    public void setDebugMode(boolean debug) {
        preferences.edit().putBoolean("key_debug", debug).apply();
    }

    public boolean isDebugMode() {
        return preferences.getBoolean("key_debug", false);
    }
}
