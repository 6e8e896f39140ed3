/*
 * Tests both pay paths of the channel. On the balance path, pay asks the server for a quote and
 * opens a dialog with the price and balance. Its pay button recharges through YSDK only what the
 * balance lacks, after which the server takes the price. On the direct path, pay buys the item
 * through YSDK at once. setBillingAnswerForTest picks the PayRet the next billing call answers
 * with, and results start with "2 0" on success or "2 1" on failure.
 */
package com.dh.platform.channel.yybysdk;

import com.dh.framework.manager.CacheManager;
import com.dh.server.DHUrl;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static com.dh.platform.channel.yybysdk.Host.waitFor;
import static com.dh.platform.channel.yybysdk.Host.ysdkLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * An all-zero PayRet, which every test here treats as a paid answer.
     */
    private static final PayRet PAID = new PayRet(0, 0, 0, 0);
    private Host host;
    private DHPlatform2yybysdk channel;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        channel = host.channel;
    }

    /** Opens the pay dialog for 6 yuan on the balance path. */
    private UserLoginRet openDialog() {
        UserLoginRet account = host.signIn(false);
        channel.pay(host.activity, Host.payInfo(600), host);
        waitFor(() -> host.payDialog() != null);
        return account;
    }

    private void waitForResults(int count) {
        waitFor(() -> host.results.size() >= count);
    }

    @Test
    public void balancePathRechargesThePriceAndTheServerTakesIt() {
        UserLoginRet account = openDialog();
        // A price of 600 shows as 6.0, and the empty balance as 0.
        assertEquals("商品价格: 6.0元", host.dialogText(0));
        assertEquals("账户余额: 0元", host.dialogText(1));
        YSDKApi.setBillingAnswerForTest(PAID);
        host.dialogView(3).performClick();
        waitForResults(1);
        assertEquals("2 0 充值成功", host.last());
        // 6.0 at ten to the yuan is a recharge of 60, all of it needed since the balance is empty.
        assertTrue(ysdkLogged("recharge 60 "));
        // The server took the 60 recharged, leaving 0.
        assertEquals(0, YSDKApi.balanceOf(account.open_id));
        Host.settle(50);
        // The dialog closes after a success.
        assertNull(host.payDialog());
    }

    @Test
    public void refreshRequeriesAndPayRechargesOnlyWhatTheBalanceLacks() {
        openDialog();
        YSDKApi.setBillingAnswerForTest(PAID);
        // A direct recharge of 25 leaves the account at 25, shown as 2 after the refresh; the pay
        // button then recharges the 35 still lacking. With no billing answer set, that recharge is
        // answered as a cancel with code 1.
        YSDKApi.recharge("1", "25", false, null, "", ret -> { });
        YSDKApi.setBillingAnswerForTest(null);
        host.dialogView(2).performClick();
        waitFor(() -> host.dialogText(1).equals("账户余额: 2元"));
        host.dialogView(3).performClick();
        assertTrue(ysdkLogged("recharge 35 "));
        assertTrue(host.last().startsWith("2 1 {\"code\":1,\"desc\":\"用户取消支付"));
        // The cancelled recharge left the dialog open, and cancelling it gives the second and last
        // result.
        host.payDialog().getDialog().cancel();
        waitForResults(2);
        assertEquals("2 1 User Cancel", host.last());
        assertEquals(2, host.results.size());
    }

    @Test
    public void unknownPayStateFailsThenRequeriesTheBalance() {
        UserLoginRet account = openDialog();
        YSDKApi.setBillingAnswerForTest(PAID);
        // The account already holds 60. When the billing answer is the unknown state -1, the
        // channel first reports a failure. It then queries the balance again, finds enough and
        // reports success, and the server takes the 60.
        YSDKApi.recharge("1", "60", false, null, "", ret -> { });
        YSDKApi.setBillingAnswerForTest(new PayRet(0, -1, 0, 0));
        host.dialogView(3).performClick();
        assertTrue(host.results.get(0).startsWith("2 1 {\"code\":-1,\"desc\":\"用户支付结果未知"));
        waitForResults(2);
        assertEquals("2 0 充值成功", host.last());
        assertEquals(0, YSDKApi.balanceOf(account.open_id));
    }

    @Test
    public void balanceAnswersOtherThanAQuote() throws Exception {
        host.signIn(false);
        String[] answer = new String[1];
        // A local HttpServer answers every request with answer[0], so each case controls the quote
        // that pay reads.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        CacheManager.putString(DHUrl.SERVER_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // ret 0 is an immediate success, while ret 1, 3 and other values are failures carrying
            // that code; an answer that is not JSON fails with only a description.
            String[][] cases = {
                    {"{\"ret\":0}", "2 0 充值成功"},
                    {"{\"ret\":1}", "2 1 {\"code\":1,\"desc\":\"查询失败请重试\"}"},
                    {"{\"ret\":3}", "2 1 {\"code\":3,\"desc\":\"充值失败\"}"},
                    {"{\"ret\":9}", "2 1 {\"code\":9,\"desc\":\"未知状态\"}"},
                    {"busy", "2 1 {\"desc\":"},
            };
            for (String[] c : cases) {
                host.results.clear();
                answer[0] = c[0];
                channel.pay(host.activity, Host.payInfo(600), host);
                waitForResults(1);
                assertTrue(c[0] + " gave " + host.last(), host.last().startsWith(c[1]));
            }
            // A quote without the game currency charges the price at 10 to the yuan.
            answer[0] = "{\"ret\":2,\"balance\":\"20\",\"gameCurrency\":0}";
            channel.pay(host.activity, Host.payInfo(600), host);
            waitFor(() -> host.payDialog() != null);
            // The balance of 20 leaves 40 of the 60 to recharge.
            host.dialogView(3).performClick();
            assertTrue(ysdkLogged("recharge 40 "));
        } finally {
            // The server is stopped even when an assertion fails, and the next Host resets the
            // server URL.
            server.stop(0);
        }
    }

    @Test
    public void directPurchaseBuysTheOrderAtATenthOfTheFen() {
        host.signIn(true);
        YSDKApi.setBillingAnswerForTest(PAID);
        // 605 is bought at price 60, the tenth rounded down, and the answer arrives before pay
        // returns.
        channel.pay(host.activity, Host.payInfo(605), host);
        assertEquals("2 0 success", host.last());
        assertTrue(ysdkLogged("buy PayItem{id=gem, num=1, name=gems, price=60} in zone 1, order "));
        // A price of 0 fails with code 2.
        channel.pay(host.activity, Host.payInfo(0), host);
        assertTrue(host.last().startsWith("2 1 {\"code\":2,"));
    }

    @Test
    public void payNotifyFailures() throws Exception {
        host.signIn(true);
        // Each row gives the billing answer, the expected code, the expected description prefix
        // and the expected cancel flag. When the PayRet's first field is 0, the code is its second
        // field, otherwise its fourth: PayRet(1, -1, 4002, 77) gives 77. The description is the
        // prefix followed by the PayRet's toString.
        Object[][] cases = {
                {new PayRet(0, 1, 0, 0), 1, "用户取消支付：", true},
                {new PayRet(0, 2, 0, 0), 2, "支付异常：", false},
                {new PayRet(0, -1, 0, 0), -1, "用户支付结果未知，建议查询余额：", false},
                {new PayRet(1, -1, 4002, 77), 77, "支付失败，参数错误：", false},
                {new PayRet(1, -1, 4001, 78), 78, "用户取消支付：", true},
                {new PayRet(1, -1, 9999, 79), 79, "支付异常：", false},
                {new PayRet(1, -1, 3100, 80), 80, "登录态过期，请重新登录：", false},
        };
        for (Object[] c : cases) {
            host.results.clear();
            YSDKApi.setBillingAnswerForTest((PayRet) c[0]);
            channel.pay(host.activity, Host.payInfo(600), host);
            // Each failure is answered exactly once, before pay returns.
            assertEquals(1, host.results.size());
            JSONObject result = new JSONObject(host.last().substring(4));
            assertTrue(host.last().startsWith("2 1 "));
            assertEquals(c[1], result.getInt("code"));
            assertEquals(c[2] + "" + c[0], result.getString("desc"));
            assertEquals(c[3], result.optBoolean("cancel"));
        }
        // The expired login signed the account out.
        UserLoginRet account = new UserLoginRet();
        YSDKApi.getLoginRecord(account);
        assertEquals("", account.open_id);
    }
}
