/*
 * Shows the settings screen and handles the user's payout address. On creation it fetches the
 * current user's profile as a JSON array and copies the fields it needs into the String fields. It
 * then wires the buttons: logout, opening web pages in SatoshiConverterView, and a dialog that
 * picks Coinbase or Xapo and submits an email address. A successful submit sends an update
 * request, shows the server's reply, and fetches the profile again so the fields stay current. The
 * dialog prefills its text box from those fields, so what it shows depends on the latest fetch
 * that has finished.
 */
package com.brirelia.satoshimakerV2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONException;

public class Ajustes extends AppCompatActivity {

    /**
     * These fields hold the values from the latest profile fetch and are overwritten by each
     * consulta callback; editbtctxt and comboprocesadorstring keep the last typed text and the
     * last spinner label.
     */
    String BTCAddressCoinbaseSTR, BTCAddressXapoSTR, ReferidoSTR, IDSTR, UsernameSTR, EmailSTR, BTCAddressSTR, BitCoinsSTR,
            EstadoSTR, SatoshisTotalSTR, FechaInicioSTR, FechaTerminaSTR, idandroid,
            editbtctxt, comboprocesadorstring, editbtcxapotxt;

    Spinner comboprocesador;

    /**
     * Used only by the logout button, which ends the session through SessionManager.
     */
    SessionManager session;
    TextView versionname;
    Button logout, convertersatoshi, buttonsetbtc, faq, privacypolicy, termsofuse;
    /**
     * Reassigned on every tap of the set-address button, so the listeners inside act on the dialog
     * built by that tap.
     */
    Dialog dialogsetbtc;

