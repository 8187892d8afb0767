/*
 * Drives the patch and apk update calls through GameTest's call() against a MockWebServer on
 * loopback, then checks the files left under the activity's files dir and the messages sent back
 * to JS. Each test queues the server's answers before making its call, since the server hands
 * queued answers out in order. The finish, progress and unzip messages are read by name and count
 * through await() and last(). Partial temp files written before a call show how a broken-off
 * download is resumed or started over.
 */
package com.calralix.game.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calralix.game.GameTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The game's patch and apk update, downloaded from a server on loopback. */
public class DownloadTest extends GameTest {
    /**
     * Starts on the first url() call, so each test's requests are answered from the queue that
     * test filled.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        // Frees the loopback port after each test, whether it passed or failed.
        server.shutdown();
    }

    /** The args of the count-th message with this msg, once it has reached JS. */
    private static JSONObject await(String msg, int count) throws Exception {
        // Polls up to 500 times with 20 ms sleeps, about 10 s in all, calling idle() before each
        // look. Count is 1-based, so await(msg, 2) waits until at least two were sent and returns
        // the second one's args.
        for (int i = 0; i < 500; i++) {
            idle();
            if (sent(msg).size() >= count) return sent(msg).get(count - 1).getJSONObject("args");
            Thread.sleep(20);
        }
        // Failing here rather than returning null names the message that never came.
        throw new AssertionError(msg + " never reached JS");
    }

    /**
     * Each entry holds "content of " plus its own name, so res/a.txt holds "content of res/a.txt".
     * Names are written as given, so an entry such as ../escape.txt is kept verbatim.
     */
    private static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(("content of " + entry).getBytes());
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Asks for a patch into the "game" dir under the files dir. The JSON is built by
     * concatenation, which holds only while the URL carries no quotes, as mock server URLs don't.
     */
    private String patch(String path) {
        String url = server.url(path).toString();
        call("patch", "{\"url\":\"" + url + "\",\"dir\":\"game\"}");
        return url;
    }

