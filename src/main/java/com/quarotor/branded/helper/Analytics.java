package com.quarotor.branded.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quarotor.branded.model.Podcast;

/**
 * Logs the player events to Firebase Analytics, one event per call, with the action, its source
 * (such as "lock screen" or "android auto") and the podcast's id and title.
 */
public class Analytics {
    public enum PodcastPlayerEvent { AUDIO_PLAYBACK, AUDIO_PAUSE }

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance(Context context) {
        return INSTANCE;
    }

    public void trackFirebaseStreamingPlayerEvent(String action, String source, Context context) {
        logEvent(context, "streaming_player", action, source, null);
    }

    public void trackFirebasePodcastEvent(String action, Podcast podcast, String source, Context context) {
        logEvent(context, "podcast", action, source, podcast);
    }

    public void trackFirebasePodcastPlayerEvent(PodcastPlayerEvent event, String source, Podcast podcast, Context context) {
        logEvent(context, "podcast_player", event.name().toLowerCase(), source, podcast);
    }

    private void logEvent(Context context, String name, String action, String source, Podcast podcast) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("source", source);
        if (podcast != null) {
            params.putString("podcast_id", podcast.getPodcastId());
            params.putString("podcast_title", podcast.getTitle());
        }
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }
}
