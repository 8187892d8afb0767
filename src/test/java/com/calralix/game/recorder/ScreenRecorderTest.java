/*
 * Tests screen recording through the bridge. startRecord starts the system's capture-consent
 * activity, and answer plays back its result, with a projection token when the user agrees. The
 * number of displays shows whether capture is running, because the recorder adds one virtual
 * display. record runs start, grant and stop, and returns the new video's uri. The cases cover
 * granting, refusing, stopping with the video kept, saving into MediaStore videos, and sharing
 * through a chooser.
 */
package com.calralix.game.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.MediaStore;

import com.calralix.game.GameTest;
import com.calralix.game.chess.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

public class ScreenRecorderTest extends GameTest {
    /** Stands for the system's capture consent (no shadow): its answer, with a projection token when granted. */
    private void answer(int result) {
        // A refusal carries no data.
        Intent data = null;
        if (result == Activity.RESULT_OK) {
            Binder token = new Binder();
            // The token goes under the extra key where a granted projection's binder is read, and
            // it answers IMediaProjection queries with the default implementation.
            token.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
            Bundle extras = new Bundle();
            extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
            data = new Intent().putExtras(extras);
        }
        ShadowActivity screen = shadowOf(activity);
        // Delivers the result for the consent intent's request code; AppActivity.onActivityResult
        // passes it to the ScreenRecorder.
        screen.receiveResult(screen.getNextStartedActivity(), result, data);
        idle();
    }

    /** The device's displays: the recorder adds a virtual one while it captures the screen. */
    private int displays() {
        // One display normally, two while a capture is running.
        return activity.getSystemService(DisplayManager.class).getDisplays().length;
    }

    private Uri record() {
        call("startRecord", "{}");
        answer(Activity.RESULT_OK);
        call("stopRecord", "{}");
        return ScreenRecorder.getInstance().getRecentVideoUri();
    }

    @Test
    public void grantedStartCapturesTheScreen() throws Exception {
        call("startRecord", "{}");
        answer(Activity.RESULT_OK);
        assertTrue(last("startRecordComplete").getBoolean("success"));
        // Two displays: the device's own plus the virtual one the capture draws into.
        assertEquals(2, displays());
    }

    @Test
    public void refusedStartFails() throws Exception {
        call("startRecord", "{}");
        answer(Activity.RESULT_CANCELED);
        assertFalse(last("startRecordComplete").getBoolean("success"));
        // After a refusal no virtual display is created.
        assertEquals(1, displays());
    }

    @Test
    public void stopKeepsTheVideo() {
        Uri video = record();
        // Stopping releases the virtual display, leaving one.
        assertEquals(1, displays());
        // The video is a numbered .mp4 under files/records, shared through the app's file provider
        // authority.
        assertTrue(video.toString(), video.toString().matches(
                "content://com\\.calralix\\.game\\.tcg\\.king\\.ApkFileProvider/files/records/\\d+\\.mp4"));
    }

    @Test
    public void saveToPhotoCopiesIntoVideos() throws Exception {
        Uri video = record();
        // what the encoder wrote (the shadow recorder writes nothing)
        byte[] frames = {1, 2, 3};
        // The uri's last segment is the file's name under files/records, so these bytes become the
        // video's content.
        Files.write(new File(activity.getFilesDir(), "records/" + video.getLastPathSegment()).toPath(), frames);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Captures what is written to the first row inserted into external videos, whose uri ends
        // in /1.
        shadowOf(activity.getContentResolver())
                .registerOutputStream(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), saved);

        // Saving must copy the file byte for byte into that MediaStore entry.
        call("saveToPhoto", "{}");
        assertArrayEquals(frames, saved.toByteArray());
    }

    @Test
    public void shareVideoNeedsOneThenHandsItToTheSdk() {
        call("shareVideo", "{}");
        // With no recorded video yet, sharing only shows the not-supported toast.
        assertEquals(activity.getString(R.string.record_not_support), ShadowToast.getTextOfLatestToast());

        Uri video = record();
        call("shareVideo", "{}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent whose stream is the recorded video's uri.
        assertEquals(video, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
