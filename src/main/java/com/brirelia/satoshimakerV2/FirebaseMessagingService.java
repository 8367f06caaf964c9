/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. Data messages take
 * priority and become an image notification that opens a link; otherwise a notification payload
 * becomes a text notification that opens Welcome. Both post under the same ID, so each new
 * notification replaces the one before it.
 */
package com.brirelia.satoshimakerV2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * Fixed at 1 and used as both the notify ID and an intent extra, so only one notification from
     * this service shows at a time.
     */
    int notificationID = 1;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A message carrying both data and a notification payload takes only this branch. A key
        // missing from the data map comes back as null.
        if (message.getData().size() > 0) {
            Log.e("", "DATOS RECIBIDOS");
            Log.e("", "Usuario: " + message.getData().get("urlimagesatoshimaker"));
            showNotificationvalorarapp(message.getData().get("mesageimagesatoshimaker"),
                    message.getData().get("titleimagesatoshimaker"),
                    message.getData().get("urlimagesatoshimaker"),
                    message.getData().get("UrlBoton"));
        } else if (message.getNotification() != null) {
            // Reached only when there is no data, so the tap opens Welcome rather than an external
            // link.
            showNotification(message.getNotification().getBody(),
                    message.getNotification().getTitle());
            String titulo = message.getNotification().getTitle();
            String texto = message.getNotification().getBody();
            Log.e("", "NOTIFICACION RECIBIDA");
            Log.e("", "Título: " + titulo);
            Log.e("", "Texto: " + texto);
        }
    }

    private void showNotification(String message, String title) {
        Intent i = new Intent(this, Welcome.class);
        i.putExtra("notificationID", notificationID);
        // Request code 0 with flags 0 means a matching PendingIntent that already exists is reused
        // as it is.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification noti = new android.support.v7.app.NotificationCompat.Builder(this)
                .setContentIntent(pendingIntent)
                .setTicker("Claim!!")
                .setContentTitle(title)
                .setContentText(message)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setVibrate(new long[]{100, 250, 100, 500})
                .build();
        // Auto-cancel removes the notification once the user taps it.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(notificationID, noti);
    }

    private void showNotificationvalorarapp(String message, String title, String urlimage, String UrlBoton) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Tapping opens UrlBoton in whatever app handles the view action. Without that key the
        // intent has no data, so the tap opens nothing, but the notification is still posted.
        if (UrlBoton != null) {
            i.setData(Uri.parse(UrlBoton));
        }
        i.putExtra("notificationID", notificationID);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);
        Bitmap remote_picture = null;
        // A null or malformed urlimage throws MalformedURLException, an IOException, so it is
        // caught and remote_picture stays null; undecodable bytes also give null from
        // decodeStream.
        try {
            remote_picture = BitmapFactory.decodeStream(new URL(urlimage).openStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification noti = new android.support.v7.app.NotificationCompat.Builder(this)
                .setContentIntent(pendingIntent)
                .setTicker("Claim!!")
                .setContentTitle(title)
                .setContentText(message)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(remote_picture))
                .setVibrate(new long[]{100, 250, 100, 500})
                .build();
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(notificationID, noti);
    }

    /**
     * Fetches and decodes an image through HttpURLConnection. A non-HTTP URL fails the cast, and
     * any failure (bad URL, connection error, decode) is caught and returns null.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
