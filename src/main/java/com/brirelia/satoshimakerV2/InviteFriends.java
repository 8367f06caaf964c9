/*
 * Shows a two-tab screen: one tab shares an invitation text through the system share chooser, and
 * the other lists referred users fetched through ClassInt. onCreate sends a request with
 * Welcome.struser and the literal "1", parses the returned JSON array into four parallel lists,
 * and binds them with a local adapter. Tapping a row copies that row's shown texts into activity
 * fields, then sends a second request with the literal "2". That request's callback reads those
 * fields and the first array element into a detail dialog. The options menu opens a separate
 * dialog with two buttons that open social pages.
 */
package com.brirelia.satoshimakerV2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class InviteFriends extends AppCompatActivity {

    TabHost th;

    /**
     * The four lists are filled together, one entry per JSON object, so index i in each belongs to
     * the same referral. The adapter counts by Username and reads all four at the same position,
     * so the lists must stay equal in length.
     */
    ArrayList Username = new ArrayList();
    ArrayList Confirmado = new ArrayList();
    ArrayList FechaRegistro = new ArrayList();
    ArrayList UltimoActivo = new ArrayList();
    private ProgressDialog pDialogconsultardatos;
    private ListView listview;
    Dialog dialog;
    /**
     * The first four are set by the row click handler before the second request starts, and they
     * are read later inside its callback. Retiros holds the first element of that callback's
     * array.
     */
    String username,confirmado,fecharegistro,ultimoactivo,Retiros;


    TextView textView2;

    Button enviarinvitacion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Each tab spec maps an indicator label to a child view id inside the TabHost; setup must
        // run before addTab for a TabHost found by id.
        th = (TabHost) findViewById(R.id.tabHostInviteFriend);
        th.setup();
        TabHost.TabSpec ts1 = th.newTabSpec("Tab1");
        ts1.setIndicator("Invite Friends");
        ts1.setContent(R.id.tab1);
        th.addTab(ts1);
        th.setup();
        TabHost.TabSpec ts2 = th.newTabSpec("Tab2");
        ts2.setIndicator("History referenced");
        ts2.setContent(R.id.tab2);
        th.addTab(ts2);

        textView2 = (TextView) findViewById(R.id.textView2);
        // The same Welcome.struser value is shown here, put into the share text, and sent as the
        // list request's second argument.
        textView2.setText(Welcome.struser);

        enviarinvitacion = (Button) findViewById(R.id.enviarinvitacion);

        AdView mAdView = (AdView) findViewById(R.id.adViewInviteFriends);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_HASH").build();
        mAdView.loadAd(adRequest);

        enviarinvitacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject");
                // The share text joins, with single spaces, the textcompartir string, the user
                // value, the textdownload string, and a store URL built from this app's package
                // name.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.textcompartir) + " " + Welcome.struser + " " + getString(R.string.textdownload) + " https://play.google.com/store/apps/details?id=" + getPackageName());
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // createChooser shows the system picker titled with the dialogfriend string rather
                // than launching a default handler.
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.dialogfriend)));
            }
        });


        listview = (ListView) findViewById(R.id.listView1);

        ClassInt cHTTP = new ClassInt(this);

        // The URL joins four string resources; the arguments after it are the user value and the
        // literal "1" (the row click sends "2" instead).
        cHTTP.execute(getString(R.string.blog) + getString(R.string.progratool) + getString(R.string.superbit) + getString(R.string.consultarreferidos), Welcome.struser, "1");

        // The result is parsed as a JSON array of objects with the keys Username, Confirmado,
        // Registro and UltimoActivo; Registro is stored in FechaRegistro.
        cHTTP.setOnTaskFinishedEvent(new ClassInt.OnTaskExecutionFinished() {
            @Override
            public void OnTaskFihishedEvent(String result) {


                // If parsing fails or a key is missing, the JSONException skips setAdapter, so the
                // list stays empty even though objects read before the failure remain in the
                // lists.
                try {
                    JSONArray ja = new JSONArray(result);

                    for (int h = 0; h < ja.length(); h++) {
                        Username.add(ja.getJSONObject(h).getString("Username"));
                        Confirmado.add(ja.getJSONObject(h).getString("Confirmado"));
                        FechaRegistro.add(ja.getJSONObject(h).getString("Registro"));
                        UltimoActivo.add(ja.getJSONObject(h).getString("UltimoActivo"));

                    }

                    // ImageAdapter is local to the callback and reads the activity's lists
                    // directly; getItem and getItemId both just return the position.
                    class ImageAdapter extends BaseAdapter {
                        Context ctx;
                        LayoutInflater layoutinflater;
                        TextView username,confirmado,fecharegistro,ultimoactivo;


                        public ImageAdapter(Context applicationContext) {
                            ctx = applicationContext;
                            layoutinflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        }

                        @Override
                        public int getCount() {
                            return Username.size();
                        }

                        @Override
                        public Object getItem(int i) {
                            return i;
                        }

                        @Override
                        public long getItemId(int i) {
                            return i;
                        }

                        @Override
                        public View getView(int position, View view, ViewGroup viewGroup) {
                            // A new row is inflated on each call, and the recycled view argument
                            // passed in is not used.
                            ViewGroup viewgroup = (ViewGroup) layoutinflater.inflate(R.layout.activity_referidos_item, null);


                            username = (TextView) viewgroup.findViewById(R.id.username);
                            confirmado = (TextView) viewgroup.findViewById(R.id.confirmado);
                            fecharegistro = (TextView) viewgroup.findViewById(R.id.fecharegistro);
                            ultimoactivo = (TextView) viewgroup.findViewById(R.id.ultimoactivo);

                            username.setText(Username.get(position).toString());
                            confirmado.setText(Confirmado.get(position).toString());
                            fecharegistro.setText(FechaRegistro.get(position).toString());
                            ultimoactivo.setText(UltimoActivo.get(position).toString());

                            return viewgroup;
                        }

                    }
                    // The application context is used only to obtain the layout inflater.
                    listview.setAdapter(new ImageAdapter(getApplicationContext()));




                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        // Row data is read back from the clicked row's TextViews rather than from the lists, so
        // the fields hold exactly the displayed text.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                username = ((TextView) view.findViewById(R.id.username))
                        .getText().toString();

                confirmado = ((TextView) view.findViewById(R.id.confirmado))
                        .getText().toString();

                fecharegistro = ((TextView) view.findViewById(R.id.fecharegistro))
                        .getText().toString();

                ultimoactivo = ((TextView) view.findViewById(R.id.ultimoactivo))
                        .getText().toString();

                ClassInt cHTTP = new ClassInt(InviteFriends.this);
                // The URL is the same as the list request, but this request is keyed by the
                // clicked row's username and the literal "2".
                cHTTP.execute(getString(R.string.blog) + getString(R.string.progratool) + getString(R.string.superbit) + getString(R.string.consultarreferidos), username, "2");

                cHTTP.setOnTaskFinishedEvent(new ClassInt.OnTaskExecutionFinished() {
                    @Override
                    public void OnTaskFihishedEvent(String result) {

                        try {
                            JSONArray ja = new JSONArray(result);


                            // Only element 0 of the returned array is used, converted to a string.
                            // An empty array throws JSONException, and then no dialog appears.
                            Retiros = ja.getString(0);


                            dialog = new Dialog(InviteFriends.this);
                            // Window features must be requested before setContentView.
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.layout_info_referido);
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(true);

                            TextView title;
                            TextView lastactive;
                            TextView registre;
                            TextView confirme;
                            TextView whitdraw;


                            title = (TextView) dialog.findViewById(R.id.title);
                            lastactive = (TextView) dialog.findViewById(R.id.textView11);
                            registre = (TextView) dialog.findViewById(R.id.textView14);
                            whitdraw = (TextView) dialog.findViewById(R.id.textView15);
                            confirme = (TextView) dialog.findViewById(R.id.textView16);

                            title.setText(username + " Information");

                            // Any value other than exactly "0", including an empty string, is
                            // shown as Confirmed.
                            if (confirmado.equals("0")) {
                                confirme.setText("No Confirmed");

                            } else {
                                confirme.setText("Confirmed");
                            }

                            // Only the first ten characters are shown; for example,
                            // "abcdefghijklmn" becomes "abcdefghij". A value shorter than ten
                            // characters throws StringIndexOutOfBoundsException, which the
                            // JSONException catch does not handle.
                            registre.setText(fecharegistro.substring(0, 10));

                            lastactive.setText(ultimoactivo.substring(0, 10));

                            Log.i("retirosdialog", Retiros + "");

                            whitdraw.setText(Retiros);

                            dialog.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
            }
        });


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_invite, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_follow) {
            // This reassigns the shared dialog field, replacing any referral dialog reference.
            // FEATURE_LEFT_ICON is requested before setContentView, as window features require.
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            dialog.setContentView(R.layout.layout_like_link);
            dialog.setCancelable(true);

            Button buttonfb, buttontw;

            buttonfb = (Button) dialog.findViewById(R.id.button3);
            buttontw = (Button) dialog.findViewById(R.id.button4);

            buttontw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        // The app URI is tried first. If no activity handles it, startActivity
                        // throws and the catch opens the web address instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("twitter://user?user_id=1000000000000002")));
                    } catch (Exception e)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("http://www.twitter.com/ExamplePage")));
                    }
                }
            });

            buttonfb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    try {
                        // This uses the same fallback as the other button: the app URI first, then
                        // the web address if startActivity throws.
                        InviteFriends.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("fb://page/1000000000000001")));
                    } catch (Exception e) {
                        InviteFriends.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("http://www.facebook.com/ExamplePage")));

                    }
                }
            });
            dialog.show();
        }

        // Every call delegates to super, so even after the dialog is shown, the return value is
        // whatever the base class reports for this item.
        return super.onOptionsItemSelected(item);
    }
}
