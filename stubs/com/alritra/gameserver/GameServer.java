/*
 * Stand-in for the game's server, which can't be had here: a small HTTP server on this machine that
 * answers the two calls GooglePlay makes (both POST forms), getItemBillingPoint and the Google Play
 * callback. An order is paid only once markPaid names it.
 */
package com.alritra.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class GameServer {

	/** Each call's form, in the order received. */
	public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Map<String, String>> apps = new ConcurrentHashMap<>();
	private final Set<String> paid = ConcurrentHashMap.newKeySet();
	private final HttpServer server;

	public GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/open/v6/user/getItemBillingPoint", exchange -> {
			Map<String, String> form = read(exchange);
			Map<String, String> app = apps.get(form.get("appId") + "/" + form.get("clientId"));
			Map<String, String> result = app != null ? app : Map.of("code", "1", "msg", "unknown app");
			answer(exchange, new JSONObject(Map.of("result", result)));
		});
		server.createContext("/v1/pay/googleiab/callback", exchange -> {
			String state = paid.contains(read(exchange).get("platformOrderId")) ? "success" : "fail";
			answer(exchange, new JSONObject(Map.of("state", state)));
		});
		server.start();
	}

	/** The SKUs (comma-separated) and the public key of an app. */
	public void addApp(String appId, String clientId, String skus, String publicKey) {
		apps.put(appId + "/" + clientId, Map.of("code", "0", "billing_point", skus, "public_key", publicKey));
	}

	public void markPaid(String platformOrderId) {
		paid.add(platformOrderId);
	}

	public void stop() {
		server.stop(0);
	}

	private Map<String, String> read(HttpExchange exchange) throws IOException {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<>();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		received.add(params);
		return params;
	}

	private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
