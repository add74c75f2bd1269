/*
 * Exposes the app's players to car and other media-browser clients by publishing one media
 * session, serving a browse tree, and turning session commands into action intents for
 * StreamService or PodcastService. onCreate sets up or reuses the session kept on the application
 * object and attaches the callback. The callback routes play, pause, stop, browse selections, jump
 * actions and media keys through playAndroidAuto, resumeAndroidAuto and stopAndroidAuto. The
 * target service follows the application's current player type and playing flags, and each start
 * or stop also pushes a playing or stopped state. Both the browse tree and play-by-id switch
 * layout on Utility.isRadiopup().
 */
package com.quarotor.branded.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.helper.StationManager;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class AndroidAutoService extends MediaBrowserServiceCompat {
    /**
     * Media ids for the browse nodes. onLoadChildren compares parentId against them, and any id
     * that matches none of them is passed on to the station or podcast item helpers.
     */
    public static final String FAVORITES_MEDIA_ID = "favoritesMediaId";
    private static final String ROOT_MEDIA_ID = "rootMediaId";
    private static final String LISTEN_LIVE_MEDIA_ID = "listenLiveMediaId";
    private static final String MARKETS_MEDIA_ID = "marketsMediaId";
    private static final String GENRES_MEDIA_ID = "genresMediaId";
    private static final String PODCASTS_MEDIA_ID = "podcastsMediaId";
    private MediaSessionCompat.Token mSessionToken;
    protected MediaControllerCompat mController;
    /**
     * Either created in setupMediaSession or taken from the application object, so it can outlive
     * this service instance; toggleMediaPlaybackState needs it to be set.
     */
    protected MediaSessionCompat mSession;
    /**
     * A single instance, so the registration in setupMediaSession and the unregistration in
     * onDestroy refer to the same receiver.
     */
    private final MediaButtonIntentReceiver mMediaButtonReceiver = new MediaButtonIntentReceiver();
    /**
     * Custom action names matched in onCustomAction; both are forwarded to PodcastService, never
     * to the stream service.
     */
    public static final String CUSTOM_ACTION_JUMP_BACKWARD = "jumpBack30";
    public static final String CUSTOM_ACTION_JUMP_FORWARD = "jumpForward30";


    /**
     * Receives transport commands from the session. Play-type commands resume or start a player,
     * while pause and stop both go through stopAndroidAuto. Analytics are logged only when
     * Utility.isCarUiMode reports car mode.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onPlay() {
            super.onPlay();

            System.out.println("PLAY");
            resumeAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this) == true) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "android auto", AndroidAutoService.this);
            }

        }

        @Override
        public void onPause() {
            super.onPause();

            System.out.println("PAUSE");

            stopAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this) == true) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("pause", "android auto", AndroidAutoService.this);
            }

        }

        @Override
        public void onStop() {
            super.onStop();

            System.out.println("STOP");

            // Stop is handled exactly like pause and is logged under the same "pause" label.
            stopAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this) == true) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("pause", "android auto", AndroidAutoService.this);
            }

        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);

            System.out.println("PLAY FROM MEDIA ID: " + mediaId);
            // The media id is a browse item chosen in the car UI, for example LISTEN_LIVE_MEDIA_ID
            // or a podcastId; playAndroidAuto decides what it means.
            playAndroidAuto(mediaId);

            if (Utility.isCarUiMode(AndroidAutoService.this) == true) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "android auto", AndroidAutoService.this);
            }

        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);

            System.out.println("PLAY FROM SEARCH");
            // The query and extras are not read; a voice search just resumes the current player.
            resumeAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this) == true) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "android auto", AndroidAutoService.this);
            }

        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);

            // Any action other than the two jump names does nothing. The jumps go to
            // PodcastService even when the live stream is the current player, and they log no
            // analytics.
            if (action.equals(CUSTOM_ACTION_JUMP_BACKWARD)) {

                Intent i = new Intent(AndroidAutoService.this, PodcastService.class);
                i.setAction("com.quarotor.ultimatepearljam.ACTION_PLAYER_BACKWARD");
                // A failed service start is printed and swallowed, so the session callback keeps
                // running.
                try {
                    ContextCompat.startForegroundService(AndroidAutoService.this, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (action.equals(CUSTOM_ACTION_JUMP_FORWARD)) {

                Intent i = new Intent(AndroidAutoService.this, PodcastService.class);
                i.setAction("com.quarotor.ultimatepearljam.ACTION_PLAYER_FORWARD");
                try {
                    ContextCompat.startForegroundService(AndroidAutoService.this, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        // Overrides media-button handling without calling super, so keys reach the players only
        // through the cases below; returning true marks the key as consumed.
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

            if (mSession == null) {
                return false;
            }

            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null) {
                    int action = event.getAction();

                    // Only key-down is acted on, so one press triggers one command, while key-up
                    // events and other keys fall through to return false. The play, pause and stop
                    // keys log no analytics.
                    if (action == KeyEvent.ACTION_DOWN) {
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY:

                                resumeAndroidAuto();

                                return true;

                            case KeyEvent.KEYCODE_MEDIA_PAUSE:

                                stopAndroidAuto();

                                return true;

                            case KeyEvent.KEYCODE_MEDIA_STOP:

                                stopAndroidAuto();

                                return true;

                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                                // The toggle reads the current player's playing flag, as
                                // stopAndroidAuto does. Only this key logs analytics here, always
                                // with the "lock screen" source and without the car-mode check.
                                if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS ? BrandedApplication.getContext().isPodcastPlaying() : BrandedApplication.getContext().isPlaying()) {
                                    stopAndroidAuto();

                                    Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("pause", "lock screen", AndroidAutoService.this);

                                } else {
                                    resumeAndroidAuto();

                                    Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "lock screen", AndroidAutoService.this);

                                }

                                return true;
                        }
                    }
                }
            }

            return false; // true if the event was handled, false otherwise

        }
    };

    /**
     * Registered at runtime for ACTION_MEDIA_BUTTON broadcasts. It only reads the key event,
     * prints its action and aborts the broadcast; it never starts or stops playback.
     */
    public class MediaButtonIntentReceiver extends BroadcastReceiver {
        private KeyEvent event;

        public MediaButtonIntentReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                return;
            }
            event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event == null) {
                return;
            }
            // Stays -1 if reading the action throws, and -1 is then what gets printed.
            int action = -1;

            try {
                action = event.getAction();
                System.out.println(action);
            } catch (Exception e) {
            }

            // For an ordered broadcast this stops delivery to lower-priority receivers; the key is
            // not passed to the session from here.
            abortBroadcast();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setupMediaSession();
    }

    /**
     * Must run before any other member touches mSession, which is why onCreate calls it right
     * after super. If an earlier instance already stored a session on the application, this one
     * reuses it and only re-applies the flags, activation, token and callback.
     */
    private void setupMediaSession() {
        // Names the inner receiver class as the session's media button receiver, paired with a
        // broadcast PendingIntent for ACTION_MEDIA_BUTTON. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent across calls, and FLAG_IMMUTABLE keeps senders from changing
        // it.
        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0,
                mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Creating the session only when the application holds none keeps a single session across
        // restarts of this service.
        if (BrandedApplication.getContext().getmSession() == null) {
            mSession = new MediaSessionCompat(this, "tsm media session", mediaButtonReceiver, mediaPendingIntent);
            BrandedApplication.getContext().setmSession(mSession);
        } else {
            mSession = BrandedApplication.getContext().getmSession();
        }
        mController = new MediaControllerCompat(this, mSession.getSessionToken());

        // These flags let the session receive media button and transport control events through
        // mMediaSessionCallback.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mSession.setActive(true);

        mSessionToken = mSession.getSessionToken();
        // Publishes the token to MediaBrowserServiceCompat so connecting browser clients control
        // this session; the base class accepts a token only once per service instance.
        setSessionToken(mSessionToken);

        // The callback is attached after the session is active; from here on, commands from
        // clients reach the callback methods above.
        mSession.setCallback(mMediaSessionCallback);
        ContextCompat.registerReceiver(this, mMediaButtonReceiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Starts the session in the playing state if either the stream or the podcast player
        // already reports playing, so the client shows pause instead of play.
        toggleMediaPlaybackState(BrandedApplication.getContext().isPlaying() || BrandedApplication.getContext().isPodcastPlaying());
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver added in setupMediaSession; the shared session itself stays on
        // the application object.
        unregisterReceiver(mMediaButtonReceiver);
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root with no extras, whatever its package or uid;
        // onLoadChildren expands the tree from this id.
        return new BrowserRoot(ROOT_MEDIA_ID, null);
    }

    /**
     * Builds one level of the browse tree per call. When isRadiopup is true, the root offers
     * Browse A-Z, Genres and Favorites, all browsable. Otherwise it offers a playable Listen Live
     * item and, only when at least one PodcastPlaylist exists, a browsable Podcasts folder. Other
     * parent ids go to helpers that receive the result and send it.
     */
    @Override
    public void onLoadChildren(String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> listItems = new ArrayList<MediaBrowserCompat.MediaItem>();

        // A helper that receives this Realm closes it; every other branch closes it itself.
        Realm realm = Realm.getDefaultInstance();

        if (Utility.isRadiopup() == true) {
            if (parentId.equals(ROOT_MEDIA_ID)) {
                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                builder.setMediaId(MARKETS_MEDIA_ID);
                builder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                builder.setTitle("Browse A-Z");
                listItems.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

                MediaDescriptionCompat.Builder builder2 = new MediaDescriptionCompat.Builder();
                builder2.setMediaId(GENRES_MEDIA_ID);
                builder2.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                builder2.setTitle("Genres");
                listItems.add(new MediaBrowserCompat.MediaItem(builder2.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

                MediaDescriptionCompat.Builder builder3 = new MediaDescriptionCompat.Builder();
                builder3.setMediaId(FAVORITES_MEDIA_ID);
                builder3.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                builder3.setTitle("Favorites");
                listItems.add(new MediaBrowserCompat.MediaItem(builder3.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

                // Closed before sendResult. Only MediaItems built here are sent, so nothing backed
                // by Realm is read after the close.
                realm.close();
                result.sendResult(listItems);

            } else if (parentId.equals(MARKETS_MEDIA_ID)) {

                // The market and genre helpers take no Realm, so it is closed before calling them.
                realm.close();
                StationManager.generateAndroidAutoMarketItems(result, listItems);

            } else if (parentId.equals(GENRES_MEDIA_ID)) {

                realm.close();
                StationManager.generateAndroidAutoGenreItems(result, listItems);

            } else if (parentId.equals(FAVORITES_MEDIA_ID)) {

                // Favorites and any unmatched parent id both go to the station helper with the
                // open Realm and the parentId, so the helper decides what each id lists.
                StationManager.generateAndroidAutoStationItems(result, realm, parentId, listItems, this);

            } else {

                StationManager.generateAndroidAutoStationItems(result, realm, parentId, listItems, this);

            }
        } else {

            // Queried for every parent id in this branch. The root uses its size to decide whether
            // to show Podcasts, and the Podcasts folder passes it to the playlist helper.
            RealmResults<PodcastPlaylist> playlists = realm.where(PodcastPlaylist.class).findAll().sort("title", Sort.ASCENDING);

            if (parentId.equals(ROOT_MEDIA_ID)) {

                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                builder.setMediaId(LISTEN_LIVE_MEDIA_ID);
                builder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                builder.setTitle("Listen Live");
                // Marked playable rather than browsable, so selecting it calls onPlayFromMediaId
                // with LISTEN_LIVE_MEDIA_ID instead of opening a folder.
                listItems.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));

                if (playlists.size() > 0) {
                    MediaDescriptionCompat.Builder builder3 = new MediaDescriptionCompat.Builder();
                    builder3.setMediaId(PODCASTS_MEDIA_ID);
                    builder3.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_podcasts));
                    builder3.setTitle("Podcasts");
                    listItems.add(new MediaBrowserCompat.MediaItem(builder3.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }

                realm.close();

                result.sendResult(listItems);

            } else if (parentId.equals(PODCASTS_MEDIA_ID)) {

                PodcastService.generateAndroidAutoPlaylistItems(result, realm, playlists, listItems, this);

            } else {

                PodcastService.generateAndroidAutoPodcastItems(result, realm, parentId, listItems, this);

            }
        }

    }

    /**
     * Starts playback for a media id picked in the browse tree and marks the session playing as
     * soon as the start intent is sent, even if starting the service throws. In station mode,
     * every id is saved through StationManager.saveStreamUrl before StreamService is told to play.
     * Otherwise LISTEN_LIVE_MEDIA_ID starts the stream, and any other id is looked up as a
     * podcastId.
     */
    private void playAndroidAuto(String mediaId) {
        if (Utility.isRadiopup() == true) {

            StationManager.saveStreamUrl(mediaId);

            Intent i = new Intent(AndroidAutoService.this, StreamService.class);
            i.setAction("com.quarotor.ultimatepearljam.ACTION_PLAYER_PLAY");
            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            toggleMediaPlaybackState(true);

        } else {

            if (mediaId.equals(LISTEN_LIVE_MEDIA_ID)) {
                System.out.println("SHOULD PLAY LISTEN LIVE");
                Intent i = new Intent(AndroidAutoService.this, StreamService.class);
                i.setAction("com.quarotor.ultimatepearljam.ACTION_PLAYER_PLAY");
                try {
                    ContextCompat.startForegroundService(AndroidAutoService.this, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                toggleMediaPlaybackState(true);

            } else {

                Realm realm = Realm.getDefaultInstance();

                Podcast selectedPodcast = realm.where(Podcast.class).equalTo("podcastId", mediaId).findFirst();

                if (selectedPodcast != null) {
                    // Only the URL is stored here. The play request is sent only if the
                    // application then reports a selected podcast; if the id matches no podcast,
                    // or none is selected afterwards, nothing starts and the session state is
                    // unchanged.
                    BrandedApplication.getContext().setSelectedPodcastURL(selectedPodcast.getPodcastURL());

                    if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                        System.out.println("SHOULD PLAY PODCAST");

                        Intent i = new Intent(AndroidAutoService.this, PodcastService.class);
                        i.setAction("com.quarotor.ultimatepearljam.ACTION_PLAYER_PLAY_REMOTE");
                        try {
                            ContextCompat.startForegroundService(AndroidAutoService.this, i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        toggleMediaPlaybackState(true);

                    }
                }

                // Closed whether or not a podcast was found.
                realm.close();
            }
        }
    }

    /**
     * Resumes without a media id. PODCASTS as the current player targets PodcastService, and any
     * other player type targets StreamService. The session is marked playing whether or not the
     * start succeeded.
     */
    private void resumeAndroidAuto() {
        if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS) {
            Intent i = new Intent(AndroidAutoService.this, PodcastService.class);
            i.setAction("com.quarotor.ultimatepearljam.ACTION_PLAYER_PLAY");
            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, i);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Intent i = new Intent(AndroidAutoService.this, StreamService.class);
            i.setAction("com.quarotor.ultimatepearljam.ACTION_PLAYER_PLAY");
            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        toggleMediaPlaybackState(true);
    }

    /**
     * Stops only a player that is both current and reports playing. If the current player is idle,
     * or is neither PODCASTS nor LISTENLIVE, no intent is sent and the session state is left as it
     * was. For example, PODCASTS with isPodcastPlaying() false sends nothing.
     */
    private void stopAndroidAuto() {
        if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS && BrandedApplication.getContext().isPodcastPlaying()) {
            Intent i = new Intent(AndroidAutoService.this, PodcastService.class);
            i.setAction("com.quarotor.ultimatepearljam.ACTION_PLAYER_STOP");
            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            toggleMediaPlaybackState(false);

        } else if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.LISTENLIVE && BrandedApplication.getContext().isPlaying()) {
            Intent i = new Intent(AndroidAutoService.this, StreamService.class);
            i.setAction("com.quarotor.ultimatepearljam.ACTION_PLAYER_STOP");
            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            toggleMediaPlaybackState(false);
        }
    }


    /**
     * Publishes a two-state playback state: playing offers only pause, and stopped offers only
     * play, with position 0 and speed 1.0 in both. mSession must already be set by
     * setupMediaSession.
     */
    protected void toggleMediaPlaybackState(boolean playing) {
        PlaybackStateCompat playbackState;
        if (playing) {
            // Playing: offer pause
            playbackState = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PAUSE)
                    .setState(PlaybackStateCompat.STATE_PLAYING,
                            0, 1.0f)
                    .build();


        } else {
            // Stopped: offer play
            playbackState = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY)
                    .setState(PlaybackStateCompat.STATE_STOPPED,
                            0, 1.0f)
                    .build();


        }


        mSession.setPlaybackState(playbackState);
    }

}
