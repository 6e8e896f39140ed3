/*
 * Sets up the shared ground for the channel, pay and VIP tests: one local server for the whole
 * run, the host's CacheManager settings, an activity, and a callback that records each result as
 * "code result data". The constructor also resets YSDKApi and three private fields of the
 * singleton channel by reflection, since statics keep their values from one test to the next. init
 * and signIn bring the channel to a known point. waitFor and settle idle the main looper so that
 * posted answers arrive.
 */
package com.dh.platform.channel.yybysdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.server.DHUrl;
import com.dh.server.StandInServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: the server stand-in, the host's settings, an activity, a callback
 * that records "code result data", and a known state for the statics that outlive a test.
 */
public class Host implements IDHSDKCallback {
    /**
     * Static, so the server is started by the first Host only and reused by all later tests.
     */
    public static String serverUrl;
    public final List<String> results = new ArrayList<>();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A singleton: every Host gets the same channel, hence the field resets in the constructor.
     */
    final DHPlatform2yybysdk channel = DHPlatform2yybysdk.getInstance();

    public Host() throws Exception {
        if (serverUrl == null)
            serverUrl = new StandInServer().start();
        CacheManager.putString(DHUrl.SERVER_URL_KEY, serverUrl);
        CacheManager.putString("dh_appId", "10001");
        // These keys are set to null so that each test starts without overrides from an earlier
        // one.
        for (String key : new String[]{"dh_eng", "svip_target_appid", "svip_target_appid_debug", "dh_share_type"})
            CacheManager.putString(key, null);
        // YSDK starts signed out, on login platform 1, with no billing answer chosen; isInit false
        // then makes the next init a first one, and the pay dialog and balance are cleared.
        YSDKApi.logout();
        YSDKApi.setLoginPlatform(1);
        YSDKApi.setBillingAnswerForTest(null);
        set("isInit", false);
        set("mPayDialog", null);
        set("balance", "0");
    }

    @Override
    public void onDALVADEXResult(int code, int result, String data) {
        results.add(code + " " + result + " " + data);
    }

    public String last() {
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    /** A first init, reading dh_yyb_zhigou from the meta-data. */
    void init(boolean zhigou) {
        // The meta-data is written before init because init reads it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("dh_yyb_zhigou", zhigou);
        channel.init(activity, this);
    }

    /** Init and a QQ login, with an empty balance; answers the account. */
    UserLoginRet signIn(boolean zhigou) {
        init(zhigou);
        channel.login(activity, this);
        UserLoginRet account = new UserLoginRet();
        YSDKApi.getLoginRecord(account);
        // Taking the whole balance leaves the account at 0, so a pay test recharges the full
        // price; money left over from an earlier test would shrink the recharge.
        YSDKApi.takeBalance(account.open_id, YSDKApi.balanceOf(account.open_id));
        // The results of init and login are dropped so that tests see only their own.
        results.clear();
        return account;
    }

    static DHPlatformPayInfo payInfo(int price) {
        DHPlatformPayInfo info = new DHPlatformPayInfo();
        info.setUid("u1");
        info.setUname("player");
        info.setRoleId("r1");
        info.setProId("gem");
        info.setProName("gems");
        info.setPrice(price);
        info.setMemo("");
        return info;
    }

    DialogFragment payDialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("pay");
    }

    /** The pay dialog's views in order: price, balance, refresh link, pay button. */
    View dialogView(int index) {
        ViewGroup root = (ViewGroup) payDialog().getView();
        // Index 0 maps to child 1 and 3 to child 3, while 1 and 2 map to the first and second
        // views of the row in child 2.
        return index == 0 ? root.getChildAt(1) : index == 3 ? root.getChildAt(3)
                : ((ViewGroup) root.getChildAt(2)).getChildAt(index - 1);
    }

    String dialogText(int index) {
        return ((TextView) dialogView(index)).getText().toString();
    }

    /** Whether YSDK's log has a line that contains text. */
    public static boolean ysdkLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK"))
            if (item.msg.contains(text))
                return true;
        return false;
    }

    /** Idles the main looper until done, for 10 s at most. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
            settle(20);
        // A timeout fails the test.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Idles the main looper for a while, so that any answer due has arrived. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while idles at least once, so settle(0) still runs the posted tasks once.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test.
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    private void set(String name, Object value) throws Exception {
        // Throws NoSuchFieldException if the channel has no field of that name.
        Field field = DHPlatform2yybysdk.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(channel, value);
    }
}
