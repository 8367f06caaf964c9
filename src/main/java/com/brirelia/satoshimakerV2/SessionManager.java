/*
 * Holds only the username in a private SharedPreferences file. Welcome prefills its field from it
 * and writes it on each button press.
 */
package com.brirelia.satoshimakerV2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in username in the app's preferences between starts.
 */
public class SessionManager {

    private static final String PREF_NAME = "SatoshiMakerSession";
    private static final String KEY_USERNAME = "username";

    SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String username) {
        // apply updates the in-memory copy at once and writes to disk later, so getUsername sees
        // the new value straight away.
        pref.edit().putString(KEY_USERNAME, username).apply();
    }

    public String getUsername() {
        // Gives an empty string, never null, when nothing is stored.
        return pref.getString(KEY_USERNAME, "");
    }

    /**
     * Ends the session: the stored username is gone, so the next start asks for it again.
     */
    public void logoutUser() {
        pref.edit().clear().apply();
    }
}
