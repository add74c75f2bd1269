package com.quarotor.branded.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.helper.StationManager;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.receiver.NotificationPlayerBroadcastReceiver;

import java.io.IOException;

/**
 * Plays the live stream, or in station mode the chosen station's stream, in the foreground.
 * ACTION_PLAYER_PLAY (re)starts it, ACTION_PLAYER_STOP stops it.
 */
public class StreamService extends Service {
    private MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BrandedApplication app = BrandedApplication.getContext();
        if ("com.quarotor.ultimatepearljam.ACTION_PLAYER_PLAY".equals(intent.getAction())) {
            releasePlayer();
            app.setCurrentPlayer(BrandedApplication.PlayerType.LISTENLIVE);
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(StationManager.getStreamUrl());
                mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer.prepareAsync();
                app.setPlaying(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if ("com.quarotor.ultimatepearljam.ACTION_PLAYER_STOP".equals(intent.getAction())) {
            releasePlayer();
        }
        startForeground(1, Utility.createPlayerNotification(this, NotificationPlayerBroadcastReceiver.class, R.string.listen_live, app.isPlaying()));
        return START_NOT_STICKY;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        BrandedApplication.getContext().setPlaying(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