    @Test
    public void patchIsDownloadedAndUnpackedIntoItsDir() throws Exception {
        // Three entries, one of which names a path above its dir.
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("res/a.txt", "src/b.js", "../escape.txt"))));
        patch("/patches/p1.zip");

        // unpacked off the main thread: the files appear while the main looper stands still
        File dir = new File(activity.getFilesDir(), "game");
        // Waits up to 250 times 20 ms without idling, so the file can appear only if the unzip
        // runs off the main looper.
        for (int i = 0; i < 250 && !new File(dir, "src/b.js").exists(); i++) Thread.sleep(20);
        assertTrue(new File(dir, "src/b.js").exists());
        assertEquals(0, await("patchFinish", 1).getInt("errcode"));
        assertEquals("content of res/a.txt", new String(Files.readAllBytes(new File(dir, "res/a.txt").toPath())));
        assertTrue(new File(dir, "src/b.js").exists());
        // The ../escape.txt entry must not land beside the game dir.
        assertFalse(new File(activity.getFilesDir(), "escape.txt").exists());
        assertNotNull(last("patchProgress"));
        JSONObject unzip = last("patchUnzipProgress");
        // Two, not three: the entry that climbs out is not counted among the unpacked ones.
        assertEquals(2, unzip.getInt("current"));
        assertEquals(2, unzip.getInt("total"));
    }

    @Test
    public void patchErrorsReachJs() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        patch("/patches/missing.zip");
        // A 404 is expected to finish with errcode 2000 and a 503 with 2001. Each arrives as its
        // own patchFinish message, so the second await asks for count 2.
        assertEquals(2000, await("patchFinish", 1).getInt("errcode"));

        server.enqueue(new MockResponse().setResponseCode(503));
        patch("/patches/busy.zip");
        assertEquals(2001, await("patchFinish", 2).getInt("errcode"));
    }

    @Test
    public void patchWhileOneRunsIsRefused() throws Exception {
        // The one-second body delay keeps the first download running while the next two calls
        // arrive.
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("a.txt"))).setBodyDelay(1, TimeUnit.SECONDS));
        patch("/patches/p2.zip");
        patch("/patches/p2.zip");
        patch("/patches/p2.zip");
        // The two refusals finish first, as messages 1 and 2, and the running download finishes
        // third with 0.
        assertEquals(2003, await("patchFinish", 1).getInt("errcode"));
        assertEquals(2003, await("patchFinish", 2).getInt("errcode"));
        assertEquals(0, await("patchFinish", 3).getInt("errcode"));
    }

    @Test
    public void brokenOffPatchResumesWithRange() throws Exception {
        byte[] whole = zip("res/a.txt");
        // The temp file the download would use for p3.zip, filled with the first 40 bytes as if an
        // earlier run broke off there.
        File temp = new File(activity.getFilesDir(), "patch/p3.zip.temp");
        temp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(whole, 0, 40);
        }
        // A 206 carrying only bytes 40 to the end, as a server honouring the range would answer.
        server.enqueue(new MockResponse().setResponseCode(206)
                .setBody(new Buffer().write(Arrays.copyOfRange(whole, 40, whole.length))));
        patch("/patches/p3.zip");

        assertEquals(0, await("patchFinish", 1).getInt("errcode"));
        // The resume asks from byte 40, the length of the temp file.
        assertEquals("bytes=40-", server.takeRequest().getHeader("Range"));
        JSONObject progress = last("patchProgress");
        // Progress counts the kept 40 bytes too, so current and total both equal the whole zip's
        // length.
        assertEquals(whole.length, progress.getLong("current"));
        assertEquals(whole.length, progress.getLong("total"));
        assertTrue(new File(activity.getFilesDir(), "game/res/a.txt").exists());
    }

    @Test
    public void resumeAnsweredWithTheWholeFileStartsOver() throws Exception {
        byte[] whole = zip("res/a.txt");
        byte[] apk = "not really an apk".getBytes();
        File temp = new File(activity.getFilesDir(), "patch/p4.zip.temp");
        File apkTemp = new File(activity.getFilesDir(), "apks/game-3.apk.temp");
        temp.getParentFile().mkdirs();
        apkTemp.getParentFile().mkdirs();
        // Both temp files hold a prefix: 40 bytes of the zip and 6 of the apk.
        Files.write(temp.toPath(), Arrays.copyOf(whole, 40));
        Files.write(apkTemp.toPath(), Arrays.copyOf(apk, 6));
        // Plain 200 answers carrying the whole files, as a server ignoring Range would send.
        server.enqueue(new MockResponse().setBody(new Buffer().write(whole)));
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));

        patch("/patches/p4.zip");
        assertEquals(0, await("patchFinish", 1).getInt("errcode"));
        // Total is the whole zip's length, not 40 more, so the prefix was dropped rather than
        // appended to.
        assertEquals(whole.length, last("patchProgress").getLong("total"));
        assertEquals("content of res/a.txt",
                new String(Files.readAllBytes(new File(activity.getFilesDir(), "game/res/a.txt").toPath())));

        call("apkUpdate", "{\"url\":\"" + server.url("/apks/game-3.apk") + "\"}");
        assertEquals(0, await("apkUpdateFinish", 1).getInt("errcode"));
        // Exactly the served bytes, so the 6-byte prefix was not kept in front.
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getFilesDir(), "apks/game-3.apk").toPath()));
    }

    @Test
    public void apkIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = "not really an apk".getBytes();
        // Delayed one second so the apk is still downloading during the repeated calls.
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)).setBodyDelay(1, TimeUnit.SECONDS));
        String url = server.url("/apks/game-2.apk").toString();
        String args = "{\"url\":\"" + url + "\"}";

        call("apkUpdateReady", args);
        // Nothing has been downloaded yet, so it is not ready.
        assertFalse(last("apkUpdateReady").getBoolean("isReady"));

        // asked again while it downloads: refused, and the download runs on
        call("apkUpdate", args);
        call("apkUpdate", args);
        call("apkUpdate", args);
        // The two repeats are refused first with 2003, and the first call finishes third with 0.
        assertEquals(2003, await("apkUpdateFinish", 1).getInt("errcode"));
        assertEquals(2003, await("apkUpdateFinish", 2).getInt("errcode"));
        assertEquals(0, await("apkUpdateFinish", 3).getInt("errcode"));
        assertEquals(apk.length, last("apkUpdateProgress").getLong("total"));
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getFilesDir(), "apks/game-2.apk").toPath()));
        // The finished apk is handed to an install activity through a content URI under the app's
        // file provider, for the files/apks path.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.calralix.game.tcg.king.ApkFileProvider/files/apks/game-2.apk", install.getDataString());

        call("apkUpdateReady", args);
        // After the download, the same URL reports ready.
        assertTrue(last("apkUpdateReady").getBoolean("isReady"));
    }
}
