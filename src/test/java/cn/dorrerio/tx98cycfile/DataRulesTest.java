/*
 * Tests the lookup tables of Tx98ACycDataBase and the file format of DataSerial without any
 * Android view. Each system's names and codes must convert both ways, unknown entries must give an
 * empty name or 0, and a file written with Serialize(path, false) must read back through
 * Serialize(path, true) with its values and check sum intact.
 */
package cn.dorrerio.tx98cycfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.dorrerio.tx98cycfile.Bin.DataSerial;
import cn.dorrerio.tx98cycfile.Bin.SERIAL_DATA;
import cn.dorrerio.tx98cycfile.Bin.Tx98ACycDataBase;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Tx98ACycDataBase base = new Tx98ACycDataBase();

    @Test
    public void namesAndCodesMapBothWaysForEachSystem() {
        for (String zs : Tx98ACycDataBase.m_strZSType) {
            // Low-frequency lookups also take a carrier, so the system's first frequency serves as
            // carrier in both directions.
            SERIAL_DATA carrier = base.GetFreqList(zs)[0];
            for (SERIAL_DATA freq : base.GetFreqList(zs)) {
                assertEquals(freq.getFlag().byteValue(), base.GetFreqFlag(zs, freq.getName()));
                // The system comes back from the frequency code alone, so two systems may not
                // share a frequency code.
                assertEquals(zs, base.GetZsName(freq.getFlag()));
                assertEquals(freq.getName(), base.GetFreqName(zs, freq.getFlag()));
            }
            for (SERIAL_DATA low : base.GetLowFreqList(zs)) {
                assertEquals(low.getFlag().byteValue(), base.GetlowFreqFlag(zs, low.getName(), carrier.getName()));
                assertEquals(low.getName(), base.GetlowFreqName(zs, low.getFlag(), carrier.getFlag()));
            }
        }
        for (SERIAL_DATA light : base.m_light) {
            assertEquals(light.getFlag().byteValue(), base.GetLightFlag(light.getName()));
            assertEquals(light.getName(), base.GetLightName(light.getFlag()));
        }
    }

    @Test
    public void theFourthSystemsCarrierChoosesItsLowFrequencySet() {
        // The name "U" gives a different code for each carrier name, and decoding needs the
        // carrier's code as well.
        assertEquals(0x2B, base.GetlowFreqFlag("交流计数", "U", "50-A"));
        assertEquals(0x32, base.GetlowFreqFlag("交流计数", "U", "25-B"));
        assertEquals("U", base.GetlowFreqName("交流计数", (byte) 0x2B, (byte) 0x13));
        assertEquals("U", base.GetlowFreqName("交流计数", (byte) 0x32, (byte) 0x14));
        // The same code under a carrier code that does not match decodes to an empty name.
        assertEquals("", base.GetlowFreqName("交流计数", (byte) 0x2B, (byte) 0x12));
    }

    @Test
    public void aCodeNoTableHoldsGivesNothing() {
        // In each table tried here, a missing code decodes to an empty name and a missing name
        // encodes to 0.
        assertEquals("", base.GetZsName((byte) 0x15));
        assertEquals("", base.GetFreqName("UM71", (byte) 0x01));
        assertEquals("", base.GetlowFreqName("国内移频", (byte) 0x01, (byte) 0x0D));
        assertEquals("", base.GetLightName((byte) 0x11));
        assertEquals(0, base.GetFreqFlag("ZPW2000", "550"));
        assertEquals(0, base.GetLightFlag("LS"));
    }

    @Test
    public void aWrittenFileReadsBackWithTheSignedByteSum() throws Exception {
        DataSerial written = new DataSerial();
        written.m_stepCount = 1;
        // Values above 127 wrap to negative bytes, so the asserts below mask with 0xFF to read
        // them as written.
        written.m_current_yp = (byte) 200;
        written.m_current_2000 = (byte) 200;
        written.m_current_jljs_25 = (byte) 200;
        written.m_current_jljs_50 = (byte) 200;
        written.m_sData[0] = AppDriver.step(new int[]{0x14, 0x28, 0x10, 250});
        File file = folder.newFile();
        written.Serialize(file.getPath(), false);

        DataSerial read = new DataSerial();
        // With true the call reads, filling this object from the file written above.
        read.Serialize(file.getPath(), true);

        // 1 + 4 * -56 + 20 + 40 + 16 - 6 = -153, written low byte first
        byte[] sum = {0x67, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        // The upper three bytes are 0xFF because the negative sum is sign-extended to four bytes.
        assertArrayEquals(sum, read.m_checkValue);
        assertEquals(200, read.m_current_jljs_50 & 0xFF);
        assertEquals(250, read.m_sData[0].duration & 0xFF);
        assertEquals(0x28, read.m_sData[0].lowFreq);
    }

    @Test
    public void moreThan127StepsReadBackAsWritten() throws Exception {
        DataSerial written = new DataSerial();
        // (byte) 150 is negative, so the count has to be read unsigned for all 150 steps to come
        // back.
        written.m_stepCount = (byte) 150;
        for (int i = 0; i < 150; i++) {
            // Every step gets its own freq (0 to 149) and duration (1 to 150), so a lost or
            // shifted step fails the loop below.
            written.m_sData[i] = AppDriver.step(new int[]{i, 0x28, 0x10, i + 1});
        }
        File file = folder.newFile();
        written.Serialize(file.getPath(), false);

        DataSerial read = new DataSerial();
        read.Serialize(file.getPath(), true);

        assertEquals(150, read.m_stepCount & 0xFF);
        for (int i = 0; i < 150; i++) {
            assertEquals(i, read.m_sData[i].freq & 0xFF);
            assertEquals(i + 1, read.m_sData[i].duration & 0xFF);
        }
    }
}
