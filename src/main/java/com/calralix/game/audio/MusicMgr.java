/*
 * Plays one background track at a time, using a player built by SoundMgr.createPlayer; the lazily
 * created singleton holds that player, and play, stop and volume calls all act on it.
 */
package com.calralix.game.audio;

import android.app.Activity;
import android.media.MediaPlayer;

public class MusicMgr {
    private static MusicMgr _instance = null;

    private MediaPlayer _mPlayer = null;

    public synchronized static MusicMgr getInstance() {
        if (_instance == null) {
            _instance = new MusicMgr();
        }
        return _instance;
    }

    // one background track: a new one replaces the one playing
    public void playMusic(Activity activity, String name, float volume, boolean loop) {
        // Any current track is released first, so if the load below fails, no music is left
        // playing.
        stopMusic();

        _mPlayer = SoundMgr.createPlayer(activity, name);
        if (_mPlayer == null) {
            return;
        }
        _mPlayer.setLooping(loop);
        _mPlayer.setVolume(volume, volume);
        _mPlayer.start();
    }

    public void stopMusic() {
        if (_mPlayer != null) {
            _mPlayer.stop();
            _mPlayer.release();
            _mPlayer = null;
        }
    }

    public void setMusicVolume(float volume) {
        if (_mPlayer != null) {
            _mPlayer.setVolume(volume, volume);
        }
    }
}
