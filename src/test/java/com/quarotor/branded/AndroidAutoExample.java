package com.quarotor.branded;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;
import com.quarotor.branded.service.AndroidAutoService;
import com.quarotor.branded.service.PodcastService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The start, playing the host's part: mvn -q test -Dtest=AndroidAutoExample */
@RunWith(RobolectricTestRunner.class)
public class AndroidAutoExample extends PlayerTestBase {
    private MediaBrowserCompat browser;

    @Test
    public void browseAndPlay() throws Exception {
        put(new PodcastPlaylist("morning", "Morning Show"), new PodcastPlaylist("history", "History Hour"),
                new Podcast("m1", "morning", "Monday", "http://localhost:8000/m1.mp3"),
                new Podcast("m2", "morning", "Tuesday", "http://localhost:8000/m2.mp3"),
                new Podcast("h1", "history", "Rome", "http://localhost:8000/h1.mp3"),
                new Podcast("h2", "history", "Carthage", "http://localhost:8000/h2.mp3"));

        AndroidAutoService auto = Robolectric.setupService(AndroidAutoService.class);
        ComponentName name = new ComponentName(app, AndroidAutoService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, auto.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        browser = new MediaBrowserCompat(app, name, new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                browse(browser.getRoot());
            }
        }, null);
        browser.connect();
        idle();
        shadowOf(app).clearStartedServices();

        System.out.println("Android Auto chooses the podcast h1");
        MediaSessionCompat.Callback session = ReflectionHelpers.getField(auto, "mMediaSessionCallback");
        session.onPlayFromMediaId("h1", null);
        ServiceController<PodcastService> podcasts = Robolectric.buildService(PodcastService.class).create();
        PodcastService player = deliver(podcasts, "PLAY_REMOTE");
        printState(player);

        System.out.println("The lock screen presses the notification's action");
        pressNotificationAction(player);
        deliver(podcasts, "STOP");
        printState(player);
    }

    private void browse(String parentId) {
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parent, List<MediaBrowserCompat.MediaItem> children) {
                System.out.println(parent);
                for (MediaBrowserCompat.MediaItem item : children) {
                    System.out.println("  " + item.getDescription().getTitle() + " [" + item.getMediaId()
                            + (item.isPlayable() ? ", playable]" : "]"));
                    if (item.isBrowsable()) {
                        browse(item.getMediaId());
                    }
                }
            }
        });
    }

    private void printState(PodcastService player) {
        System.out.println("  " + app.getSelectedPodcast().getTitle() + " (" + app.getSelectedPodcast().getPodcastURL() + "), playing: "
                + player(player).isPlaying() + ", notification action: " + shadowOf(player).getLastForegroundNotification().actions[0].title);
    }
}
