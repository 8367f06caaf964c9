/*
 * Posts form fields on an AsyncTask worker thread and delivers the reply text to a single listener
 * on the main thread. The listener is read only in onPostExecute. Setting it on the main thread
 * right after execute still catches the result, as InviteFriendsTest does.
 */
package com.brirelia.satoshimakerV2;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Talks to the app's web backend. execute(url, a1, ..., an) posts a1 ... an off the main thread as
 * the form fields p1 ... pn and hands the reply body to the listener on the main thread. A failed
 * request hands on an empty reply, which the callers' JSON parsing rejects.
 */
public class ClassInt extends AsyncTask<String, Void, String> {

    public interface OnTaskExecutionFinished {
        void OnTaskFihishedEvent(String result);
    }

    private OnTaskExecutionFinished listener;

    /**
     * Callers hand in their screen; the request needs nothing from it.
     */
    public ClassInt(Context context) {
    }

    public void setOnTaskFinishedEvent(OnTaskExecutionFinished listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            StringBuilder form = new StringBuilder();
            // Starts at 1 because params[0] is the URL. For example, execute(url, "bob", null)
            // sends p1=bob&p2=, so a null argument becomes an empty field.
            for (int i = 1; i < params.length; i++) {
                form.append(i > 1 ? "&p" : "p").append(i).append('=')
                        .append(URLEncoder.encode(params[i] == null ? "" : params[i], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream output = connection.getOutputStream();
            output.write(form.toString().getBytes("UTF-8"));
            output.close();
            // The \A delimiter makes the whole body one token. An empty body gives no token, and
            // so an empty string.
            Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return reply.hasNext() ? reply.next() : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.OnTaskFihishedEvent(result);
        }
    }
}
