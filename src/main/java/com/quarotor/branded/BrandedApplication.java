package com.quarotor.branded;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.support.v4.media.session.MediaSessionCompat;

import com.quarotor.branded.model.Podcast;

import io.realm.Realm;

/**
 * The application: the player state that the services, receivers and Android Auto share, and the
 * players' notification channel.
 */
public class BrandedApplication extends Application {
    public static final String PLAYER_CHANNEL_ID = "player";

    public enum PlayerType { LISTENLIVE, PODCASTS }

    private static BrandedApplication instance;
    private MediaSessionCompat mSession;
    private PlayerType currentPlayer;
    private boolean playing;
    private boolean podcastPlaying;
    private String selectedPodcastURL;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                PLAYER_CHANNEL_ID, getString(R.string.player_channel), NotificationManager.IMPORTANCE_LOW));
    }

    public static BrandedApplication getContext() {
        return instance;
    }

    public MediaSessionCompat getmSession() {
        return mSession;
    }

    public void setmSession(MediaSessionCompat mSession) {
        this.mSession = mSession;
    }

    public PlayerType getCurrentPlayer() {
        return currentPlayer;
    }

    public void setCurrentPlayer(PlayerType currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    /** Whether the live stream plays. */
    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPodcastPlaying() {
        return podcastPlaying;
    }

    public void setPodcastPlaying(boolean podcastPlaying) {
        this.podcastPlaying = podcastPlaying;
    }

    public void setSelectedPodcastURL(String selectedPodcastURL) {
        this.selectedPodcastURL = selectedPodcastURL;
    }

    /** The stored podcast with the selected URL, or null when there is none. */
    public Podcast getSelectedPodcast() {
        Realm realm = Realm.getDefaultInstance();
        Podcast podcast = realm.where(Podcast.class).equalTo("podcastURL", selectedPodcastURL).findFirst();
        realm.close();
        return podcast;
    }
}
