/*
 * Plays a looping background track while the service runs and shares its player through
 * ApplicationModel. onCreate builds the player and stores it in the shared model, onStartCommand
 * starts playback, and onDestroy stops and releases the player and clears the shared reference.
 */
package com.galvedex.housie.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.galvedex.housie.R;

import unnamed.ApplicationModel;

public class BackgroundMusicService extends Service {
    MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            player = MediaPlayer.create(BackgroundMusicService.this, R.raw.hg_bg_music);
            ApplicationModel.getInstance().setMediaPlayer(player);
            player.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            player.stop();
            player.release();
            ApplicationModel.getInstance().setMediaPlayer(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            player.start();
            if (!player.isLooping()) {
                Log.d("Service", "Problem in Playing Audio");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // it is started again.
        return START_NOT_STICKY;
    }
}
