/*
 * Robolectric tests of the app's push handling. They cover a data message delivered as a broadcast
 * through Firebase's own receiver, data and notification messages handed straight to
 * onMessageReceived, the picture download helper and the token-refresh service. A local HTTP
 * server serves the launcher PNG as the push picture. Firebase is set up before and cleared after
 * each test, so every test starts from the same state.
 */
package com.brirelia.satoshimakerV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static String picture;
    private Application app;
    private ShadowNotificationManager notifications;

    /** Serves the launcher icon as the push message's picture. */
    @BeforeClass
    public static void pictureServer() throws Exception {
        // The relative path needs the module folder as the working directory. Port 0 lets the
        // system pick a free port, which is read back to build the URL.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        picture = "http://localhost:" + server.getAddress().getPort() + "/picture.png";
    }

    @Before
    public void firebase() {
        app = RuntimeEnvironment.getApplication();
        // Registering Firebase's init provider under the app's authority creates the default
        // FirebaseApp, as at startup on a device.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.brirelia.satoshimakerV2.firebaseinitprovider");
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void clearFirebase() {
        // Dropping the FirebaseApp lets the next test's provider create the default app again.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void aDataPushPostsThePictureNotificationThatViewsUrlBoton() throws Exception {
        // Imitates a data message: the extras are the data keys the app reads.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("titleimagesatoshimaker", "Claim now")
                .putExtra("mesageimagesatoshimaker", "Free satoshis today")
                .putExtra("urlimagesatoshimaker", picture)
                .putExtra("UrlBoton", "http://localhost:8765/satoshimaker/api/faq.php");
        app.sendBroadcast(push);
        // The receiver hands the Intent off asynchronously, and Robolectric only records the
        // service start. The test therefore waits for that start and then runs the service from
        // the recorded Intent.
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(FirebaseMessagingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The notification may be posted after startCommand returns, so the test waits for it.
        TestBackend.waitFor(() -> notifications.size() == 1);

        Notification notification = notifications.getNotification(1);
        assertEquals("Claim now", shadowOf(notification).getContentTitle().toString());
        assertEquals("Free satoshis today", shadowOf(notification).getContentText().toString());
        // The mdpi launcher icon is 48 pixels wide, so this shows the served picture was attached
        // as the big picture.
        assertEquals(48, shadowOf(notification).getBigPicture().getWidth());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("http://localhost:8765/satoshimaker/api/faq.php"), tap.getData());
    }

    @Test
    public void aDataPushWithoutUrlBotonStillPostsItsNotification() {
        // Without gcm.n.e the bundle is a data-only message, with neither UrlBoton nor a picture
        // URL.
        Bundle message = new Bundle();
        message.putString("titleimagesatoshimaker", "Claim now");
        message.putString("mesageimagesatoshimaker", "Free satoshis today");
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));

        Notification notification = notifications.getNotification(1);
        assertEquals("Claim now", shadowOf(notification).getContentTitle().toString());
        assertNull(shadowOf(notification.contentIntent).getSavedIntent().getData());
    }

    @Test
    public void aNotificationPushPostsTheTextNotificationThatOpensWelcome() {
        Bundle message = new Bundle();
        // gcm.n.e set to 1 marks a notification message, so the title and body come from
        // gcm.n.title and gcm.n.body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Bonus");
        message.putString("gcm.n.body", "Your daily bonus is ready");
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));

        Notification notification = notifications.getNotification(1);
        assertEquals("Bonus", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your daily bonus is ready", shadowOf(notification).getBigText().toString());
        assertEquals(Welcome.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void getBitmapfromUrlGivesTheBitmapOrNull() {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        assertEquals(48, service.getBitmapfromUrl(picture).getHeight());
        // A malformed URL gives null instead of an exception.
        assertNull(service.getBitmapfromUrl("not a url"));
    }

    @Test
    public void theTokenServiceRunsOnTokenRefresh() {
        // Started with the token-refresh action, which the base class in stubs answers by calling
        // onTokenRefresh inside startCommand. The log line is therefore there when the call
        // returns.
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("servicio").stream().anyMatch(log -> log.msg.equals("prueba")));
    }
}
