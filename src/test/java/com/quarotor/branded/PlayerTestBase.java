package com.quarotor.branded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.List;
import java.util.stream.Collectors;

/** The system's part that the player tests share; every source plays 40 s. */
public abstract class PlayerTestBase {
    protected BrandedApplication app;

    @Before
    public void setUpPlayers() {
        app = (BrandedApplication) RuntimeEnvironment.getApplication();
        Realm.getDefaultInstance().executeTransaction(Realm::deleteAll);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(40000, 0));
    }

    protected static void put(RealmObject... objects) {
        Realm.getDefaultInstance().executeTransaction(realm -> List.of(objects).forEach(realm::insert));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the next started intent, which must be this ACTION_PLAYER_ command, to the service as Android does. */
    protected <T extends Service> T deliver(ServiceController<T> service, String action) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.get().getClass().getName(), intent.getComponent().getClassName());
        assertEquals("com.quarotor.ultimatepearljam.ACTION_PLAYER_" + action, intent.getAction());
        service.withIntent(intent).startCommand(0, 1);
        idle();
        return service.get();
    }

    protected static MediaPlayer player(Service service) {
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    protected static void assertPlays(String url, Service service) {
        assertEquals(DataSource.toDataSource(url), shadowOf(player(service)).getDataSource());
        assertTrue(player(service).isPlaying());
    }

    protected static void pressNotificationAction(Service service) throws PendingIntent.CanceledException {
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        idle();
    }

    protected static List<String> events() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
