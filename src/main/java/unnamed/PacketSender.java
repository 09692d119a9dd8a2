/*
 * Runs as a background thread that sends queued binary packets to a server over HTTP POST and
 * hands the replies to PacketRouter. Callers add packets with enqueue, which wakes the loop in
 * run. The first queued packet switches the static link state to 3, and only then does the loop
 * send anything. When RechargeForm flags a request, the loop sends that first. Otherwise it merges
 * queued packets into one batch, or, with the queue empty, resends the standing pending packet. A
 * send that fails every retry stops the thread for good, which isStopped then reports.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class PacketSender extends Thread implements Runnable {
    /**
     * Counts every send attempt made in sendWithRetry, not only successful ones, and is appended
     * to the log line built in writePacket.
     */
    public static int requestCount = 0;
    /**
     * Packet resent on every loop pass while the queue is empty and enabled is true; setPending
     * replaces it and clearPending removes it.
     */
    private ByteReader pending = null;
    public static boolean enabled = true;
    /**
     * Static, so every instance shares one queue; its monitor is what run waits on and enqueue
     * notifies.
     */
    private static Vector queue = new Vector(3, 5);
    private HttpConnection connection;
    /**
     * Link state: 0 until the loop first sees a queued packet, then 3 through markReady; nothing
     * is sent while it is 0.
     */
    private static byte state = 0;
    /**
     * Start time of the latest sendPacket call, read by sendWithRetry to bound its retry window.
     */
    private long lastAttempt = 0;
    private boolean stopped = false;
    public boolean running = true;

    /**
     * Empties the shared static queue, so packets queued before construction are dropped.
     */
    public PacketSender() {
        enabled = true;
        this.pending = null;
        queue.removeAllElements();
        this.running = true;
    }

    public final void run() {
        this.running = true;
        while (this.running && !this.stopped) {
            synchronized (queue) {
                // Waits at most NetConfig.timeout; the break leaves after one wait whether
                // notified or timed out, so an idle loop still reaches the pending-packet resend,
                // while an interrupt just waits again.
                while (queue.isEmpty()) {
                    try {
                        queue.wait(NetConfig.timeout);
                        break;
                    } catch (InterruptedException ex) {
                        continue;
                    }
                }
            }
            // Moves the link to state 3 on the first queued packet.
            if (state == 0 && queue.size() > 0) {
                markReady();
            }
            if (state == 3) {
                // A recharge request goes ahead of queued packets, and its flag is cleared only
                // after sendRequest has returned.
                if (RechargeForm.requestPending) {
                    sendRequest();
                    RechargeForm.requestPending = false;
                } else {
                    if (queue.size() > 0) {
                        // The continue loops straight back, so the queue is drained fully before
                        // the pending packet is resent; a batch that fails every retry ends the
                        // thread.
                        if (!sendWithRetry(buildBatch())) {
                            this.stopped = true;
                            this.running = false;
                        }
                        continue;
                    }
                    if (this.pending != null && enabled && !sendWithRetry(this.pending)) {
                        this.stopped = true;
                        this.running = false;
                    }
                }
            }
        }
    }

    /**
     * Tries up to three times and stops at the first success. Because lastAttempt is reset at the
     * start of each try, retrying also stops once a single try has run for 90 seconds or more; for
     * example, a try that hangs for 100 seconds ends the loop after one attempt.
     */
    private boolean sendWithRetry(ByteReader packet) {
        int attempts = 0;
        do {
            requestCount++;
            boolean success;
            if (success = this.sendPacket(packet)) {
                return true;
            }
            ++attempts;
            new StringBuffer("\u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0451 \u0440\u0430\u0437").append(attempts).toString();
        } while (attempts < 3 && System.currentTimeMillis() - this.lastAttempt < 90000);
        return false;
    }

    private boolean sendPacket(ByteReader packet) {
        DataOutputStream outputStream = null;
        DataInputStream inputStream = null;
        this.lastAttempt = System.currentTimeMillis();

        boolean success = false;

        try {
            String url = packet.kind == 9 ? RenderUtil.playerClass : NetConfig.serverUrl;
            if (!NetConfig.loggingEnabled) {
                this.connection = (HttpConnection) Connector.open(url, 3, true);
            } else {
                this.connection = (HttpConnection) Connector.open("http://10.0.0.172:80", 3, true);
                this.connection.setRequestProperty("x-online-host", url.substring(7));
            }
            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("host", url.substring(7));
            this.connection.setRequestProperty("accept", "application/octet-stream");
            this.connection.setRequestProperty("Content-Type", "application/octet-stream");
            this.connection.setRequestProperty("Content-Length", new StringBuffer().append(packet.flags + 12).toString());
            outputStream = this.connection.openDataOutputStream();
            writePacket(outputStream, packet);
            inputStream = this.connection.openDataInputStream();
            ByteReader response = new ByteReader();
            if (!(success = readResponse(inputStream))) {
                new StringBuffer("error response msg:").append(response.kind).toString();
            }
            return success;
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (this.connection != null) {
                    this.connection.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Closing the stream ends the request body before the caller opens the reply stream.
     */
    private static void writePacket(DataOutputStream stream, ByteReader packet) throws Exception {
        new StringBuffer("begin sending:(").append(packet.kind).append(")->").append(packet.flags + 12).append("->(").append(requestCount).append(")").toString();
        stream.write(ByteUtil.encodeFullRecord(packet));
        stream.close();
    }

    /**
     * Makes at most 100 reads of up to 1024 bytes each and stops early at end of stream, so a
     * longer reply is truncated to what those reads returned.
     */
    private static boolean readResponse(DataInputStream input) throws Exception {
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();

        for (int attempt = 0; attempt < 100; ++attempt) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            if ((bytesRead = input.read(buffer)) == -1) {
                break;
            }
            bufferStream.write(buffer, 0, bytesRead);
            new StringBuffer("->total readed=").append(bufferStream.size()).toString();
        }

        input.close();
        return parseResponses(bufferStream);
    }

    /**
     * Splits the reply into records, each with a 12-byte header. The header holds the kind as a
     * short at bytes 0–1, the payload length at 2–3, the index as an int at 4–7, sub at byte 9 and
     * mode at byte 10, followed by the payload. Records are routed as they are parsed, so a later
     * kind of -1 returns false after earlier ones were already delivered. A short or overlong
     * first record fails the whole reply, but after the first record it only ends parsing. For
     * example, a 30-byte reply with payload lengths 6 and 0 routes two records and returns true.
     */
    private static boolean parseResponses(ByteArrayOutputStream bufferStream) {
        byte[] data = bufferStream.toByteArray();
        int offset = 0;
        int responseCount = 0;

        do {
            ++responseCount;
            ByteReader response = new ByteReader();
            if (data.length - offset < 12) {
                if (responseCount <= 1) {
                    return false;
                }
                break;
            }
            byte[] kindBytes;
            (kindBytes = new byte[2])[0] = data[0 + offset];
            kindBytes[1] = data[1 + offset];
            response.kind = ByteUtil.readShort(0 + offset, data);
            if (response.kind == -1) {
                return false;
            }
            byte[] indexBytes;
            (indexBytes = new byte[2])[0] = data[2 + offset];
            indexBytes[1] = data[3 + offset];
            response.flags = ByteUtil.readShort(0, indexBytes);
            byte[] mode;
            (mode = new byte[4])[0] = data[4 + offset];
            mode[1] = data[5 + offset];
            mode[2] = data[6 + offset];
            mode[3] = data[7 + offset];
            response.index = ByteUtil.readInt(0, mode);
            response.sub = data[9 + offset];
            response.mode = data[10 + offset];
            if (response.flags < 0 || response.flags + 12 + offset > data.length) {
                if (responseCount <= 1) {
                    return false;
                }
                break;
            }
            response.data = new byte[response.flags];
            System.arraycopy(data, 12 + offset, response.data, 0, response.flags);
            offset += 12 + response.flags;
            PacketRouter.receivePacket(response);
        } while (data.length > offset);
        if (responseCount > 1) {
            new StringBuffer("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e -> ").append(responseCount).toString();
        }
        return true;
    }

    /**
     * Discards the connection reference after closing, and ignores an IOException from the close.
     */
    public final void closeConnection() {
        try {
            this.connection.close();
            this.connection = null;
        } catch (IOException ex) {
        }
        new StringBuffer("Threads:").append(Thread.activeCount()).toString();
    }

    /**
     * Posts RechargeForm's raw request body to RenderUtil.playerName. On status 200 it stores the
     * whole reply, decoded as UTF-8, in resultMessage. Any other status leaves resultMessage
     * unchanged, and an exception replaces it with a fixed message. The resultPending flag is set
     * after every outcome, so the form always learns the request finished.
     */
    private static void sendRequest() {
        HttpConnection connection = null;
        DataInputStream inputStream = null;
        try {
            byte[] requestBody = RechargeForm.getInstance().requestBody;
            (connection = (HttpConnection) Connector.open(RenderUtil.playerName, 3, true)).setRequestMethod("POST");
            connection.setRequestProperty("accept", "application/octet-stream");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Content-Length", new StringBuffer().append(requestBody.length).toString());
            connection.setRequestProperty("accept-charset", "iso-8859-1, utf-8");
            connection.setRequestProperty("accept-language", "zh-ch, zh, zh-cn, en");
            DataOutputStream outputStream;
            (outputStream = connection.openDataOutputStream()).write(requestBody);
            outputStream.flush();
            outputStream.close();
            int responseCode;
            if ((responseCode = connection.getResponseCode()) == 200) {
                inputStream = connection.openDataInputStream();
                byte[] buffer = new byte[256];
                ByteArrayOutputStream completeData = new ByteArrayOutputStream(1024);

                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    completeData.write(buffer, 0, bytesRead);
                }

                String result;
                RechargeForm.resultMessage = result = new String(completeData.toByteArray(), "UTF-8");
                inputStream.close();
            }
        } catch (Exception ex) {
            RechargeForm.resultMessage = "\u0417\u0430\u043f\u0440\u043e\u0441 \u043f\u043e\u0441\u043b\u0430\u043d, \u043d\u043e \u043e\u043d \u043d\u0435\u0443\u0434\u0430\u043b\u0441\u044f";
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
            }
        }

        RechargeForm.resultPending = true;
    }

    private static void markReady() {
        state = 3;
    }

    /**
     * Requires a non-empty queue, which run checks first. The loop takes packets from the front,
     * adding flags plus 9 bytes for each, until the total passes 900. A kind-9 packet is taken
     * only when it is first, and then alone. A single packet is sent unchanged; several are joined
     * as short records into one kind-161 packet that carries the first packet's index, the count
     * in mode and the byte total in flags. For example, payloads of 400, 400 and 200 give running
     * totals of 409, 818 and 1027, so all three go in one 1027-byte batch.
     */
    private static ByteReader buildBatch() {
        ByteReader request = null;
        int totalSize = 0;
        int count = 0;
        int idx = -1;
        ByteReader packet;
        while (count < queue.size() && (((packet = (ByteReader) queue.elementAt(count)).kind == 9 ? 1 : 0) & (count > 0 ? 1 : 0)) == 0) {
            if (count == 0) {
                idx = packet.index;
            }
            totalSize += packet.flags + 9;
            count++;
            if (totalSize > 900 || packet.kind == 9) {
                break;
            }
        }
        if (count != 1) {
            int pos = 0;
            byte[] data = new byte[totalSize];
            for (int i = 0; i < count; ++i) {
                ByteReader r;
                System.arraycopy(ByteUtil.encodeShortRecord(r = (ByteReader) queue.elementAt(0)), 0, data, pos, r.flags + 9);
                pos += r.flags + 9;
                queue.removeElementAt(0);
            }
            (request = new ByteReader()).index = idx;
            request.kind = 161;
            request.mode = (byte) count;
            request.flags = (short) pos;
            request.data = data;
        } else {
            request = ((ByteReader) queue.elementAt(0));
            queue.removeElementAt(0);
        }
        return request;
    }

    public final void setPending(int kind) {
        this.pending = ByteReader.create(kind);
    }

    public final void clearPending() {
        this.pending = null;
    }

    public static void clearQueue() {
        queue.removeAllElements();
    }

    /**
     * The notify wakes run if it is waiting on an empty queue.
     */
    public static void enqueue(ByteReader packet) {
        synchronized (queue) {
            queue.addElement(packet);
            queue.notify();
        }
    }

    public static byte getLinkState() {
        return state;
    }

    /**
     * True once run has ended its loop, whether from a failed send or from running being cleared.
     */
    public final boolean isStopped() {
        boolean isStopped;
        if (!this.running || this.stopped) {
            isStopped = true;
        } else {
            isStopped = false;
        }
        return isStopped;
    }
}
