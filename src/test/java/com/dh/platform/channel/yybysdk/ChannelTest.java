/*
 * Tests DHPlatform2yybysdk through Host, whose callback records each result as "code result data".
 * The codes seen here are 0 for init, 1 for login, 4 for logout and 5 for exit, with result 0 for
 * success and 1 for failure or cancel. YSDKApi's lines under the YSDK log tag are searched with
 * ysdkLogged to see what reached YSDK.
 */
package com.dh.platform.channel.yybysdk;

import android.app.Activity;

import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.dh.platform.channel.yybysdk.Host.ysdkLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private Host host;
    private DHPlatform2yybysdk channel;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        channel = host.channel;
    }

    @Test
    public void firstInitStartsYsdkAndARepeatedOneOnlyReports() {
        host.init(false);
        assertEquals(Arrays.asList("0 0 init ok"), host.results);
        // The first init starts YSDK, which logs "start".
        assertTrue(ysdkLogged("start"));
        // A second init on the same singleton only answers "0 0 success" again.
        channel.init(host.activity, host);
        assertEquals(Arrays.asList("0 0 init ok", "0 0 success"), host.results);
    }

    @Test
    public void onlyLoginGameReportsTheRole() {
        DHPlatformGameUserInfo role = new DHPlatformGameUserInfo();
        role.setAreaId(3);
        role.setRoleId("r9");
        role.setRoleName("Hero");
        role.setRoleLevel(12);
        // CREATE_ROLE reports nothing to YSDK.
        channel.setGameUserInfo(host.activity, "CREATE_ROLE", role);
        assertFalse(ysdkLogged("role report"));
        channel.setGameUserInfo(host.activity, "LOGIN_GAME", role);
        // Unset fields show through: the area name was never set and logs null, and the creation
        // time logs 0.
        assertTrue(ysdkLogged("role report: zone 3 null, role r9 Hero, created 0, level 12"));
    }

    @Test
    public void loginSendsThePlatformCheckedAccount() throws Exception {
        channel.login(host.activity, host);
        // Login before init fails at once with result 1.
        assertEquals("1 1 Not initialized", host.last());
        host.init(false);
        channel.login(host.activity, host);
        UserLoginRet account = new UserLoginRet();
        YSDKApi.getLoginRecord(account);
        assertTrue(host.last().startsWith("1 0 "));
        // substring(4) drops "1 0 " to leave the account JSON, whose openid must match YSDK's
        // login record.
        JSONObject result = new JSONObject(host.last().substring(4));
        assertEquals("qq", result.getString("type"));
        assertEquals(account.open_id, result.getString("openid"));
        assertFalse(result.getString("token").isEmpty());
        // Platform 2 reports the account as wx instead of qq.
        YSDKApi.setLoginPlatform(2);
        channel.login(host.activity, host);
        assertEquals("wx", new JSONObject(host.last().substring(4)).getString("type"));
    }

    @Test
    public void closingTheLoginScreenIsACancel() throws Exception {
        host.init(false);
        // Platform 0 makes login answer result 1 with cancel true.
        YSDKApi.setLoginPlatform(0);
        channel.login(host.activity, host);
        assertTrue(host.last().startsWith("1 1 "));
        assertTrue(new JSONObject(host.last().substring(4)).getBoolean("cancel"));
    }

    @Test
    public void logoutSignsOutOfYsdk() {
        host.signIn(false);
        channel.logout(host.activity, host);
        assertEquals("4 0 success", host.last());
        UserLoginRet account = new UserLoginRet();
        YSDKApi.getLoginRecord(account);
        // Logout empties YSDK's login record.
        assertEquals("", account.open_id);
    }

    @Test
    public void exitReportsAndActivityResultsGoToYsdk() {
        channel.onActivityResult(host.activity, 10001, Activity.RESULT_OK, null);
        // Activity.RESULT_OK is -1, hence the logged "-1".
        assertTrue(ysdkLogged("activity result 10001, -1"));
        channel.exit(host.activity, host);
        assertEquals("5 0 exit", host.last());
        channel.onDestroy(host.activity);
        // onDestroy clears the stored callback.
        assertNull(channel.getDALVADEXCallback());
    }
}
