package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the Torroza report server (a server is not rebuilt here): a local HTTP server on a
 * free port that answers POST /adEvents with 200 and keeps each body; any other path gets 404.
 */
public class ReportServer implements AutoCloseable {
	public final BlockingQueue<String> mBodies = new LinkedBlockingQueue<String>();
	private final HttpServer mServer;

	public ReportServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int status = 404;
			if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().equals("/adEvents")) {
				mBodies.add(body);
				status = 200;
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		mServer.start();
	}

	public String url() {
		return "http://localhost:" + mServer.getAddress().getPort();
	}

	@Override
	public void close() {
		mServer.stop(0);
	}
}
