/*
 * Runs PacketSender against an HTTP server on the loopback port that the emulator's proxy is
 * pointed at, then checks what it posts and what its replies do. The accept thread records each
 * request's first line and body in a queue and answers with whatever bytes the current test put in
 * answer. Before each test the previous sender is stopped, GameThread's pending replies are
 * drained and the request queue is cleared, so one test's traffic does not reach the next.
 * Reflection reaches GameThread's private count and takeMessage, and dispatchNext hands replies to
 * PacketRouter one at a time as the game loop would.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Wire;

/**
 * PacketSender as the game runs it, POSTing through the proxy to a local server that keeps each
 * request line and body; the replies are dispatched off GameThread's queue as its loop does.
 */
public class PacketSenderTest {
    /**
     * Filled by the accept thread and read by the tests; each entry holds the request line, then
     * the body bytes.
     */
    private static final BlockingQueue<Object[]> requests = new LinkedBlockingQueue<>();
    /**
     * Volatile because the accept thread reads it on each request while the test thread sets it,
     * so a test sets it before starting the sender.
     */
    private static volatile byte[] answer;
    private static PacketSender sender;

    @BeforeClass
    public static void serve() throws Exception {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try (Socket client = server.accept()) {
                    DataInputStream in = new DataInputStream(client.getInputStream());
                    String first = in.readLine(), length = "0";
                    // Headers end at the first empty line; "content-length:" is 15 characters, so
                    // substring(15) leaves its value, and a request without that header is read
                    // with an empty body.
                    for (String line; !(line = in.readLine()).isEmpty(); ) {
                        if (line.toLowerCase().startsWith("content-length:")) length = line.substring(15).trim();
                    }
                    byte[] body = new byte[Integer.parseInt(length)];
                    in.readFully(body);
                    requests.add(new Object[] {first, body});
                    // Every request gets the same answer, so a retried send meets the same reply
                    // again.
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + answer.length + "\r\n\r\n").getBytes());
                    client.getOutputStream().write(answer);
                } catch (Exception e) {
                }
            }
        });
        // A daemon thread, so its endless accept loop does not keep the JVM running after the
        // tests.
        accept.setDaemon(true);
        accept.start();
        EmulatorHarness.proxyTo(server.getLocalPort());
        EmulatorHarness.start(EmulatorHarness.Idle.class.getName()); // RenderUtil (kind 9's URL) needs the emulator's fonts
        NetConfig.serverUrl = "http://game.example:11110";
        RenderUtil.playerClass = "http://data.example:11111";
        // The tests tell the game URL's requests from the data URL's by the host in the request
        // line.
        NetConfig.timeout = 50;
    }

    /** A new sender (it empties the queue); the last one is stopped and its replies taken. */
    @Before
    public void newSender() throws Exception {
        // Setting running to false and joining lets the old thread end before its replies are
        // drained; the 3000 ms bound keeps a stuck sender from hanging the suite.
        if (sender != null) {
            sender.running = false;
            sender.join(3000);
        }
        while (pendingCount() > 0) take();
        requests.clear();
        sender = new PacketSender();
    }

    private static short pendingCount() throws Exception {
        Field count = GameThread.class.getDeclaredField("pendingCount");
        count.setAccessible(true);
        return (Short) count.get(null);
    }

    private static ByteReader take() throws Exception {
        Method take = GameThread.class.getDeclaredMethod("takeMessage");
        take.setAccessible(true);
        return (ByteReader) take.invoke(null);
    }

    private static void dispatchNext() throws Exception {
        // Checks every 10 ms and fails once 5 s pass with nothing queued.
        for (long end = System.currentTimeMillis() + 5000; pendingCount() == 0; Thread.sleep(10)) {
            assertTrue("no reply reached GameThread", System.currentTimeMillis() < end);
        }
        PacketRouter.dispatch(take());
    }

    private static byte[] record(int kind, int mode, Wire body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Wire.record(out, kind, mode, body);
        return out.toByteArray();
    }

    @Test
    public void replyRecordsReachTheHandlerOfTheirKindInEachMode() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(record(36, 0, new Wire().s(1).s(1).s(40000).str("Main").str("10.1.2.3").b(0).str("News").str("Foot").b(0).i(0)));
        // The answer holds two records, so each mode below takes two dispatchNext calls, and
        // GameThread.mode decides which of them acts.
        out.write(record(-28664, 1, new Wire())); // an arena refusal: its result, no body
        answer = out.toByteArray();

        GameThread.mode = 1;
        PlayerState3.setFinished(false);
        PacketRouter.requestShopList();
        sender.start();
        dispatchNext();
        dispatchNext();
        assertTrue(PacketDispatcher.received);
        assertEquals("Main", GameData3.names[0]);
        assertEquals(40000, GameData3.values[0]); // the port is unsigned
        assertEquals("10.1.2.3", GameData3.descriptions[0]);
        assertFalse(PlayerState3.isFinished()); // no world replies while logging in

        GameThread.mode = 2;
        GameData3.names = null;
        PacketRouter.requestShopList();
        dispatchNext();
        dispatchNext();
        assertNull(GameData3.names); // no login replies in the world
        assertTrue(PlayerState3.isFinished());
        assertEquals(1, PlayerState3.getMapType());

        // The news that GameScreen shows once the server list has come.
        assertEquals("News", GameData3.title);
    }

    @Test
    public void twoQueuedRequestsGoAsOneKind161BatchAndAKind9RequestAlone() throws Exception {
        // A plain reply, so the sender does not fail; its content is not checked.
        answer = record(3, 0, new Wire());
        PacketRouter.requestShopList();
        PacketRouter.sendName("player1");
        PacketRouter.sendStrings((byte) 1, new String[] {"bin.con"});
        sender.start();

        // Three queued requests give two POSTs: the first two merged into one kind 161 batch to
        // the game URL, and the kind 9 request alone to the data URL.
        Object[] batch = requests.poll(5, TimeUnit.SECONDS), data = requests.poll(5, TimeUnit.SECONDS);
        assertTrue(((String) batch[0]).contains("//game.example:11110"));
        byte[] body = (byte[]) batch[1];
        assertEquals(161, ByteUtil.readShort(0, body));
        assertEquals(27, ByteUtil.readShort(2, body));
        assertEquals(2, body[10]); // the count, in the mode byte
        assertEquals(35, ByteUtil.readShort(14, body)); // short records: length, kind, index, mode
        assertEquals(9, ByteUtil.readShort(21, body));
        assertEquals(20, ByteUtil.readShort(23, body));
        assertEquals("player1", ByteUtil.readString(30, body));

        assertTrue(((String) data[0]).contains("//data.example:11111"));
        assertEquals(9, ByteUtil.readShort(0, (byte[]) data[1]));
        // No third POST follows within 300 ms.
        assertNull(requests.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void replyOfKindMinus1OrShorterThanItsHeaderFailsTheSend() throws Exception {
        // Keeps only the first 14 bytes, so the record is shorter than its header says.
        byte[] cut = Arrays.copyOf(record(36, 0, new Wire().i(1).i(2)), 14);
        for (byte[] reply : new byte[][] {record(-1, 0, new Wire()), new byte[5], cut}) {
            newSender();
            answer = reply;
            PacketRouter.requestShopList();
            sender.start();
            // Each bad reply makes the sender retry; three recorded requests mean it tries three
            // times before it stops.
            EmulatorHarness.waitUntil("the sender to give up", 5000, sender::isStopped);
            assertEquals("tries before giving up", 3, requests.size());
        }
    }
}
