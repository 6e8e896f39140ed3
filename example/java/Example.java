/*
 * Runs the channel, share, VIP request and image loader code end to end under Robolectric against
 * a local StandInServer, printing one line for each answer. Every step goes through run(action,
 * expected), which fixes a target count of said lines before acting. It then idles the main looper
 * until the callbacks have said that many lines, or for half a second when none is due. The
 * answers counter is the state that say() raises and run() waits on, and ysdkLogs is a cursor into
 * the YSDK log so that each lastYsdkLog shows only what is new. The sections must run in order:
 * init before login, login before pay, getGift before clickGift.
 */
import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.widget.vip.VipDisplay;
import com.dalvadex.widget.vip.VipImageLoader;
import com.dalvadex.widget.vip.net.Request;
import com.dalvadex.widget.vip.net.Response;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.platform.channel.yybysdk.DHPlatform2yybysdk;
import com.dh.platform.channel.yybysdk.ShareYSDK;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.server.DHUrl;
import com.dh.server.StandInServer;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: starts the server stand-in, fills the host's settings, and runs every call of the
 * channel, ShareYSDK, Request and VipImageLoader, printing each result. Run with
 * mvn -q test -Dtest=Example (add -Dzhigou=true for the direct-purchase path).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Raised once by every say(); run waits for it to reach its target, so every callback answer
     * must go through say().
     */
    private final AtomicInteger answers = new AtomicInteger();
    /**
     * One callback serves all channel and share calls, so each result they report adds exactly one
     * to answers.
     */
    private final IDHSDKCallback callback = (code, result, data) -> say("result " + code + " " + result + " " + data);
    private Activity activity;
    /**
     * Size of the YSDK log at the previous lastYsdkLog call.
     */
    private int ysdkLogs;

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer();
        // The base URL is kept in CacheManager, and section 7 reads it back from there to build
        // the image URL.
        CacheManager.putString(DHUrl.SERVER_URL_KEY, server.start());
        CacheManager.putString("dh_appId", "10001");
        CacheManager.putString("dh_eng", "false");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean zhigou = Boolean.getBoolean("zhigou");
        // The dh_yyb_zhigou meta-data must be in place before the first init, which reads it;
        // -Dzhigou=true picks direct purchase, and anything else picks the balance dialog.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("dh_yyb_zhigou", zhigou);
        DHPlatform2yybysdk channel = DHPlatform2yybysdk.getInstance();

        System.out.println("== 1. init");
        // A login before any init still answers once, with "1 1 Not initialized" as ChannelTest
        // expects; the first init then starts YSDK, and the second only reports success again.
        run(() -> channel.login(activity, callback), 1);
        run(() -> channel.init(activity, callback), 1);
        run(() -> channel.init(activity, callback), 1);

        System.out.println("== 2. role, login, pay" + (zhigou ? " (direct purchase)" : " (balance)"));
        DHPlatformGameUserInfo role = new DHPlatformGameUserInfo();
        role.setAreaId(1);
        role.setAreaName("Zone 1");
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleCTime(1700000000L);
        role.setRoleLevel(12);
        // Only the LOGIN_GAME event reports the role to YSDK, so the next line prints that report.
        channel.setGameUserInfo(activity, "LOGIN_GAME", role);
        say("YSDK " + lastYsdkLog());
        run(() -> channel.login(activity, callback), 1);
        DHPlatformPayInfo payInfo = new DHPlatformPayInfo();
        payInfo.setAreaId(1);
        payInfo.setUid("u1");
        payInfo.setUname("player");
        payInfo.setRoleId("r1");
        payInfo.setProId("gem60");
        payInfo.setProName("60 gems");
        // 600 shows as 6.0 yuan in the pay dialog, and direct purchase buys the item at price 60.
        payInfo.setPrice(600);
        payInfo.setMemo("memo");
        if (zhigou) {
            run(() -> channel.pay(activity, payInfo, callback), 1);
            say("YSDK " + lastYsdkLog());
        } else {
            // On the balance path, pay answers only once the dialog is used, so it is not wrapped
            // in run; waitFor polls until the fragment tagged "pay" exists.
            channel.pay(activity, payInfo, callback);
            waitFor(() -> payDialog() != null);
            // Child 1 of the dialog is the price text, child 2 is a row holding the balance text
            // and the refresh link, and child 3 is the pay button.
            ViewGroup root = (ViewGroup) payDialog().getView();
            ViewGroup balanceRow = (ViewGroup) root.getChildAt(2);
            say("dialog: " + text(root.getChildAt(1)) + " | " + text(balanceRow.getChildAt(0)));
            // The refresh link queries the balance again without a callback answer, so settle
            // rather than run gives the new text time to arrive.
            balanceRow.getChildAt(1).performClick();
            settle();
            say("refreshed: " + text(balanceRow.getChildAt(0)));
            // The pay button yields one result and cancelling the dialog one more, as in PayTest.
            run(() -> root.getChildAt(3).performClick(), 1);
            run(() -> payDialog().getDialog().cancel(), 1);
        }

        System.out.println("== 3. logout, pay signed out, WeChat, login screen closed");
        run(() -> channel.logout(activity, callback), 1);
        // Pay after logout still answers once.
        run(() -> channel.pay(activity, payInfo, callback), 1);
        // Login platform 2 makes login report a WeChat account, and 0 a closed login screen, which
        // is answered as a cancel; platform 1 is restored for the rest of the run.
        YSDKApi.setLoginPlatform(2);
        run(() -> channel.login(activity, callback), 1);
        YSDKApi.setLoginPlatform(0);
        run(() -> channel.login(activity, callback), 1);
        YSDKApi.setLoginPlatform(1);

        System.out.println("== 4. share");
        ShareYSDK share = ShareYSDK.getInstance();
        run(() -> share.init(activity, callback), 1);
        File png = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sharePhoto(share, "wechat", "bitmap", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), 1);
        sharePhoto(share, "qq", "imageURI", "file://" + png.getAbsolutePath(), 1);
        sharePhoto(share, "qzone", "imageUrl", png.getAbsolutePath(), 1);
        sharePhoto(share, "weibo", "bitmap", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), 1);
        // With only a text entry and no image, no result is expected, so run idles for half a
        // second instead.
        sharePhoto(share, "qq", "text", "no image", 0);

        System.out.println("== 5. onActivityResult, exit, onDestroy");
        // No callback answer is expected here; the forwarded result shows in the YSDK log instead.
        channel.onActivityResult(activity, 10001, Activity.RESULT_OK, null);
        say("YSDK " + lastYsdkLog());
        run(() -> channel.exit(activity, callback), 1);
        channel.onDestroy(activity);
        // onDestroy clears the callback, so this prints null.
        say("after onDestroy the callback is " + channel.getDALVADEXCallback());

        System.out.println("== 6. VIP requests");
        // Request reads these keys and also stores its own "$token" and "$data" in this same
        // bundle, which is why putting "$token" below changes what it sends.
        Bundle user = new Bundle();
        user.putString("token", "login-token-1");
        user.putString("accountId", "acc-1");
        user.putString("roleId", "r1");
        user.putString("areaId", "1");
        user.putString("roleName", "Hero");
        Request request = new Request(user, activity);
        run(() -> request.getCode(answer("getCode")), 1);
        // The first getToken logs in and keeps the token in the bundle; the second answers from it
        // without a login.
        run(() -> request.getToken(answer("getToken")), 1);
        run(() -> request.getToken(answer("getToken from $token")), 1);
        run(() -> request.getData(answer("getData")), 1);
        // getData sets MARK when the user info shows an unread gift.
        say("VipDisplay.MARK " + VipDisplay.MARK.get());
        String[] list = new String[1];
        // This Response wraps answer("getGift"), so a failure still reaches say() through the base
        // onFailure, while a success is caught here to keep the gift list.
        run(() -> request.getGift(new Response<String>(answer("getGift")) {
            @Override
            public void onSuccess(String data) {
                list[0] = data;
                say("getGift ok: " + data);
            }
        }), 1);
        // The last gift whose read is 0 is chosen, and item copies it into a final local for the
        // lambdas.
        JSONArray gifts = new JSONArray(list[0]);
        JSONObject unread = null;
        for (int i = 0; i < gifts.length(); i++)
            if (gifts.getJSONObject(i).getInt("read") == 0)
                unread = gifts.getJSONObject(i);
        JSONObject item = unread;
        run(() -> request.clickGift(item, answer("clickGift " + item.optString("id"))), 1);
        // The first click set read to 1 on this same JSONObject, so the second sends nothing and
        // no answer is expected.
        run(() -> request.clickGift(item, answer("clickGift again")), 0);
        say("clickGift again: nothing sent");
        // The server rejects a token it never issued; Request drops it, logs in again and retries,
        // so exactly one answer still comes back.
        user.putString("$token", "never-issued");
        run(() -> request.getGift(answer("getGift with a token never issued")), 1);
        // An empty bundle makes Request skip the call, so nothing answers.
        run(() -> new Request(new Bundle(), activity).getToken(answer("empty bundle")), 0);
        say("empty bundle: no answer");

        System.out.println("== 7. VipImageLoader");
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        String url = CacheManager.getString(DHUrl.SERVER_URL_KEY) + StandInServer.IMAGE_PATH;
        VipImageLoader.load(url, view);
        waitFor(() -> view.getDrawable() != null);
        Bitmap loaded = ((BitmapDrawable) view.getDrawable()).getBitmap();
        say("loaded " + loaded.getWidth() + "x" + loaded.getHeight());
        // After the view is cleared, the second load is answered from memory synchronously, so the
        // same Bitmap instance is checked without idling.
        view.setImageDrawable(null);
        VipImageLoader.load(url, view);
        say("again, from memory: " + (view.getDrawable() != null
                && ((BitmapDrawable) view.getDrawable()).getBitmap() == loaded));
        server.stop();
    }

    /**
     * Each share gets a platform, a title and one image entry under the given key, then prints the
     * YSDK line it produced, or "-".
     */
    private void sharePhoto(ShareYSDK share, String platform, String key, Object image, int expected) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        params.put("contentTitle", "title");
        params.put(key, image);
        run(() -> share.sharePhoto(activity, params, callback), expected);
        say("share " + platform + " by " + key + " -> YSDK " + lastYsdkLog());
    }

    /**
     * There is no outer callback, and both branches say a line, so each answer, success or
     * failure, counts once.
     */
    private Response<String> answer(String name) {
        return new Response<String>(null) {
            @Override
            public void onSuccess(String t) {
                say(name + " ok: " + t);
            }

            @Override
            public void onFailure(String message) {
                say(name + " failed: " + message);
            }
        };
    }

    private DialogFragment payDialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("pay");
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** YSDK's newest log line since the last call, or "-". */
    private String lastYsdkLog() {
        // Only the newest line is shown even if several arrived: with 3 lines seen before and 5
        // now, it returns the fifth and remembers 5; with still 3, it returns "-".
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("YSDK");
        int seen = ysdkLogs;
        ysdkLogs = logs.size();
        return logs.size() == seen ? "-" : logs.get(logs.size() - 1).msg;
    }

    private void say(String line) {
        answers.incrementAndGet();
        System.out.println(line);
    }

    /** Runs the action, then idles the main looper until it has had the expected answers. */
    private void run(Runnable action, int expected) {
        // The target is fixed before the action because some calls answer synchronously, and
        // counting afterwards would wait for one answer too many.
        int target = answers.get() + expected;
        action.run();
        // With nothing expected, half a second of idling lets any stray answer show in the output.
        if (expected == 0)
            settle();
        else
            waitFor(() -> answers.get() >= target);
    }

    private static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end)
            idle();
    }

    private static void waitFor(BooleanSupplier done) {
        // Unlike Host.waitFor, a timeout here only prints a note, and the run goes on.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
            idle();
        if (!done.getAsBoolean())
            System.out.println("(timed out)");
    }

    private static void idle() {
        // idle runs the tasks posted to the main looper, and the sleep gives background network
        // threads time to post theirs; restoring the interrupt flag keeps the interruption visible
        // to callers.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
