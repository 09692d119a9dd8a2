/*
 * Tests RenderUtil's record-store persistence and its archive unpacking, with each group of
 * RenderUtil calls run between EmulatorHarness.start and stop. The first test saves setup,
 * settings and login in one emulator run. It then clears the static fields those saves read and
 * restarts, so only the loads can restore the values. The second test deflates five tables into
 * one zlib stream, writes their lengths as big-endian ints, and checks that unpackArchive returns
 * each table intact.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;

import org.junit.Test;

public class RenderUtilTest {

    @Test
    public void optionsAndLoginSavedBeforeARestartAreReadBackAfterIt() {
        EmulatorHarness.start(EmulatorHarness.Idle.class.getName());
        assertFalse("nothing saved yet", RenderUtil.loadLoginInfo());
        // The reload expects true here, a value that only the second save wrote.
        MusicManager.enabled = false;
        NetConfig.loggingEnabled = true;
        RenderUtil.saveSetupInfo();
        MusicManager.enabled = true; // a second save overwrites the first
        RenderUtil.saveSetupInfo();
        // Nine distinct values from 1 to 9 make any field that is swapped in the save or load
        // order show up in the array comparison.
        SettingsForm.effectsSetting = 1;
        SettingsForm.access7Setting = 2;
        SettingsForm.access9Setting = 3;
        SettingsForm.visitorsSetting = 4;
        SettingsForm.newsSetting = 5;
        SettingsForm.playersSetting = 6;
        SettingsForm.effects2Setting = 7;
        SettingsForm.radarSetting = 8;
        GameData.rankCode = 9;
        RenderUtil.saveSettingInfo();
        RenderUtil.saveLoginInfo("player1", "secret1");
        EmulatorHarness.stop();

        // The statics outlive the stop: clear them, so only the record stores can bring them back.
        MusicManager.enabled = NetConfig.loggingEnabled = false;
        SettingsForm.effectsSetting = SettingsForm.access7Setting = SettingsForm.access9Setting = 0;
        SettingsForm.visitorsSetting = SettingsForm.newsSetting = SettingsForm.playersSetting = 0;
        SettingsForm.effects2Setting = SettingsForm.radarSetting = GameData.rankCode = 0;
        // Null login fields mean the equality checks can pass only if loadLoginInfo filled them
        // from the store.
        GameScreen.savedAccount = GameScreen.savedPassword = null;
        EmulatorHarness.start(EmulatorHarness.Idle.class.getName());
        RenderUtil.loadSetupInfo();
        RenderUtil.loadSettingInfo();
        assertTrue(RenderUtil.loadLoginInfo());
        // Stopping before the assertions means a failed check never leaves the emulator running.
        EmulatorHarness.stop();

        assertTrue(MusicManager.enabled);
        assertTrue(NetConfig.loggingEnabled);
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }, new byte[] {
                SettingsForm.effectsSetting, SettingsForm.access7Setting, SettingsForm.access9Setting,
                SettingsForm.visitorsSetting, SettingsForm.newsSetting, SettingsForm.playersSetting,
                SettingsForm.effects2Setting, SettingsForm.radarSetting, GameData.rankCode });
        assertEquals("player1", GameScreen.savedAccount);
        assertEquals("secret1", GameScreen.savedPassword);
    }

    @Test
    public void unpackArchiveSplitsOneZlibStreamIntoTheTablesOfTheLengths() {
        EmulatorHarness.start(EmulatorHarness.Idle.class.getName());
        Random random = new Random(7);
        byte[] noise = new byte[40000]; // incompressible: stored blocks, longer than the 32 KB window
        random.nextBytes(noise);
        byte[] text = new byte[60000]; // a 20000-byte run three times: matches 20000 bytes back
        for (int i = 0; i < text.length; i++) text[i] = noise[i % 20000];
        // The empty table checks that a zero length yields an empty array and does not shift the
        // tables after it.
        byte[][] tables = { noise, {}, text, { 1, 2, 3 }, "last".getBytes() };

        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] con = new byte[tables.length * 4];
        for (int t = 0; t < tables.length; t++) {
            all.write(tables[t], 0, tables[t].length);
            // Each length is big-endian, taken with shifts of 24, 16, 8 and 0: 40000 is 0x9C40,
            // giving bytes 0, 0, 0x9C, 0x40.
            for (int b = 0; b < 4; b++) con[t * 4 + b] = (byte) (tables[t].length >>> 24 - 8 * b);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(all.toByteArray());
        deflater.finish();
        ByteArrayOutputStream szip = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) szip.write(buf, 0, deflater.deflate(buf));

        byte[][] unpacked = RenderUtil.unpackArchive(szip.toByteArray(), con);
        EmulatorHarness.stop();
        assertEquals(tables.length, unpacked.length);
        for (int t = 0; t < tables.length; t++) {
            assertTrue("table " + t, Arrays.equals(tables[t], unpacked[t]));
        }
    }
}
