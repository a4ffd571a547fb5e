/* Stand-in for the two servers of the pay job, on 127.0.0.1: the Midas pay API (GET /mpay/get_balance_m,
 * GET /mpay/pay_m) and the game's pay server (any POST). The balance starts at 0; only a test sets it. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayServer {
	public volatile int balance;
	/** Each request: its params, with "path" and "cookie". */
	public final List<Map<String, String>> asked = new CopyOnWriteArrayList<Map<String, String>>();
	private final HttpServer server;
	private int bills;

	public PayServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestMethod().equals("POST")
				? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery();
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		params.put("path", path);
		params.put("cookie", ex.getRequestHeaders().getFirst("cookie"));
		asked.add(params);
		String body;
		if (ex.getRequestMethod().equals("POST")) {
			body = "{\"ret\":\"1\",\"msg\":\"ok\"}";
		} else if (!path.equals("/mpay/get_balance_m") && !path.equals("/mpay/pay_m")) {
			body = null;
		} else if (params.get("openid").isEmpty()) {
			body = "{\"ret\":1018,\"msg\":\"login check failed\"}";
		} else if (path.equals("/mpay/get_balance_m")) {
			body = "{\"ret\":0,\"balance\":\"" + balance + "\"}";
		} else if (Integer.parseInt(params.get("amt")) <= balance) {
			balance -= Integer.parseInt(params.get("amt"));
			body = "{\"ret\":0,\"billno\":\"bill" + (++bills) + "\"}";
		} else {
			body = "{\"ret\":1004,\"msg\":\"balance too low\"}";
		}
		byte[] out = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(body == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
