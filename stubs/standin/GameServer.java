/*
 * Stand-in game server. The real online game server can't be had here, so this plain local
 * replacement lets the client run: an HTTP server on 127.0.0.1 that reads requests as the client's
 * PacketSender writes them (a 12-byte little-endian record header; kind 161 batches several) and
 * answers records back to back, from the small sample world in World. The client reaches it
 * through Java's http.proxyHost/http.proxyPort settings. Payment is a billing service: the
 * recharge URL always refuses.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class GameServer implements HttpHandler {

    /** The refusal that the billing stand-in gives every card. */
    static final String PAYMENT_REFUSED = "\u041e\u043f\u043b\u0430\u0442\u0430 \u043e\u0442\u043a\u043b\u043e\u043d\u0435\u043d\u0430";

    private final HttpServer http;
    public final World world;

    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        world = new World(http.getAddress().getPort());
        http.createContext("/", this);
    }

    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 11110;
        start(port);
        System.out.println("stand-in game server on 127.0.0.1:" + port);
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        byte[] reply;
        if (body.length >= 12 && body[8] == 16) {
            reply = answer(body);
        } else {
            reply = PAYMENT_REFUSED.getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** Unpacks one request record, or the records of a kind-161 batch, and answers each. */
    byte[] answer(byte[] body) {
        Wire in = new Wire(body);
        short kind = in.s();
        in.s();
        int index = in.i();
        in.b();
        in.b();
        byte mode = in.b();
        in.b();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (world) {
            if (kind == 161) {
                for (int n = 0; n < mode; n++) {
                    int length = in.s();
                    short subKind = in.s();
                    int subIndex = in.i();
                    byte subMode = in.b();
                    world.handle(subKind, subIndex, subMode, new Wire(in.bytes(length)), out);
                }
            } else {
                world.handle(kind, index, mode, new Wire(in.bytes(body.length - 12)), out);
            }
            if (out.size() == 0) {
                world.flushPushes(out);
            }
            if (out.size() == 0) {
                Wire.record(out, 3, 0, new Wire());
            }
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            all.write(buffer, 0, n);
        }
        return all.toByteArray();
    }
}
