/*
 * Stand-in for the operator's billing service that the game's activation asks ([ACTIVEURL] in
 * /bin/active.bin), and for the operator's more-games page ([MOREURL]). It runs on this machine:
 *
 *     java stubs/BillingServer.java [port]      (default port 18080)
 *
 * GET /active answers unpaid to every request: hRet=1 and status=1101, one per line ending in
 * "\r\n", as ActivationScreen.requestActivation reads them. Only a test that starts the server
 * in its own JVM can switch it to paid (hRet=0) with setPaid(true); nothing over HTTP does.
 * GET /more answers a plain text page.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class BillingServer {
	static final String UNPAID_STATUS = "1101";

	private final HttpServer server;
	private volatile boolean paid;

	public BillingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/active", ex -> answer(ex, paid ? "hRet=0\r\nstatus=0\r\n"
				: "hRet=1\r\nstatus=" + UNPAID_STATUS + "\r\n"));
		server.createContext("/more", ex -> answer(ex, "更多精彩游戏 尽在游戏频道\r\n"));
		server.start();
	}

	void setPaid(boolean value) {
		paid = value;
	}

	void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + body.trim());
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		new BillingServer(port);
		System.out.println("billing stand-in (unpaid) on http://127.0.0.1:" + port + "/active and /more");
	}
}
