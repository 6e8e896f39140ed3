/*
 * Checks VipImageLoader against the local server. A loaded image is shown, and a repeat load is
 * served from memory. An answer for a URL the view no longer wants is not shown and releases its
 * connection. Each test builds a Host, which resets the shared settings and the server URL.
 */
package com.dalvadex.widget.vip;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dh.platform.channel.yybysdk.Host;
import com.dh.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import static com.dh.platform.channel.yybysdk.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class VipImageLoaderTest {
    private ImageView view;
    private String url;

    @Before
    public void setUp() throws Exception {
        Host host = new Host();
        view = new ImageView(host.activity);
        host.activity.setContentView(view);
        // A new key each test, so that no test finds another's image in the memory cache.
        url = Host.serverUrl + StandInServer.IMAGE_PATH + "?t=" + System.nanoTime();
    }

    private Bitmap shown() {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void loadShowsTheImageThenServesItFromMemory() {
        VipImageLoader.load(url, view);
        waitFor(() -> shown() != null);
        Bitmap loaded = shown();
        // The served image is 32 pixels wide.
        assertEquals(32, loaded.getWidth());
        view.setImageDrawable(null);
        VipImageLoader.load(url, view);
        // The cache hit is set synchronously, since no idling happens between the second load and
        // this check.
        assertSame(loaded, shown());
    }

    @Test
    public void anAnswerForAnEarlierUrlIsDropped() throws Exception {
        VipImageLoader.load(url, view);
        // The same view now asks for a path the server lacks, so the first image, though cached
        // when it arrives, must not appear.
        VipImageLoader.load(Host.serverUrl + "/missing.png", view);
        // The first URL reaching the static loader's cache shows that its answer has arrived.
        waitFor(() -> VipImageLoader.INS.get(url) != null);
        Host.settle(100);
        assertNull(shown());
        // The missing image's answer gives its connection back to the pool.
        Field client = VipImageLoader.class.getDeclaredField("mClient");
        client.setAccessible(true);
        // mClient is private, so reflection reads it; the test passes once every pooled connection
        // is idle.
        ConnectionPool pool = ((OkHttpClient) client.get(VipImageLoader.INS)).connectionPool();
        waitFor(() -> pool.idleConnectionCount() == pool.connectionCount());
    }
}
