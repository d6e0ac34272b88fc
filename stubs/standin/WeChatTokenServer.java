// Stand-in for WeChat's sign-in server, which these machines can't reach: only its sns/oauth2/access_token
// endpoint, on 127.0.0.1. It knows one app (appid and secret) and answers a token JSON made from the code
// that it is given, or WeChat's error JSON for a wrong appid or secret or an empty code.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WeChatTokenServer implements HttpHandler {
	private final String appId;
	private final String secret;
	private final HttpServer server;

	public WeChatTokenServer(String appId, String secret) throws IOException {
		this.appId = appId;
		this.secret = secret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sns/oauth2/access_token", this);
		server.start();
	}

	// the address to set as WXUtilityActivity.accessTokenUrl
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sns/oauth2/access_token";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String code = query.getOrDefault("code", "");
		String json;
		if (!appId.equals(query.get("appid"))) {
			json = "{\"errcode\":40013,\"errmsg\":\"invalid appid\"}";
		} else if (!secret.equals(query.get("secret"))) {
			json = "{\"errcode\":40125,\"errmsg\":\"invalid appsecret\"}";
		} else if (code.isEmpty()) {
			json = "{\"errcode\":41008,\"errmsg\":\"missing code\"}";
		} else {
			json = "{\"access_token\":\"" + token("access", code) + "\",\"expires_in\":7200,\"refresh_token\":\""
					+ token("refresh", code) + "\",\"openid\":\"" + token(appId, code) + "\",\"scope\":\"snsapi_userinfo\"}";
		}
		byte[] body = json.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static String token(String kind, String code) throws IOException {
		// Here the tokens and openid are a fixed function of the code, so the same code always
		// gets the same answer. WeChat's codes work only once.
		return UUID.nameUUIDFromBytes((kind + ":" + code).getBytes("UTF-8")).toString().replace("-", "");
	}
}
