package com.quarotor.branded.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.media.TestResult;

import com.quarotor.branded.PlayerTestBase;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;
import com.quarotor.branded.model.Station;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AndroidAutoServiceTest extends PlayerTestBase {
    private static final String URL = "http://localhost:8000/episode1.mp3";
    private final ServiceController<StreamService> stream = Robolectric.buildService(StreamService.class);
    private final ServiceController<PodcastService> podcasts = Robolectric.buildService(PodcastService.class);
    private AndroidAutoService service;
    private MediaSessionCompat.Callback callback;
    private MockedStatic<Utility> utility;

    @Before
    public void createServices() {
        service = Robolectric.setupService(AndroidAutoService.class);
        callback = ReflectionHelpers.getField(service, "mMediaSessionCallback");
        stream.create();
        podcasts.create();
        utility = mockStatic(Utility.class, CALLS_REAL_METHODS);
    }

    @After
    public void closeMock() {
        utility.close();
    }

    private void stationMode() {
        utility.when(Utility::isRadiopup).thenReturn(true);
        put(new Station("s1", "KZZZ", "Seattle", "Rock", "http://localhost:8000/s1", true),
                new Station("s2", "KAAA", "Austin", "Rock", "http://localhost:8000/s2", false),
                new Station("s3", "KBBB", "Seattle", "Jazz", "http://localhost:8000/s3", false));
    }

    /** Media id and title of each child, "+" when playable, "/" when browsable. */
    private List<String> children(String parentId) {
        TestResult result = new TestResult();
        service.onLoadChildren(parentId, result);
        return result.sent.stream().map(item -> item.getMediaId() + " " + item.getDescription().getTitle()
                + (item.isPlayable() ? "+" : "") + (item.isBrowsable() ? "/" : "")).collect(Collectors.toList());
    }

    @Test
    public void brandedTreeListsListenLivePlaylistsByTitleAndTheirPodcasts() {
        assertEquals(List.of("listenLiveMediaId Listen Live+"), children("rootMediaId"));
        put(new PodcastPlaylist("l1", "Zoo"), new PodcastPlaylist("l2", "Art"),
                new Podcast("p1", "l1", "Zoo 1", "http://localhost/1"), new Podcast("p2", "l2", "Art 1", "http://localhost/2"),
                new Podcast("p3", "l1", "Zoo 2", "http://localhost/3"));
        assertEquals(List.of("listenLiveMediaId Listen Live+", "podcastsMediaId Podcasts/"), children("rootMediaId"));
        assertEquals(List.of("l2 Art/", "l1 Zoo/"), children("podcastsMediaId"));
        assertEquals(List.of("p1 Zoo 1+", "p3 Zoo 2+"), children("l1"));
    }

    @Test
    public void stationTreeListsMarketsGenresAndFavorites() {
        stationMode();
        assertEquals(List.of("marketsMediaId Browse A-Z/", "genresMediaId Genres/", "favoritesMediaId Favorites/"), children("rootMediaId"));
        assertEquals(List.of("Austin Austin/", "Seattle Seattle/"), children("marketsMediaId"));
        assertEquals(List.of("Jazz Jazz/", "Rock Rock/"), children("genresMediaId"));
        assertEquals(List.of("s3 KBBB+", "s1 KZZZ+"), children("Seattle"));
        assertEquals(List.of("s2 KAAA+", "s1 KZZZ+"), children("Rock"));
        assertEquals(List.of("s1 KZZZ+"), children("favoritesMediaId"));
        assertEquals(List.of(), children("Nowhere"));
    }

    private long offeredActions() {
        return app.getmSession().getController().getPlaybackState().getActions();
    }

    private PodcastService playPodcast() {
        put(new Podcast("p1", "l1", "Episode 1", URL));
        callback.onPlayFromMediaId("p1", null);
        return deliver(podcasts, "PLAY_REMOTE");
    }

    @Test
    public void aPodcastIdPlaysThatPodcastAndPauseStopAndPlayActOnIt() {
        assertEquals(PlaybackStateCompat.ACTION_PLAY, offeredActions());
        PodcastService player = playPodcast();
        assertPlays(URL, player);
        assertEquals(PlaybackStateCompat.ACTION_PAUSE, offeredActions());

        callback.onPause();
        deliver(podcasts, "STOP");
        assertFalse(player(player).isPlaying());
        assertEquals(PlaybackStateCompat.ACTION_PLAY, offeredActions());
        callback.onStop();
        assertNull(shadowOf(app).getNextStartedService());

        callback.onPlay();
        deliver(podcasts, "PLAY");
        assertPlays(URL, player);
        assertTrue(pressKey(KeyEvent.ACTION_DOWN));
        deliver(podcasts, "STOP");
    }

    @Test
    public void listenLivePlaysTheStreamAndAnUnknownIdNothing() {
        callback.onPlayFromMediaId("listenLiveMediaId", null);
        assertPlays("http://localhost:8000/live", deliver(stream, "PLAY"));
        callback.onPlayFromMediaId("unknown", null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aStationIdPlaysThatStationsStream() {
        stationMode();
        callback.onPlayFromMediaId("s2", null);
        assertPlays("http://localhost:8000/s2", deliver(stream, "PLAY"));
    }

    @Test
    public void androidAutoEventsAreLoggedInCarModeOnly() {
        callback.onPlayFromSearch("anything", null);
        deliver(stream, "PLAY");
        assertEquals(List.of(), events());

        shadowOf(app.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_CAR);
        callback.onStop();
        deliver(stream, "STOP");
        assertEquals(List.of("streaming_player action=pause source=android auto"), events());
    }

    /** Checks the position that the jump asks of the player, then lets the player complete the seek. */
    private void jump(ShadowMediaPlayer player, String customAction, String direction, int position) {
        callback.onCustomAction(customAction, null);
        deliver(podcasts, direction);
        assertEquals(position, player.getPendingSeek());
        player.invokeSeekCompleteListener();
    }

    @Test
    public void jumpsMoveThirtySecondsWithinThePodcast() {
        ShadowMediaPlayer player = shadowOf(player(playPodcast()));
        player.setSeekDelay(-1);
        jump(player, "jumpForward30", "FORWARD", 30000);
        jump(player, "jumpForward30", "FORWARD", 40000);
        jump(player, "jumpBack30", "BACKWARD", 10000);
        jump(player, "jumpBack30", "BACKWARD", 0);
    }

    private boolean pressKey(int action) {
        return callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
    }

    @Test
    public void playPauseKeyTogglesTheStreamAndKeyUpIsIgnored() {
        assertTrue(pressKey(KeyEvent.ACTION_DOWN));
        StreamService player = deliver(stream, "PLAY");
        assertTrue(pressKey(KeyEvent.ACTION_DOWN));
        deliver(stream, "STOP");
        assertNull(player(player));
        assertFalse(pressKey(KeyEvent.ACTION_UP));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(List.of("streaming_player action=play source=lock screen",
                "streaming_player action=pause source=lock screen"), events());
    }

    @Test
    public void mediaButtonIntentReceiverStopsAnOrderedMediaButtonBroadcast() {
        List<Intent> reachedLater = new ArrayList<>();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        filter.setPriority(-1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reachedLater.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)), null);
        idle();
        assertEquals(List.of(), reachedLater);
    }
}
