package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.EmulatorHarness.SOFT_LEFT;
import static unnamed.EmulatorHarness.current;
import static unnamed.EmulatorHarness.press;
import static unnamed.EmulatorHarness.screenshot;
import static unnamed.EmulatorHarness.waitUntil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import standin.GameServer;

public class EmulatorSmokeTest {

    /** A MIDlet whose canvas, on the left soft key, sends a kind-35 record to the game's host. */
    public static class Smoke extends MIDlet {
        static volatile Canvas canvas;
        static volatile int key;
        static volatile byte[] reply;

        protected void startApp() {
            canvas = new Canvas() {
                private final Image coin = load("/coin.png");

                protected void paint(Graphics g) {
                    g.setColor(reply == null ? 0x0000ff : 0x00ff00);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.drawImage(coin, 100, 100, Graphics.TOP | Graphics.LEFT);
                }

                protected void keyPressed(int keyCode) {
                    key = keyCode;
                    if (keyCode == SOFT_LEFT) new Thread(Smoke::post).start();
                }
            };
            Display.getDisplay(this).setCurrent(canvas);
        }

        static Image load(String name) {
            try {
                return Image.createImage(name);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        static void post() {
            try {
                HttpConnection http = (HttpConnection) Connector.open("http://game.example:11110", Connector.READ_WRITE, true);
                http.setRequestMethod(HttpConnection.POST);
                ByteReader request = new ByteReader();
                request.kind = 35;
                OutputStream out = http.openOutputStream();
                out.write(ByteUtil.encodeFullRecord(request));
                out.close();
                InputStream in = http.openInputStream();
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) all.write(b);
                http.close();
                reply = all.toByteArray();
                canvas.repaint();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    @Test
    public void keyOnTheCanvasReachesTheStandInServerThroughTheProxy() throws Exception {
        GameServer server = GameServer.start(0);
        try {
            EmulatorHarness.proxyTo(server.port());
            EmulatorHarness.start(Smoke.class.getName());
            waitUntil("the canvas", 5000, () -> current() == Smoke.canvas);
            assertEquals(240, Smoke.canvas.getWidth());

            press(SOFT_LEFT);
            assertEquals(SOFT_LEFT, Smoke.key);
            waitUntil("the server's reply", 5000, () -> Smoke.reply != null);
            assertEquals(36, ByteUtil.readShort(0, Smoke.reply));

            int[] pixel = new int[1];
            screenshot().getRGB(pixel, 0, 1, 1, 1, 1, 1);
            assertEquals(0xff00ff00, pixel[0]);
            EmulatorHarness.stop();
        } finally {
            server.stop();
        }
    }
}
