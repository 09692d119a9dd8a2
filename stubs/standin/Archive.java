/*
 * Part of the stand-in game server: the data archive that the client downloads after login
 * (kind 9, answered by kind 10 with "bin.con" and "bin.szip"). bin.szip is one zlib stream of the
 * client's five data tables back to back; bin.con holds their lengths, as RenderUtil.unpackArchive
 * reads them. The tables are built here from the sample world.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public class Archive {

    /** The five tables, in the order unpackArchive returns them. */
    static byte[][] tables() throws IOException {
        return new byte[][] {mapNames(), strings(), empty(), empty(), empty()};
    }

    static byte[] empty() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeShort(0);
        return bytes.toByteArray();
    }

    /** The map name table: count, then per map id, name (STRREF), 21 bytes, n + n x 3 bytes, 8 bytes. */
    static byte[] mapNames() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeShort(Sample.MAP_ID);
        out.writeByte(1);
        out.writeShort(0);
        out.write(new byte[21]);
        out.writeByte(0);
        out.write(new byte[8]);
        return bytes.toByteArray();
    }

    /** The string table: count, then each string as modified UTF-8. */
    static byte[] strings() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] strings = {"Valley"};
        out.writeShort(strings.length);
        for (String s : strings) {
            out.writeUTF(s);
        }
        return bytes.toByteArray();
    }

    /** The kind-10 body: the block count, then bin.con and bin.szip, each with its int size. */
    static Wire blobReply() {
        try {
            byte[][] tables = tables();
            ByteArrayOutputStream con = new ByteArrayOutputStream();
            DataOutputStream lengths = new DataOutputStream(con);
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (byte[] table : tables) {
                lengths.writeInt(table.length);
                plain.write(table);
            }
            Deflater deflater = new Deflater();
            deflater.setInput(plain.toByteArray());
            deflater.finish();
            ByteArrayOutputStream szip = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (!deflater.finished()) {
                szip.write(buffer, 0, deflater.deflate(buffer));
            }
            byte[] conBytes = con.toByteArray();
            byte[] szipBytes = szip.toByteArray();
            return new Wire().b(2).i(conBytes.length).raw(conBytes).i(szipBytes.length).raw(szipBytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
