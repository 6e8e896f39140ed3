/*
 * Exercises Request against the local server through a Host, recording each answer as "ok ..." or
 * "failed ..." in arrival order. next() waits for the answer after those already taken and returns
 * it, so calls and next() must pair up in order. Request keeps "$token" and "$data" in the user
 * bundle, which lets the tests plant a token or read back what was stored. Statics such as
 * VipDisplay.MARK and the CacheManager keys outlive a test, so tests reset what they rely on.
 */
package com.dalvadex.widget.vip.net;

import android.os.Bundle;

import com.dalvadex.widget.vip.VipDisplay;
import com.dh.framework.manager.CacheManager;
import com.dh.platform.channel.yybysdk.Host;
import com.dh.server.DHUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static com.dh.platform.channel.yybysdk.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private final List<String> answers = new ArrayList<>();
    private Host host;
    private Bundle user;
    private Request request;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        user = new Bundle();
        user.putString("token", "login-token");
        // A fresh accountId each test, because Host keeps one server for the whole run and its
        // state would otherwise carry over.
        user.putString("accountId", "acc-" + System.nanoTime());
        user.putString("roleId", "r1");
        user.putString("areaId", "1");
        user.putString("roleName", "Hero");
        request = new Request(user, host.activity);
    }

    private Response<String> recorder() {
        return new Response<String>(null) {
            @Override
            public void onSuccess(String t) {
                answers.add("ok " + t);
            }

            @Override
            public void onFailure(String message) {
                answers.add("failed " + message);
            }
        };
    }

    /** Waits for the next answer and returns it. */
    private String next() {
        // With one answer already recorded, count is 2: it waits for a second answer and returns
        // index 1.
        int count = answers.size() + 1;
        waitFor(() -> answers.size() >= count);
        return answers.get(count - 1);
    }

    @Test
    public void getCodeExchangesTheLoginToken() {
        request.getCode(recorder());
        assertTrue(next().matches("ok [0-9a-f-]{36}"));
        // Clearing the login token turns the same call into a failure.
        user.putString("token", "");
        request.getCode(recorder());
        assertEquals("failed token is empty", next());
    }

    @Test
    public void targetAppIdRules() {
        // Each row sets the three keys, with null meaning unset, and checks the logged target. A
        // null or empty override falls back to the default: row three has an empty
        // svip_target_appid and still logs 21820. With dh_eng "true", the debug key is used
        // instead, so row five logs 30002.
        String[][] cases = {
                // dh_eng, svip_target_appid, svip_target_appid_debug, expected
                {null, null, null, "21820"}, {"false", "30001", "30002", "30001"}, {null, "", null, "21820"},
                {"true", null, null, "21842"}, {"true", "30001", "30002", "30002"}, {"true", null, "", "21842"},
        };
        for (String[] c : cases) {
            CacheManager.putString("dh_eng", c[0]);
            CacheManager.putString("svip_target_appid", c[1]);
            CacheManager.putString("svip_target_appid_debug", c[2]);
            ShadowLog.clear();
            // A null callback is enough here, because the target line is logged before this call
            // returns; the log is read straight after it.
            request.getCode(null);
            assertEquals(String.join(",", c), "svip target_appid:" + c[3], ShadowLog.getLogsForTag("DHSDK").get(0).msg);
        }
    }

    @Test
    public void getTokenLogsInOnceThenAnswersFromTheCache() {
        request.getToken(recorder());
        String token = next();
        assertEquals("ok " + user.getString("$token"), token);
        request.getToken(recorder());
        // answers.get(1) is read without waiting, so the cached token is answered synchronously.
        assertEquals(token, answers.get(1));
    }

    @Test
    public void aTokenTheServerRejectsIsDroppedAndTheCallRetried() {
        // The planted token is one the server rejects; the call still succeeds with a gift array,
        // and the bundle ends with a new token.
        user.putString("$token", "never-issued");
        request.getGift(recorder());
        assertTrue(next().startsWith("ok ["));
        assertNotEquals("never-issued", user.getString("$token"));
    }

    @Test
    public void getDataKeepsTheUserInfoAndMarksUnreadGifts() throws Exception {
        // MARK is static and outlives tests, so it is cleared first.
        VipDisplay.MARK.set(false);
        request.getData(recorder());
        // substring(3) drops the "ok " prefix.
        String data = next().substring(3);
        assertEquals(data, user.getString("$data"));
        // A switch.read of "0" is what marks an unread gift here.
        assertEquals("0", new JSONObject(data).getJSONObject("switch").getString("read"));
        assertTrue(VipDisplay.MARK.get());
    }

    @Test
    public void clickGiftReadsAnUnreadGiftOnce() throws Exception {
        request.getGift(recorder());
        JSONArray gifts = new JSONArray(next().substring(3));
        JSONObject unread = gifts.getJSONObject(0);
        assertEquals(0, unread.getInt("read"));
        // The server refuses this token, so the gift is read again after a new login.
        user.putString("$token", "never-issued");
        request.clickGift(unread, recorder());
        // read is set on the passed object at once, before any answer arrives.
        assertEquals(1, unread.getInt("read"));
        assertEquals("ok read", next());
        // The second click on the now-read gift sends nothing. The count of 3 answers proves it:
        // two getGift answers and one clickGift.
        request.clickGift(unread, recorder());
        request.getGift(recorder());
        assertEquals(1, new JSONArray(next().substring(3)).getJSONObject(0).getInt("read"));
        assertEquals(3, answers.size());
    }

    @Test
    public void anEmptyUserSkipsEveryCall() throws Exception {
        // An empty bundle and a null one both make all five calls silent; 300 ms of idling shows
        // that no answer arrived.
        for (Request skipped : new Request[]{new Request(new Bundle(), host.activity), new Request(null, host.activity)}) {
            skipped.getCode(recorder());
            skipped.getToken(recorder());
            skipped.getData(recorder());
            skipped.getGift(recorder());
            skipped.clickGift(new JSONObject(), recorder());
        }
        Host.settle(300);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void aFailedCallReachesTheCaller() throws Exception {
        // An empty roleId fails with "no role".
        user.putString("roleId", "");
        request.getToken(recorder());
        assertEquals("failed no role", next());
        int port;
        // Port 0 asks for a free port, which is closed again at once, so nothing listens there and
        // getData fails to connect; no "$token" is kept after that failure.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The next Host constructor restores the server URL.
        CacheManager.putString(DHUrl.SERVER_URL_KEY, "http://127.0.0.1:" + port);
        request.getData(recorder());
        String answer = next();
        assertTrue(answer, answer.startsWith("failed "));
        assertFalse(user.containsKey("$token"));
    }
}
