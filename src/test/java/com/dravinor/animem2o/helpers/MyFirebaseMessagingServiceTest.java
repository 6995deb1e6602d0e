package com.dravinor.animem2o.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.TestApi;
import com.dravinor.animem2o.activity.Episode;
import com.dravinor.animem2o.activity.Information;
import com.dravinor.animem2o.activity.Launcher;
import com.dravinor.animem2o.activity.News;
import com.dravinor.animem2o.activity.Version_Error;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Rule
    public final ExternalResource api = TestApi.rule();

    private final MyFirebaseMessagingService service =
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    private Notification receive(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void messageShowsNotificationOnAppChannelThatOpensTheEpisode() {
        Notification notification = receive("Title", "New episode", "Body", "Episode 5 is out", "Type", "Episode", "Custom", "42");

        assertEquals("animem2o_channel", notification.getChannelId());
        assertEquals("New episode", shadowOf(notification).getContentTitle().toString());
        assertEquals("Episode 5 is out", shadowOf(notification).getContentText().toString());
        Intent intent = opened(notification);
        assertEquals(Episode.class.getName(), intent.getComponent().getClassName());
        assertEquals("42", intent.getStringExtra("ID"));
    }

    @Test
    public void newTokenSubscribesToGlobalTopic() {
        service.onNewToken("token");
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("global"));
    }

    @Test
    public void eachTypeOpensItsTarget() {
        assertEquals("https://example.org/page", opened(receive("Type", "Url", "Custom", "https://example.org/page")).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.other.app",
                opened(receive("Type", "Application", "Custom", "com.other.app")).getDataString());
        TestApi.install("com.android.vending");
        assertEquals("market://details?id=com.other.app", opened(receive("Type", "Application", "Custom", "com.other.app")).getDataString());

        Intent information = opened(receive("Type", "Information", "Custom", "7"));
        assertEquals(Information.class.getName(), information.getComponent().getClassName());
        assertEquals("7", information.getStringExtra("ID"));
        Intent news = opened(receive("Type", "News", "Custom", "3"));
        assertEquals(News.class.getName(), news.getComponent().getClassName());
        assertEquals("3", news.getStringExtra("ID"));

        Intent other = opened(receive("Type", "Other", "Custom", "x"));
        assertEquals(Launcher.class.getName(), other.getComponent().getClassName());
        assertTrue((other.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(Launcher.class.getName(), opened(receive("Title", "Hi", "Body", "No type")).getComponent().getClassName());

        Notification payload = receive("gcm.notification.title", "Hello", "gcm.notification.body", "World");
        assertEquals("Hello", shadowOf(payload).getContentTitle().toString());
        assertEquals(Launcher.class.getName(), opened(payload).getComponent().getClassName());
    }

    @Test
    public void screenOpenedFromNotificationRunsTheVersionCheck() {
        TestApi.server.store().versionCode = 21;
        Episode episode = TestApi.launch(opened(receive("Type", "Episode", "Custom", "1001")));
        assertEquals(Version_Error.class.getName(), TestApi.awaitStarted().getComponent().getClassName());
        assertTrue(episode.isFinishing());

        // Another run of the app, with the code at 20: the screen stays.
        MyApplication.versionChecked = false;
        TestApi.server.store().versionCode = 20;
        News news = TestApi.launch(opened(receive("Type", "News", "Custom", "3001")));
        TestApi.waitUntil(() -> news.scrollInfo.getVisibility() == View.VISIBLE);
        TestApi.settle(500);
        assertNull(TestApi.nextStarted());
        assertFalse(news.isFinishing());
    }
}
