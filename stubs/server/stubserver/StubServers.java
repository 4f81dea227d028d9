package stubserver;

import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Starts the stub servers (payment server, wallet kit, face review) on loopback, each on a port chosen at
 * start, prints their addresses and runs until stopped.
 */
public class StubServers {

    public static MockWebServer start(Dispatcher dispatcher) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    public static void main(String[] args) throws Exception {
        String host = "http://127.0.0.1:";
        System.out.println("payment server (api_host): " + host + start(new PaymentServer()).getPort());
        System.out.println("wallet kit (syn_card_server): " + host + start(new WalletKitServer()).getPort() + "/");
        System.out.println("face review (BASE_URL, face_base_url): " + host + start(new FaceReviewServer()).getPort());
        Thread.currentThread().join();
    }
}
