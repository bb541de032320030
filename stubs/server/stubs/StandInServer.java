package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * The stand-in servers for the outside services the app talks to, in one process on this
 * machine (port 18089, or the system property standin.port). Each stand-in registers its own
 * path below; its state is held in memory, seeded from the data files in stubs/data.
 *
 * Tests start it in their JVM with ensureStarted(); `main` starts it alone.
 */
public class StandInServer {

	public static final int PORT = Integer.getInteger("standin.port", 18089);
	public static final String BASE = "http://127.0.0.1:" + PORT;

	private static HttpServer server;

	public static synchronized void ensureStarted() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException e) {
			// already served in this JVM (a test sandbox with another class loader started it)
			return;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		register(server);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private static void register(HttpServer s) {
		stubs.price.PriceStandIn.register(s);
		stubs.share.ShareStandIn.register(s);
		stubs.ad.AdStandIn.register(s);
		stubs.forum.ForumStandIn.register(s);
	}

	public static void main(String[] args) {
		ensureStarted();
		System.out.println("stand-in servers on " + BASE);
	}
}
