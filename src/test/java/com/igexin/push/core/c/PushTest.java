/*
 * Runs the push calls through GameTest's call(), and the store's tasks directly, then reads the
 * values the store i keeps by integer key. text() gives a value's raw bytes as a string, while
 * plain() decrypts them first, so comparing the two shows which keys are kept encrypted. Each test
 * opens the store on its own activity's app, so values from one test are not seen by the next.
 */
package com.igexin.push.core.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calralix.game.GameTest;
import com.igexin.push.b.d;
import com.igexin.push.core.f_2;
import com.igexin.push.util.EncryptUtils;
import com.igexin.push.util.f;

import org.junit.Test;

/** The game's push jobs, and the rules the core/c tasks carry, on the Getui stand-in's store. */
public class PushTest extends GameTest {
    /**
     * 32 lowercase hex digits, the shape of a new client id.
     */
    private static final String CID = "[0-9a-f]{32}";

    @Test
    public void pushCidIsKept() throws Exception {
        // Called twice: both calls answer, and the second returns the same id as the first.
        call("pushCid", "{}");
        call("pushCid", "{}");
        assertEquals(2, sent("pushCid").size());
        String cid = sent("pushCid").get(0).getJSONObject("args").getString("cid");
        assertTrue(cid, cid.matches(CID));
        assertEquals(cid, last("pushCid").getString("cid"));
    }

    @Test
    public void pushSilentTimeKeepsTheHoursGiven() {
        call("pushSilentTime", "{\"begin\":22,\"duration\":8}");
        // Begin hour 22 is kept as text under key 21, and duration 8 under key 51.
        assertEquals("22", text(21));
        assertEquals("8", text(51));
    }

    @Test
    public void adFlagPicksTheKeyAndEncryptedValuesAreNotPlain() {
        i store = store();
        store.run(new ad(store, true, "silent-on"));
        store.run(new ad(store, false, "silent-off"));
        // Read by the ah task run next; the test expects it under key 19.
        f_2.x = "device-x";
        store.run(new ah(store));
        assertEquals("silent-on", plain(50));
        assertEquals("silent-off", plain(49));
        assertEquals("device-x", plain(19));
        // None of the raw values contains its plain words, so each is kept encrypted.
        for (int key : new int[] {50, 49, 19}) {
            assertFalse(text(key), text(key).contains("silent") || text(key).contains("device"));
        }
    }

    @Test
    public void ajRenewsAMissingOrShortIdAndKeepsALongerOne() {
        i store = store();
        // Deletes key 20 through the database that run() hands the task, so no client id is kept.
        store.run(new d() {
            @Override
            public void a() {
                this.d.delete("runtime", "id = ?", new String[] {"20"});
            }
        });
        assertNull(f.c());
        store.run(new aj(store));
        assertTrue(f.c().matches(CID));
        // A five-character id is expected to be replaced by a fresh 32-digit one, while a
        // six-character id is kept as is.
        keepThenCheck(store, "abcde");
        assertTrue(f.c().matches(CID));
        keepThenCheck(store, "abcdef");
        assertEquals("abcdef", f.c());
    }

    private i store() {
        // One store serves the process; open() on this test's activity points it at this app's
        // database.
        i store = i.a();
        store.open(activity);
        return store;
    }

    private static void keepThenCheck(i store, String id) {
        f_2.s = id;
        store.run(new ai(store));
        store.run(new aj(store));
    }

    private static String text(int key) {
        // Raw bytes as stored. A key with nothing kept gives null, which new String rejects, so
        // the key must be kept.
        return new String(i.a().read(key));
    }

    private static String plain(int key) {
        return new String(EncryptUtils.getBytesDecrypted(i.a().read(key)));
    }
}
