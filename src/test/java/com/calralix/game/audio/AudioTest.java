/*
 * Tests the sound and music messages against Robolectric's MediaPlayer shadow. Each test collects
 * every player it creates into players in creation order, so index 0 is the first one created, and
 * gives every source a one-second length. Music loops, and a new playMusic releases the old
 * player. A cached sound is kept after it finishes and reused, while an uncached one is released.
 * After each test, stopMusic and releaseAllSound end any remaining playback.
 */
package com.calralix.game.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.media.MediaPlayer;
import android.os.Looper;

import com.calralix.game.GameTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AudioTest extends GameTest {
    /**
     * A name relative to the assets, unlike the absolute file path that patched returns.
     */
    private static final String TICK = "audio/tick.mp3";   // in src/test/assets
    /**
     * Filled by the create listener, one entry per new player, so its size counts the players
     * created.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void media() {
        // the shadow player has no decoder: every source lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Set again before each test, so players only holds this test's players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void quiet() {
        // Runs even after a failed test, so no looping music or cached player leaks into the next
        // one.
        call("stopMusic", "{}");
        call("releaseAllSound", "{}");
    }

    /** An absolute path, as for a resource a patch put under the app's files. */
    private String patched() throws Exception {
        File file = new File(activity.getFilesDir(), "boom.mp3");
        // An empty file is enough, because the shadow player never decodes it.
        file.createNewFile();
        return file.getAbsolutePath();
    }

    private static String sound(String name, boolean cache) {
        return "{\"sound\":\"" + name + "\",\"volume\":0.5,\"cache\":" + cache + "}";
    }

    private ShadowMediaPlayer.State state(int i) {
        return shadowOf(players.get(i)).getState();
    }

    @Test
    public void musicPlaysLoopingChangesVolumeAndStops() throws Exception {
        call("playMusic", "{\"sound\":\"" + TICK + "\",\"volume\":0.5}");
        MediaPlayer music = players.get(0);
        assertTrue(music.isPlaying() && music.isLooping());
        call("setMusicVolume", "{\"volume\":0.2}");
        // setMusicVolume sets the looping player's volume, read back from its left channel.
        assertEquals(0.2f, shadowOf(music).getLeftVolume(), 0);

        call("playMusic", "{\"sound\":\"" + patched() + "\",\"volume\":1}");
        // The first music player must be released, not just stopped, when new music replaces it.
        assertEquals(END, state(0));
        assertEquals(STARTED, state(1));
        call("stopMusic", "{}");
        assertEquals(END, state(1));
    }

    @Test
    public void cachedSoundIsKeptUncachedReleasedAfterUse() throws Exception {
        call("playSound", sound(TICK, true));
        call("playSound", sound(patched(), false));
        assertEquals(STARTED, state(0));
        assertEquals(STARTED, state(1));

        // Two seconds passes both one-second sources: the cached sound stays completed, and the
        // uncached one is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PLAYBACK_COMPLETED, state(0));
        assertEquals(END, state(1));

        call("playSound", sound(TICK, true));
        // Playing the cached name again restarts player 0; no third player is created.
        assertEquals(2, players.size());
        assertEquals(STARTED, state(0));
    }

    @Test
    public void stopOneThenReleaseAll() throws Exception {
        call("playSound", sound(TICK, true));
        call("playSound", sound(patched(), false));
        call("stopSound", "{\"sound\":\"" + TICK + "\"}");
        // stopSound only pauses the cached player, and releaseAllSound later releases it.
        assertEquals(PAUSED, state(0));
        assertEquals(STARTED, state(1));

        call("releaseAllSound", "{}");
        assertEquals(END, state(0));
        assertEquals(END, state(1));
    }

    @Test
    public void missingNameIsLoggedAndPlaysNothing() {
        // The message still counts as handled when its file does not exist.
        assertTrue(call("playSound", sound("audio/none.mp3", true)));
        assertTrue(call("playMusic", "{\"sound\":\"audio/none.mp3\",\"volume\":1}"));
        for (int i = 0; i < players.size(); i++) assertEquals(END, state(i));
        // One SoundMgr log line per missing name: one from playSound and one from playMusic.
        assertEquals(2, ShadowLog.getLogsForTag("SoundMgr").stream().filter(l -> l.msg.contains("audio/none.mp3")).count());
    }
}
