/*
 * Handles the same stop and play broadcasts as the stream receiver but drives PodcastService
 * instead, and only when the application has a selected podcast. Each handled broadcast starts the
 * service with the matching player action and then logs two analytics events for that podcast,
 * both under the lock-screen source.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.PodcastService;

public class NotificationPodcastPlayerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        if (intent.getAction().equals("com.quarotor.ultimatepearljam.BROADCAST_PLAYER_STOP")) {
            // With no selected podcast the broadcast is dropped: no service command is sent and no
            // analytics are logged, since both events are keyed to that podcast.
            if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                Intent newIntent = new Intent(context, PodcastService.class);
                newIntent.setAction("com.quarotor.ultimatepearljam.ACTION_PLAYER_STOP");
                ContextCompat.startForegroundService(context, newIntent);
                // Each command logs two events: a general podcast event with the label "pause" and
                // a null third argument, then a player event (AUDIO_PAUSE) tagged "lock screen".
                Analytics.getInstance(context).trackFirebasePodcastEvent("pause", BrandedApplication.getContext().getSelectedPodcast(), null, context);

                Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PAUSE, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
            }

        } else if (intent.getAction().equals("com.quarotor.ultimatepearljam.BROADCAST_PLAYER_PLAY")) {
            if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                Intent newIntent = new Intent(context, PodcastService.class);
                newIntent.setAction("com.quarotor.ultimatepearljam.ACTION_PLAYER_PLAY");
                ContextCompat.startForegroundService(context, newIntent);
                Analytics.getInstance(context).trackFirebasePodcastEvent("play", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PLAYBACK, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
            }

        }
    }
}
