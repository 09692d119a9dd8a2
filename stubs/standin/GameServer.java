/*
 * Stand-in game server. The real online game server can't be had here, so this plain local
 * replacement lets the client run: an HTTP server on 127.0.0.1 that reads requests as the client's
 * PacketSender writes them (a 12-byte little-endian record header; kind 161 batches several) and
 * answers records back to back, from the small sample world in World. The client reaches it
 * through Java's http.proxyHost/http.proxyPort settings. Payment is a billing service: the
 * recharge URL always refuses. What other players or the server's own state would set off comes
 * from the lines typed on its standard input (World.command).
 */
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/*
 * A plain socket server rather than com.sun.net.httpserver: through a proxy the client's request
 * line carries its URL as written, "POST http://game.example:11110 HTTP/1.1", with no path.
 */
public class GameServer implements Runnable {

    /** The refusal that the billing stand-in gives every card. */
    static final String PAYMENT_REFUSED = "\u041e\u043f\u043b\u0430\u0442\u0430 \u043e\u0442\u043a\u043b\u043e\u043d\u0435\u043d\u0430";

    private final ServerSocket socket;
    public final World world;

    public GameServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        world = new World(socket.getLocalPort());
    }

    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        Thread accept = new Thread(server, "stand-in server");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread serve = new Thread("stand-in request") {
                    public void run() {
                        serve(client);
                    }
                };
                serve.setDaemon(true);
                serve.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 11110;
        final GameServer server = new GameServer(port);
        System.out.println("stand-in game server on 127.0.0.1:" + port);
        Thread typed = new Thread("stand-in input") {
            public void run() {
                // one line at a time until the input ends (closed, or none as in the background)
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                try {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        System.out.println(server.world.command(line));
                    }
                } catch (IOException e) {
                }
            }
        };
        typed.setDaemon(true);
        typed.start();
        server.run();
    }

    /** Reads one HTTP request (its headers up to Content-Length, then the body) and answers it. */
    void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            int length = 0;
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            in.readFully(body);
            byte[] reply;
            if (body.length >= 12 && body[8] == 16) {
                reply = answer(body);
            } else {
                reply = PAYMENT_REFUSED.getBytes("UTF-8");
            }
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            out.write(reply);
            out.flush();
            client.close();
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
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
}
