package com.elbeto.sdk.union.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for the aggregate SDK's token-verify server, which can't be had here: it takes the
 * form AbsSDKPlugin.tokenVerify posts, refuses one without username or token, and otherwise answers
 * with a user id and a session token made from what was posted.
 */
public class TokenVerifyServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/token/verify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                String username = form.get("username");
                String token = form.get("token");
                JSONObject reply = new JSONObject();
                try {
                    if (username == null || username.isEmpty() || token == null || token.isEmpty()) {
                        reply.put("success", false).put("msg", "username or token missing");
                    } else {
                        String session = UUID.nameUUIDFromBytes((username + ":" + token).getBytes(StandardCharsets.UTF_8)).toString();
                        reply.put("success", true).put("msg", "ok").put("userId", "batu_" + username).put("token", session);
                    }
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        return server;
    }
}
