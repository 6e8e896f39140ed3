// Stand-in for the game's servers, one HTTP server on 127.0.0.1 for the example and the tests:
// the YYB pay URL (balance query against the YSDK stand-in's accounts), the login server's token
// exchange, the svip host's API, and a PNG for image loads. Its answers come from what it is sent
// and from the state it keeps.
package com.dh.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    public static final String IMAGE_PATH = "/image.png";
    private static final String PNG = "stubs/res/drawable/com_tencent_ysdk_share_logo_qq.png";
    /** Tokens of the exchange, each for its target app id. */
    private final Map<String, String> exchanged = new ConcurrentHashMap<>();
    /** svip tokens, each for its account id. */
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    /** Each account's gifts. */
    private final Map<String, JSONArray> gifts = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server and answers its base URL. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals(IMAGE_PATH)) {
                send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(PNG)));
            } else if (path.endsWith("/yyb/pay")) {
                json(exchange, pay(form(body)));
            } else if (path.equals("/Native/AjaxQuickLoginSDK.ashx")) {
                json(exchange, exchangeToken(form(body)));
            } else if (path.equals("/api/client/login")) {
                json(exchange, login(new JSONObject(body)));
            } else if (path.startsWith("/api/client/")) {
                json(exchange, svip(path.substring("/api/client/".length()), query.get("token"), body));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The balance query: the price comes in fen in orderinfo; game currency is 10 to the yuan. */
    private JSONObject pay(Map<String, String> params) throws Exception {
        String openId = params.get("openId");
        if (openId == null || openId.isEmpty())
            return new JSONObject().put("ret", 1);
        byte[] order = Base64.getMimeDecoder().decode(params.get("orderinfo"));
        int price = Integer.parseInt(new JSONObject(new String(order, StandardCharsets.UTF_8)).getString("price"));
        int gameCurrency = price / 10;
        if (YSDKApi.takeBalance(openId, gameCurrency))
            return new JSONObject().put("ret", 0);
        return new JSONObject().put("ret", 2).put("balance", String.valueOf(YSDKApi.balanceOf(openId)))
                .put("gameCurrency", gameCurrency);
    }

    private JSONObject exchangeToken(Map<String, String> params) throws Exception {
        if (!"exchangetoken".equals(params.get("action")))
            return new JSONObject().put("resultInfo", "unknown action");
        String token = params.get("token");
        if (token == null || token.isEmpty())
            return new JSONObject().put("resultInfo", "token is empty");
        String code = UUID.randomUUID().toString();
        exchanged.put(code, String.valueOf(params.get("target_appid")));
        return new JSONObject().put("datum", new JSONObject().put("token", code));
    }

    private JSONObject login(JSONObject params) throws Exception {
        if (exchanged.remove(params.optString("token")) == null)
            return new JSONObject().put("code", 401).put("message", "token not issued by the exchange");
        if (params.optString("role_id").isEmpty())
            return new JSONObject().put("code", 400).put("message", "no role");
        String account = params.optString("account_id");
        String token = UUID.randomUUID().toString();
        issued.put(token, account);
        if (!gifts.containsKey(account))
            gifts.put(account, new JSONArray()
                    .put(new JSONObject().put("id", "1").put("text", "VIP gift 1").put("read", 0))
                    .put(new JSONObject().put("id", "2").put("text", "VIP gift 2").put("read", 1)));
        return new JSONObject().put("code", 0).put("data", token);
    }

    private JSONObject svip(String call, String token, String body) throws Exception {
        String account = token == null ? null : issued.get(token);
        if (account == null)
            return new JSONObject().put("code", 400).put("message", "token not issued");
        JSONArray list = gifts.get(account);
        if (call.equals("getUserInfo")) {
            String read = "1";
            for (int i = 0; i < list.length(); i++)
                if (list.getJSONObject(i).getInt("read") == 0)
                    read = "0";
            JSONObject user = new JSONObject().put("account_id", account).put("switch", new JSONObject().put("read", read));
            return new JSONObject().put("code", 0).put("data", user);
        }
        if (call.equals("getGiftTextList"))
            return new JSONObject().put("code", 0).put("data", list);
        if (call.equals("readGiftText")) {
            String id = new JSONObject(body).optString("id");
            for (int i = 0; i < list.length(); i++)
                if (list.getJSONObject(i).getString("id").equals(id)) {
                    list.getJSONObject(i).put("read", 1);
                    return new JSONObject().put("code", 0).put("message", "read");
                }
            return new JSONObject().put("code", 404).put("message", "no gift " + id);
        }
        return new JSONObject().put("code", 404).put("message", "no call " + call);
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty())
            return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static void json(HttpExchange exchange, JSONObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
