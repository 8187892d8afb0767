/*
 * Plays short sound effects with one MediaPlayer per sound name, kept in a map and reused on later
 * plays. The cached set decides what happens to each player: names in it are rewound and kept
 * after they finish or are stopped, and other names are released and dropped from the map.
 * createPlayer is also the loader MusicMgr uses; it reads a file path or an asset and prepares the
 * player before returning it.
 */
package com.calralix.game.audio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.calralix.game.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

public class SoundMgr {
    private static String TAG = "SoundMgr";
    private static SoundMgr _instance = null;

    // a player per sound name; cached ones stay loaded after they end
    private HashMap<String, MediaPlayer> _mSounds = new HashMap<>();
    private HashSet<String> _mCached = new HashSet<>();

    public synchronized static SoundMgr getInstance() {
        if (_instance == null) {
            _instance = new SoundMgr();
        }
        return _instance;
    }

    // a prepared player for a name in the assets or an absolute file path; null (logged) when it can't be played
    static MediaPlayer createPlayer(Activity activity, String name) {
        MediaPlayer player = new MediaPlayer();
        try {
            // A leading slash marks an absolute path on the file system; any other name is looked
            // up in the APK's assets.
            if (name.startsWith("/")) {
                player.setDataSource(name);
            }
            else {
                AssetFileDescriptor afd = activity.getAssets().openFd(name);
                // The descriptor points into the packed APK, so the offset and length pick out
                // this asset's bytes.
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            // prepare is synchronous and blocks until the player is ready to start.
            player.prepare();
            return player;
        }
        catch (IOException e) {
            Logger.error(TAG, "can't play " + name + ": " + e);
            player.release();
            return null;
        }
    }

    public void playSound(Activity activity, final String name, float volume, boolean cache) {
        MediaPlayer player = _mSounds.get(name);
        if (player == null) {
            player = createPlayer(activity, name);
            if (player == null) {
                return;
            }
            _mSounds.put(name, player);
        }
        else {
            // An existing player is rewound, so repeating a sound restarts it instead of starting
            // a second copy.
            player.seekTo(0);
        }

        // The flag from the latest call wins: playing a cached name once with cache false makes
        // its player release when it completes.
        if (cache) {
            _mCached.add(name);
        }
        else {
            _mCached.remove(name);
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!_mCached.contains(name)) {
                    _release(name);
                }
            }
        });
        player.setVolume(volume, volume);
        player.start();
    }

    public void stopSound(String name) {
        MediaPlayer player = _mSounds.get(name);
        if (player == null) {
            return;
        }

        if (_mCached.contains(name)) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.seekTo(0);
        }
        else {
            _release(name);
        }
    }

    public void releaseAllSound() {
        for (MediaPlayer player : _mSounds.values()) {
            player.release();
        }
        _mSounds.clear();
        _mCached.clear();
    }

    private void _release(String name) {
        MediaPlayer player = _mSounds.remove(name);
        _mCached.remove(name);
        if (player != null) {
            player.release();
        }
    }
}
