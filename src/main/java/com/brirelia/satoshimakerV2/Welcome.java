/*
 * Prefills the username field from the session. Either button copies the typed name into the
 * static struser and the session, then starts Ajustes or InviteFriends. Anything that starts those
 * screens another way must set struser first, as the tests do.
 */
package com.brirelia.satoshimakerV2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * The app's start. The user gives a username, which is kept in the session and in struser, and
 * opens Settings or Invite friends.
 */
public class Welcome extends AppCompatActivity {

    /**
     * The signed-in username, which the other screens send to the backend.
     */
    public static String struser;

    SessionManager session;
    EditText edituser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        session = new SessionManager(getApplicationContext());
        edituser = (EditText) findViewById(R.id.editUser);
        // Empty on first start and after a logout, since getUsername then gives an empty string.
        edituser.setText(session.getUsername());

        // One listener serves both buttons: buttonSettings opens Ajustes, and any other view opens
        // InviteFriends.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is taken as typed, so an empty name is stored and sent on too.
                struser = edituser.getText().toString();
                session.createLoginSession(struser);
                startActivity(new Intent(Welcome.this,
                        view.getId() == R.id.buttonSettings ? Ajustes.class : InviteFriends.class));
            }
        };
        findViewById(R.id.buttonSettings).setOnClickListener(open);
        findViewById(R.id.buttonInvite).setOnClickListener(open);
    }
}
