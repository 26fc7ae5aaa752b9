/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package selroria.game.dice.helper;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "LogHelper";

    public static void Logf(String message) {
        Log.d(TAG, message);
    }
}
