/*
 * Checks that typing a name and pressing either button stores it in struser and the session and
 * starts the matching screen. It also checks that a new Welcome prefills the stored name.
 */
package com.brirelia.satoshimakerV2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void keepsTheUserAndOpensEachScreen() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ((EditText) welcome.findViewById(R.id.editUser)).setText("satoshi");

        welcome.findViewById(R.id.buttonSettings).performClick();
        assertEquals("satoshi", Welcome.struser);
        // Robolectric records started activities instead of launching them, and
        // getNextStartedActivity takes them in order.
        assertEquals(Ajustes.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.buttonInvite).performClick();
        assertEquals(InviteFriends.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        Welcome next = Robolectric.buildActivity(Welcome.class).setup().get();
        // The new activity reads the same preferences file, which keeps its contents for the whole
        // test.
        assertEquals("satoshi", ((EditText) next.findViewById(R.id.editUser)).getText().toString());
    }
}
