/*
 * Runs ShareYSDK under Robolectric with a Host that serves as activity holder and as the callback,
 * keeping each result as a string of the callback's code, result and data, so "6 0 finish" is a
 * successful share (code 6). The tests check which target each platform value selects, that a
 * cached "dh_share_type" overrides the platform, and that an image given as a URI or as a file
 * path is shared, while a request without an image reports nothing.
 */
package com.dh.platform.channel.yybysdk;

import android.graphics.Bitmap;

import com.dh.framework.manager.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import static com.dh.platform.channel.yybysdk.Host.ysdkLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final ShareYSDK share = ShareYSDK.getInstance();
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.init(false);
        // Clearing after init drops any result that init recorded, so the counts below start from
        // zero.
        host.results.clear();
    }

    /**
     * The title is always "title", which is why every expected log line ends in ": title"; the
     * image goes under whichever key the caller names.
     */
    private void sharePhoto(String platform, String key, Object image) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        params.put("contentTitle", "title");
        params.put(key, image);
        share.sharePhoto(host.activity, params, host);
    }

    @Test
    public void initReportsSuccess() {
        share.init(host.activity, host);
        assertEquals("0 0 operation ok", host.last());
    }

    @Test
    public void keysPickTheTargetAndTheCachedTypeComesFirst() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Each pair is a platform value and the target expected in the log. Matching is
        // case-sensitive, so "WECHAT" falls to "any", as does an empty platform.
        String[][] cases = {{"wechat", "wx_friend"}, {"wechat_circle", "wx_timeline"}, {"qq", "qq_friend"},
                {"qzone", "qzone"}, {"WECHAT", "any"}, {"", "any"}};
        for (String[] c : cases) {
            // The log is cleared before each share so that a check cannot match a line left by an
            // earlier case.
            ShadowLog.clear();
            sharePhoto(c[0], "bitmap", bitmap);
            assertTrue(c[0], ysdkLogged("share to " + c[1] + ": title"));
        }
        // Six shares give six results, and every one is a success, including the two that fall to
        // "any".
        assertEquals(6, host.results.size());
        assertTrue(host.results.stream().allMatch("6 0 finish"::equals));
        // CacheManager's map is static and is never cleared here, so this value also stays set for
        // later tests in the same process.
        CacheManager.putString("dh_share_type", "qzone");
        ShadowLog.clear();
        sharePhoto("qq", "bitmap", bitmap);
        // The platform asks for qq but the log shows qzone, so the cached type overrides the
        // platform parameter.
        assertTrue(ysdkLogged("share to qzone: title"));
    }

    @Test
    public void imagesComeFromAUriOrAPathAndNoImageSharesNothing() throws Exception {
        // A real 4 by 4 PNG is written so that both the URI form and the path form point to a file
        // that can be decoded.
        File png = new File(host.activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sharePhoto("qq", "imageURI", "file://" + png.getAbsolutePath());
        sharePhoto("qq", "imageUrl", png.getAbsolutePath());
        assertEquals(Arrays.asList("6 0 finish", "6 0 finish"), host.results);
        // With only text and no image key, nothing is reported, so the count stays at the two
        // earlier successes.
        sharePhoto("qq", "text", "no image");
        assertEquals(2, host.results.size());
    }
}
