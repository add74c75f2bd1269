/*
 * Turns the lock-screen player's stop and play broadcasts into the matching stop and play actions
 * for StreamService, started as a foreground service, and logs each one as a streaming player
 * event from the "lock screen" source.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.StreamService;

public class NotificationPlayerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // Only these two action strings are handled; any other broadcast passes through without
        // effect.
        if (intent.getAction().equals("com.quarotor.ultimatepearljam.BROADCAST_PLAYER_STOP")) {
            Intent newIntent = new Intent(context, StreamService.class);
            newIntent.setAction("com.quarotor.ultimatepearljam.ACTION_PLAYER_STOP");
            ContextCompat.startForegroundService(context, newIntent);

            // A stop is logged with the label "pause", the same label AndroidAutoService uses when
            // it handles a stop.
            Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("pause", "lock screen", context);

        } else if (intent.getAction().equals("com.quarotor.ultimatepearljam.BROADCAST_PLAYER_PLAY")) {
            Intent newIntent = new Intent(context, StreamService.class);
            newIntent.setAction("com.quarotor.ultimatepearljam.ACTION_PLAYER_PLAY");
            ContextCompat.startForegroundService(context, newIntent);

            Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("play", "lock screen", context);

        }
    }
}
