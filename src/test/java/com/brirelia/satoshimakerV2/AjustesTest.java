/*
 * Robolectric tests of the settings screen against the local backend. They cover loading the
 * record, saving Xapo and Coinbase addresses through the Set BTC dialog, refusing bad input,
 * logout and the page buttons. Each test opens the screen for one username and runs the main
 * looper until the reply has filled the screen. It then drives buttons and dialogs and waits again
 * for the replies they cause.
 */
package com.brirelia.satoshimakerV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AjustesTest {

    /**
     * Runs once per class. start does nothing when the port already answers, so all test classes
     * share one backend process.
     */
    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    /**
     * struser is set before the activity is built so that the screen's first request names this
     * user. Waiting on UsernameSTR lets that reply be handled before any assertion.
     */
    private static Ajustes open(String user) throws InterruptedException {
        Welcome.struser = user;
        Ajustes ajustes = Robolectric.buildActivity(Ajustes.class).setup().get();
        TestBackend.waitFor(() -> ajustes.UsernameSTR != null);
        return ajustes;
    }

    /**
     * Spinner positions: 0 is the prompt that the save refuses, 1 is Coinbase and 2 is Xapo, as
     * the toasts in the tests show. Idling the looper lets the selection callback fill in the
     * address field. A null email keeps what it filled in.
     */
    private static Dialog setBtc(Ajustes ajustes, int processor, String email) {
        ajustes.findViewById(R.id.ButtonSetBTC).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerprocesador)).setSelection(processor);
        shadowOf(Looper.getMainLooper()).idle();
        if (email != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(email);
        }
        return dialog;
    }

    @Test
    public void loadsTheUsersRecord() throws Exception {
        Ajustes ajustes = open("satoshi");
        assertEquals("1", ajustes.IDSTR);
        assertEquals("satoshi@example.com", ajustes.EmailSTR);
        assertEquals("2026-01-05 10:00:00", ajustes.FechaInicioSTR);
        assertEquals("Version app: 2.5.5.3", ((TextView) ajustes.findViewById(R.id.textView10)).getText().toString());
    }

    @Test
    public void savesTheXapoAndCoinbaseAddresses() throws Exception {
        Ajustes ajustes = open("alice");
        Dialog dialog = setBtc(ajustes, 2, null);
        // Picking Xapo fills in the Xapo address already held for alice.
        assertEquals("alice@xapo.example", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editText)).setText("alice@xapo.new");
        dialog.findViewById(R.id.button6).performClick();
        // The dialog closes on the click, before the update reply arrives.
        assertFalse(dialog.isShowing());
        TestBackend.waitFor(() -> "alice@xapo.new".equals(ajustes.BTCAddressXapoSTR));
        assertEquals("Xapo address saved", ShadowToast.getTextOfLatestToast());

        dialog = setBtc(ajustes, 1, "alice@coinbase.new");
        dialog.findViewById(R.id.button6).performClick();
        TestBackend.waitFor(() -> "alice@coinbase.new".equals(ajustes.BTCAddressCoinbaseSTR));
        assertEquals("Coinbase address saved", ShadowToast.getTextOfLatestToast());
        // Saving Coinbase leaves the Xapo address untouched, because the backend's mode 8 update
        // writes only the Coinbase column.
        assertEquals("alice@xapo.new", ajustes.BTCAddressXapoSTR);
    }

    @Test
    public void setBtcRefusesSelectAndABadEmailAndCancels() throws Exception {
        Ajustes ajustes = open("bob");
        Dialog dialog = setBtc(ajustes, 0, "bob@example.com");
        dialog.findViewById(R.id.button6).performClick();
        assertEquals("Select a payment processor", ShadowToast.getTextOfLatestToast());
        dialog = setBtc(ajustes, 1, "not an email");
        dialog.findViewById(R.id.button6).performClick();
        assertEquals("your email is not valid coinbase", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Here button3 is the dialog's cancel button. The activity uses the same id for its FAQ
        // page button.
        dialog.findViewById(R.id.button3).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ajustes.getString(R.string.toastcancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        Ajustes ajustes = open("satoshi");
        // A session is written first so the logout has something to clear. The fresh Welcome's
        // empty field then shows that it was cleared.
        new SessionManager(ajustes).createLoginSession("satoshi");
        ajustes.findViewById(R.id.Logout).performClick();
        assertTrue(ajustes.isFinishing());
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertEquals("", ((EditText) welcome.findViewById(R.id.editUser)).getText().toString());
    }

    @Test
    public void pageButtonsOpenTheirPageInTheConverterView() throws Exception {
        Ajustes ajustes = open("satoshi");
        String api = "http://localhost:8765/satoshimaker/api/";
        int[] buttons = {R.id.button2, R.id.button3, R.id.button4, R.id.button5};
        // Index for index with buttons: the first button opens the converter site, and the rest
        // open pages under the app's API address.
        String[] pages = {"http://www.btcsatoshi.com/", api + "faq.php", api + "privacy.php", api + "terms.php"};
        for (int i = 0; i < buttons.length; i++) {
            ajustes.findViewById(buttons[i]).performClick();
            Intent page = shadowOf(ajustes).getNextStartedActivity();
            assertEquals(SatoshiConverterView.class.getName(), page.getComponent().getClassName());
            // Robolectric only records the started Intent, so the test builds the converter view
            // from it to see which address it loads.
            SatoshiConverterView view = Robolectric.buildActivity(SatoshiConverterView.class, page).setup().get();
            WebView webView = (WebView) view.findViewById(R.id.webView);
            assertEquals(pages[i], shadowOf(webView).getLastLoadedUrl());
            assertTrue(webView.getSettings().getJavaScriptEnabled());
        }
    }
}
