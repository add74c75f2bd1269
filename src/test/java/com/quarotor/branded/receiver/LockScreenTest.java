package com.quarotor.branded.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.quarotor.branded.PlayerTestBase;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.service.PodcastService;
import com.quarotor.branded.service.StreamService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest extends PlayerTestBase {
    private static final String URL = "http://localhost:8000/episode1.mp3";

    private void broadcast(Class<?> receiver, String action) {
        app.sendBroadcast(new Intent(app, receiver).setAction("com.quarotor.ultimatepearljam." + action));
        idle();
    }

    @Test
    public void lockScreenPlaysAndStopsTheStream() throws Exception {
        ServiceController<StreamService> stream = Robolectric.buildService(StreamService.class).create();
        broadcast(NotificationPlayerBroadcastReceiver.class, "BROADCAST_PLAYER_PLAY");
        StreamService service = deliver(stream, "PLAY");
        assertPlays("http://localhost:8000/live", service);
        MediaPlayer player = player(service);

        pressNotificationAction(service);
        deliver(stream, "STOP");
        assertEquals(State.END, shadowOf(player).getState());
        assertFalse(app.isPlaying());
        assertEquals(List.of("streaming_player action=play source=lock screen",
                "streaming_player action=pause source=lock screen"), events());
    }

    @Test
    public void otherActionsAndNoSelectedPodcastStartNothing() {
        broadcast(NotificationPlayerBroadcastReceiver.class, "ACTION_PLAYER_PLAY");
        broadcast(NotificationPodcastPlayerBroadcastReceiver.class, "BROADCAST_PLAYER_PLAY");
        broadcast(NotificationPodcastPlayerBroadcastReceiver.class, "BROADCAST_PLAYER_STOP");
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(List.of(), events());
    }

    @Test
    public void lockScreenPausesAndResumesTheSelectedPodcast() throws Exception {
        put(new Podcast("p1", "l1", "Episode 1", URL));
        app.setSelectedPodcastURL(URL);
        ServiceController<PodcastService> podcasts = Robolectric.buildService(PodcastService.class).create();
        broadcast(NotificationPodcastPlayerBroadcastReceiver.class, "BROADCAST_PLAYER_PLAY");
        PodcastService service = deliver(podcasts, "PLAY");
        assertPlays(URL, service);
        MediaPlayer player = player(service);

        pressNotificationAction(service);
        deliver(podcasts, "STOP");
        assertEquals(State.PAUSED, shadowOf(player).getState());

        pressNotificationAction(service);
        deliver(podcasts, "PLAY");
        assertSame(player, player(service));
        assertPlays(URL, service);
        String podcast = " podcast_id=p1 podcast_title=Episode 1 source=";
        String play = "podcast action=play" + podcast + "null,podcast_player action=audio_playback" + podcast + "lock screen";
        assertEquals(List.of((play + ",podcast action=pause" + podcast + "null,podcast_player action=audio_pause" + podcast
                + "lock screen," + play).split(",")), events());
    }
}
