/*
 * Robolectric tests of the invite screen against the local backend. They cover the tabs and the
 * share Intent, the referral list and its detail dialog, the list staying empty when no JSON array
 * arrives, and the follow buttons. open sets struser and waits until the list has an adapter,
 * which marks that the referral reply has been handled.
 */
package com.brirelia.satoshimakerV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    private static InviteFriends open() throws InterruptedException {
        Welcome.struser = "satoshi";
        InviteFriends invite = Robolectric.buildActivity(InviteFriends.class).setup().get();
        ListView list = (ListView) invite.findViewById(R.id.listView1);
        TestBackend.waitFor(() -> list.getAdapter() != null);
        return invite;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void sendSharesTheUsersCode() throws Exception {
        InviteFriends invite = open();
        TabHost tabs = (TabHost) invite.findViewById(R.id.tabHostInviteFriend);
        assertNotNull(shadowOf(tabs).getSpecByTag("Tab1"));
        assertNotNull(shadowOf(tabs).getSpecByTag("Tab2"));
        // The first tab shows the username, which the share text also carries.
        assertEquals("satoshi", text(invite.findViewById(R.id.tab1), R.id.textView2));

        invite.findViewById(R.id.enviarinvitacion).performClick();
        // Robolectric records the chooser instead of showing it. The share Intent sits in the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(invite.getString(R.string.textcompartir) + " satoshi " + invite.getString(R.string.textdownload)
                + " https://play.google.com/store/apps/details?id=com.brirelia.satoshimakerV2", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void historyListsTheReferralsAndARowShowsItsDetails() throws Exception {
        InviteFriends invite = open();
        ListView list = (ListView) invite.findViewById(R.id.listView1);
        // The backend lists the users whose referrer column is satoshi, two here; row 1 is bob.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("bob", text(row, R.id.username));
        assertEquals("2026-06-20 09:05:00", text(row, R.id.fecharegistro));

        // The dialog appears only after a further reply, hence the wait. Its fields show the
        // confirmed state and the date parts of the registration and last-active times.
        list.performItemClick(row, 1, 1);
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("bob Information", text(info, R.id.title));
        assertEquals("No Confirmed", text(info, R.id.textView16));
        assertEquals("2026-06-20", text(info, R.id.textView14));
        assertEquals("2026-06-21", text(info, R.id.textView11));
        assertEquals("0", text(info, R.id.textView15));
    }

    @Test
    public void aReplyThatIsNoJsonArrayLeavesTheListEmpty() throws Exception {
        // With the backend down, every request fails and ClassInt passes on an empty string, which
        // the screen must not turn into an adapter. stop fails the test if a backend started by
        // hand still answers on the port.
        TestBackend.stop();
        try {
            Welcome.struser = "satoshi";
            InviteFriends invite = Robolectric.buildActivity(InviteFriends.class).setup().get();
            // AsyncTasks run one after another: once this one's reply is in, so is the screen's.
            String[] after = new String[1];
            ClassInt next = new ClassInt(invite);
            next.execute(invite.getString(R.string.blog));
            // Setting the listener after execute works because onPostExecute runs only when
            // waitFor idles the main looper.
            next.setOnTaskFinishedEvent(result -> after[0] = result);
            TestBackend.waitFor(() -> after[0] != null);
            assertNull(((ListView) invite.findViewById(R.id.listView1)).getAdapter());
        } finally {
            // Restarted so that later tests in this class find the backend.
            TestBackend.start();
        }
    }

    @Test
    public void followButtonsOpenTheAppLinkElseTheWebPage() throws Exception {
        InviteFriends invite = open();
        shadowOf(invite).clickMenuItem(R.id.action_follow);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button3).performClick();
        assertEquals(Uri.parse("fb://page/1000000000000001"), shadowOf(invite).getNextStartedActivity().getData());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/ExamplePage"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // checkActivities makes startActivity throw for an Intent that no registered activity
        // handles. The page's app link therefore fails, and only the web Intent, resolved by the
        // browser entry registered above, can start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.button4).performClick();
        assertEquals(web.getData(), shadowOf(invite).getNextStartedActivity().getData());
        assertTrue(dialog.isShowing());
    }
}
