package com.quarotor.branded.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat.MediaItem;

import androidx.media.MediaBrowserServiceCompat.Result;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.List;

/**
 * Plays the selected podcast in the foreground. ACTION_PLAYER_PLAY_REMOTE plays it from the
 * start, ACTION_PLAYER_PLAY resumes it (or starts it when none is loaded), ACTION_PLAYER_STOP
 * pauses it, ACTION_PLAYER_BACKWARD and _FORWARD jump 30 seconds within it.
 */
public class PodcastService extends Service {
    private static final int JUMP_MS = 30000;
    private MediaPlayer mediaPlayer;
    private boolean prepared;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BrandedApplication app = BrandedApplication.getContext();
        String action = intent.getAction();
        if ("com.quarotor.ultimatepearljam.ACTION_PLAYER_PLAY_REMOTE".equals(action)
                || ("com.quarotor.ultimatepearljam.ACTION_PLAYER_PLAY".equals(action) && mediaPlayer == null)) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            prepared = false;
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(app.getSelectedPodcast().getPodcastURL());
                mediaPlayer.setOnPreparedListener(this::onPrepared);
                mediaPlayer.prepareAsync();
                play(app);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if ("com.quarotor.ultimatepearljam.ACTION_PLAYER_PLAY".equals(action)) {
            play(app);
            if (prepared) {
                mediaPlayer.start();
            }
        } else if ("com.quarotor.ultimatepearljam.ACTION_PLAYER_STOP".equals(action)) {
            app.setPodcastPlaying(false);
            if (prepared) {
                mediaPlayer.pause();
            }
        } else if (prepared && "com.quarotor.ultimatepearljam.ACTION_PLAYER_FORWARD".equals(action)) {
            seekBy(JUMP_MS);
        } else if (prepared && "com.quarotor.ultimatepearljam.ACTION_PLAYER_BACKWARD".equals(action)) {
            seekBy(-JUMP_MS);
        }
        startForeground(2, Utility.createPlayerNotification(this, NotificationPodcastPlayerBroadcastReceiver.class, R.string.podcasts, app.isPodcastPlaying()));
        return START_NOT_STICKY;
    }

    private void play(BrandedApplication app) {
        app.setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        app.setPodcastPlaying(true);
    }

    /** Moves the position by the given milliseconds, kept within the podcast. */
    private void seekBy(int ms) {
        mediaPlayer.seekTo(Math.max(0, Math.min(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition() + ms)));
    }

    /** Starts the loaded podcast unless it was paused while it was being prepared. */
    private void onPrepared(MediaPlayer player) {
        prepared = true;
        if (BrandedApplication.getContext().isPodcastPlaying()) {
            player.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** One browsable item per playlist, in the order given; closes the realm and sends the items. */
    public static void generateAndroidAutoPlaylistItems(Result<List<MediaItem>> result, Realm realm, RealmResults<PodcastPlaylist> playlists, List<MediaItem> listItems, Context context) {
        for (PodcastPlaylist playlist : playlists) {
            listItems.add(Utility.createMediaItem(playlist.getPlaylistId(), playlist.getTitle(), MediaItem.FLAG_BROWSABLE));
        }
        realm.close();
        result.sendResult(listItems);
    }

    /** The podcasts of the playlist parentId, playable by podcastId; closes the realm and sends the items. */
    public static void generateAndroidAutoPodcastItems(Result<List<MediaItem>> result, Realm realm, String parentId, List<MediaItem> listItems, Context context) {
        for (Podcast podcast : realm.where(Podcast.class).equalTo("playlistId", parentId).findAll()) {
            listItems.add(Utility.createMediaItem(podcast.getPodcastId(), podcast.getTitle(), MediaItem.FLAG_PLAYABLE));
        }
        realm.close();
        result.sendResult(listItems);
    }
}