    private ProgressDialog pDialogconsultardatos, pDialoginsertardatos;
    EditText editbtc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The request URL is four string resources joined in order (blog, progratool, superbit,
        // consulta), and the only extra argument is the logged-in user from Welcome.struser; the
        // reply is read as a JSON array.
        ClassInt cHTTP = new ClassInt(Ajustes.this);
        cHTTP.execute(getString(R.string.blog) + getString(R.string.progratool) + getString(R.string.superbit) + getString(R.string.consulta),
                Welcome.struser);
        cHTTP.setOnTaskFinishedEvent(new ClassInt.OnTaskExecutionFinished() {
            @Override
            public void OnTaskFihishedEvent(String res) {
                try {
                    JSONArray ja = new JSONArray(res);
                    // The outer catch handles a reply that is not a JSON array at all; the inner
                    // one handles a missing index, and any fields assigned before that index keep
                    // their new values.
                    try {
                        // Index order: 0 id, 1 username, 2 email, 3 address, 4 bitcoins, 5
                        // referral, 6 satoshi total, 7 start date, 8 end date, 9 state. Index 10
                        // is not read; 11 is the Xapo address and 12 the Coinbase address.
                        IDSTR = ja.getString(0);
                        UsernameSTR = ja.getString(1);
                        EmailSTR = ja.getString(2);
                        BTCAddressSTR = ja.getString(3);
                        BitCoinsSTR = ja.getString(4);
                        ReferidoSTR = ja.getString(5);
                        SatoshisTotalSTR = ja.getString(6);
                        FechaInicioSTR = ja.getString(7);
                        FechaTerminaSTR = ja.getString(8);
                        EstadoSTR = ja.getString(9);
                        BTCAddressXapoSTR = ja.getString(11);
                        BTCAddressCoinbaseSTR = ja.getString(12);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Goes into the eighth execute argument (index 7) of both update requests.
        idandroid = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        session = new SessionManager(getApplicationContext());
        versionname = (TextView) findViewById(R.id.textView10);
        buttonsetbtc = (Button) findViewById(R.id.ButtonSetBTC);
        logout = (Button) findViewById(R.id.Logout);
        convertersatoshi = (Button) findViewById(R.id.button2);
        faq = (Button) findViewById(R.id.button3);
        privacypolicy = (Button) findViewById(R.id.button4);
        termsofuse = (Button) findViewById(R.id.button5);
        AdView mAdView = (AdView) findViewById(R.id.adViewAjustes);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_DEVICE_HASH")
                .build();
        mAdView.loadAd(adRequest);

        versionname.setText("Version app: 2.5.5.3");

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Ends the stored session first, then finishAffinity closes this activity and
                // those below it in the task with the same affinity.
                session.logoutUser();
                finishAffinity();
            }
        });
        buttonsetbtc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogsetbtc = new Dialog(Ajustes.this);
                dialogsetbtc.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                dialogsetbtc.setContentView(R.layout.layout_set_btc);
                // Back presses and outside touches can't close the dialog, so it closes only
                // through Cancel or a send that passes validation.
                dialogsetbtc.setCancelable(false);
                dialogsetbtc.setCanceledOnTouchOutside(false);

                final EditText editText = (EditText) dialogsetbtc.findViewById(R.id.editText);
                comboprocesador = (Spinner) dialogsetbtc.findViewById(R.id.spinnerprocesador);
                // The spinner labels come from R.array.arrayprocesador; the send and selection
                // handlers compare them to the literals "Select", "Coinbase" and "Xapo", so
                // renaming an array entry changes which branch runs.
                ArrayAdapter<String> adapterprocesador = new ArrayAdapter<String>
                        (Ajustes.this, R.layout.spinner_item, getResources().getStringArray(R.array.arrayprocesador));
                adapterprocesador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                comboprocesador.setAdapter(adapterprocesador);
                Button cancel = (Button) dialogsetbtc.findViewById(R.id.button3);
                Button enviar = (Button) dialogsetbtc.findViewById(R.id.button6);
                enviar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The text is read at click time, so edits made after a prefill from the
                        // selection listener are what get sent.
                        editbtctxt = editText.getText().toString();
                        // A label that is none of the three literals matches no branch, and the
                        // click does nothing.
                        if (comboprocesador.getSelectedItem().toString().equals("Select")) {
                            Toast.makeText(Ajustes.this, "Select a payment processor", Toast.LENGTH_SHORT).show();
                        } else if (comboprocesador.getSelectedItem().toString().equals("Coinbase")) {
                            // Only a non-empty, email-shaped value is sent. The dialog closes
                            // before the request, so a failed request still leaves it closed.
                            if (isValidEmail(editbtctxt)) {
                                dialogsetbtc.cancel();
                                ClassInt cHTTP = new ClassInt(Ajustes.this);
                                // Arguments are the update URL, the user, ten positional strings
                                // and a code. For Coinbase the email sits at index 4 with code
                                // "8"; the Xapo branch puts it at index 3 with code "7". The
                                // ANDROID_ID is at index 7 in both.
                                cHTTP.execute(getString(R.string.blog) + getString(R.string.progratool) + getString(R.string.superbit)
                                                + getString(R.string.update), Welcome.struser, "", "", editbtctxt, "", "", idandroid, "",
                                        "", "", "8");
                                cHTTP.setOnTaskFinishedEvent(new ClassInt.OnTaskExecutionFinished() {
                                    @Override
                                    public void OnTaskFihishedEvent(String result) {
                                        // Whatever string the update returns is shown unchanged,
                                        // then the profile is fetched again so the next dialog
                                        // prefills the new address.
                                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                                        ClassInt cHTTP = new ClassInt(Ajustes.this);
                                        cHTTP.execute(getString(R.string.blog) + getString(R.string.progratool) + getString(R.string.superbit) + getString(R.string.consulta),
                                                Welcome.struser);
                                        cHTTP.setOnTaskFinishedEvent(new ClassInt.OnTaskExecutionFinished() {
                                            @Override
                                            public void OnTaskFihishedEvent(String res) {
                                                try {
                                                    // Same parsing and index layout as the fetch in
                                                    // onCreate, so a change to the server's column order
                                                    // must be made in all three copies.
                                                    JSONArray ja = new JSONArray(res);
                                                    try {
                                                        IDSTR = ja.getString(0);
                                                        UsernameSTR = ja.getString(1);
                                                        EmailSTR = ja.getString(2);
                                                        BTCAddressSTR = ja.getString(3);
                                                        BitCoinsSTR = ja.getString(4);
                                                        ReferidoSTR = ja.getString(5);
                                                        SatoshisTotalSTR = ja.getString(6);
                                                        FechaInicioSTR = ja.getString(7);
                                                        FechaTerminaSTR = ja.getString(8);
                                                        EstadoSTR = ja.getString(9);
                                                        BTCAddressXapoSTR = ja.getString(11);
                                                        BTCAddressCoinbaseSTR = ja.getString(12);

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                });
                            } else
                                Toast.makeText(getApplicationContext(),
                                        "your email is not valid coinbase", Toast.LENGTH_SHORT)
                                        .show();
                        } else if (comboprocesador.getSelectedItem().toString().equals("Xapo")) {
                            if (isValidEmail(editbtctxt)) {
                                dialogsetbtc.cancel();
                                ClassInt cHTTP = new ClassInt(Ajustes.this);
                                // The request differs from the Coinbase one only in where the
                                // email goes (index 3) and the trailing code "7".
                                cHTTP.execute(getString(R.string.blog) + getString(R.string.progratool) + getString(R.string.superbit)
                                                + getString(R.string.update), Welcome.struser, "", editbtctxt, "", "", "", idandroid, "",
                                        "", "", "7");
                                cHTTP.setOnTaskFinishedEvent(new ClassInt.OnTaskExecutionFinished() {
                                    @Override
                                    public void OnTaskFihishedEvent(String result) {
                                        // Same reply-then-refetch sequence as the Coinbase branch.
                                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                                        ClassInt cHTTP = new ClassInt(Ajustes.this);
                                        cHTTP.execute(getString(R.string.blog) + getString(R.string.progratool) + getString(R.string.superbit) + getString(R.string.consulta),
                                                Welcome.struser);
                                        cHTTP.setOnTaskFinishedEvent(new ClassInt.OnTaskExecutionFinished() {
                                            @Override
                                            public void OnTaskFihishedEvent(String res) {
                                                try {
                                                    JSONArray ja = new JSONArray(res);
                                                    try {
                                                        IDSTR = ja.getString(0);
                                                        UsernameSTR = ja.getString(1);
                                                        EmailSTR = ja.getString(2);
                                                        BTCAddressSTR = ja.getString(3);
                                                        BitCoinsSTR = ja.getString(4);
                                                        ReferidoSTR = ja.getString(5);
                                                        SatoshisTotalSTR = ja.getString(6);
                                                        FechaInicioSTR = ja.getString(7);
                                                        FechaTerminaSTR = ja.getString(8);
                                                        EstadoSTR = ja.getString(9);
                                                        BTCAddressXapoSTR = ja.getString(11);
                                                        BTCAddressCoinbaseSTR = ja.getString(12);

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                });
                            } else
                                Toast.makeText(getApplicationContext(),
                                        "your email is not valid xapo", Toast.LENGTH_SHORT)
                                        .show();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Closes without sending anything, so the address fields stay as they
                        // were.
                        dialogsetbtc.cancel();
                        Toast.makeText(Ajustes.this, getString(R.string.toastcancel), Toast.LENGTH_SHORT).show();
                    }
                });
                comboprocesador.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Also stored in a field, though the send handler reads the spinner again
                        // instead of this value.
                        comboprocesadorstring = parentView.getItemAtPosition(position).toString();
                        if (comboprocesadorstring.equals("Select")) {
                            // Choosing "Select" clears the box so no earlier processor's address
                            // is left in it.
                            editText.setText("");
                        }
                        if (comboprocesadorstring.equals("Coinbase")) {
                            // Shows the address from the last completed profile fetch. Before any
                            // fetch has filled the field, the value is null, which TextView
                            // displays as empty text.
                            editText.setText(BTCAddressCoinbaseSTR);
                        }
                        if (comboprocesadorstring.equals("Xapo")) {
                            editText.setText(BTCAddressXapoSTR);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
                dialogsetbtc.show();
            }
        });

        convertersatoshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The converter button loads a fixed external site in SatoshiConverterView through
                // the "URL" extra.
                Intent g = new Intent(Ajustes.this, SatoshiConverterView.class);
                g.putExtra("URL", "http://www.btcsatoshi.com/");
                startActivity(g);

            }
        });
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent g = new Intent(Ajustes.this, SatoshiConverterView.class);
                // The FAQ, privacy and terms buttons reuse the same viewer, each with the shared
                // three-resource prefix plus its own page resource.
                g.putExtra("URL", getString(R.string.blog) + getString(R.string.progratool)
                        + getString(R.string.superbit) + getString(R.string.faq));
                startActivity(g);

            }
        });
        privacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent g = new Intent(Ajustes.this, SatoshiConverterView.class);
                g.putExtra("URL", getString(R.string.blog) + getString(R.string.progratool)
                        + getString(R.string.superbit) + getString(R.string.privacy));
                startActivity(g);

            }
        });
        termsofuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent g = new Intent(Ajustes.this, SatoshiConverterView.class);
                g.putExtra("URL", getString(R.string.blog) + getString(R.string.progratool)
                        + getString(R.string.superbit) + getString(R.string.terms));
                startActivity(g);

            }
        });

    }
    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
