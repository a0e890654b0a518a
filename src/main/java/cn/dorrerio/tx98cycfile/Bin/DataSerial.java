/*
 * Reads a binary step file into the public fields, or writes those fields out as one. A caller
 * fills the fields and calls Serialize(path, false), or calls Serialize(path, true) and then reads
 * the fields. Writing computes the check sum and stores it in m_checkValue. Reading only loads the
 * stored sum into that field.
 */
package cn.dorrerio.tx98cycfile.Bin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

//bin文件序列化
public class DataSerial
{
    /**
     * Only the first m_stepCount entries are read or written. A read replaces those entries and
     * leaves any later ones unchanged.
     */
    public SDATA[] m_sData = new SDATA[200];
    /**
     * Used through & 0xFF, so the byte counts 0 to 255; (byte)0xC8 means 200 steps.
     */
    public byte m_stepCount;
    public byte m_current_yp;

    public byte m_current_2000;
    public byte m_current_jljs_25;
    public byte m_current_jljs_50;

    /**
     * The sum is stored low byte first.
     */
    public byte[] m_checkValue = new byte[4];

    /**
     * File layout: 1 step-count byte, 3 bytes (written as 0, skipped on read), 4 current bytes, 4
     * bytes per step (freq, lowFreq, light, duration), then a 4-byte sum. Example: 2 steps give 8
     * + 8 + 4 = 20 bytes. Returns false when the file could not be read or written.
     */
    public boolean Serialize(String path, boolean isReader)
    {
        File file = new File(path);

        //读
        if (isReader)
        {
            try
            {
                FileInputStream fis = new FileInputStream(file);

                // read() returns 0 to 255, or -1 at end of file without throwing. A file that ends
                // early therefore yields bytes of value -1 rather than a false result.
                m_stepCount = (byte)fis.read();
                //循环次数
                fis.read();
                fis.read();
                //剩余时间
                fis.read();

                //用于UM71选择移频电流
                m_current_yp = (byte)fis.read();
                //用于ZPW2000选择移频电流
                m_current_2000 = (byte)fis.read();
                //用于计轴25-A/B选择移频电流
                m_current_jljs_25 = (byte)fis.read();
                //用于计轴50-A/B选择移频电流
                m_current_jljs_50 = (byte)fis.read();

                for (int i = 0;  i < (m_stepCount & 0xFF); ++ i)
                {
                    // Each read creates new step objects, so SDATA instances held from an earlier
                    // read are not changed.
                    m_sData[i] = new SDATA();
                    //主频
                    m_sData[i].freq = (byte)fis.read();
                    //低频
                    m_sData[i].lowFreq = (byte)fis.read();
                    //点灯码
                    m_sData[i].light = (byte)fis.read();
                    //间隔时间
                    m_sData[i].duration = (byte)fis.read();
                }

                for (int i = 0; i < 4; ++i)
                {
                    m_checkValue[i] = (byte)(fis.read());
                }

                fis.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
                return false;
            }

        }
        //写
        else
        {
            try
            {
                if (!file.exists())
                {
                    file.createNewFile();
                }

                // FileOutputStream truncates an existing file, so a shorter program leaves no old
                // bytes at the end.
                FileOutputStream fos = new FileOutputStream(file);
                //求和
                int sum = 0;
                fos.write(m_stepCount);
                fos.write(0);
                fos.write(0);
                fos.write(0);
                // The sum adds Java's signed byte values. (byte)0x90 adds -112, not 144.
                sum = m_stepCount + 0 + 0 + 0;

                fos.write(m_current_yp);
                sum += m_current_yp;

                fos.write(m_current_2000);
                sum += m_current_2000;

                fos.write(m_current_jljs_25);
                sum += m_current_jljs_25;
                fos.write(m_current_jljs_50);
                sum += m_current_jljs_50;

                for (int i = 0; i < (m_stepCount & 0xFF); ++ i)
                {
                    fos.write(m_sData[i].freq);
                    sum += m_sData[i].freq;

                    fos.write(m_sData[i].lowFreq);
                    sum += m_sData[i].lowFreq;

                    fos.write(m_sData[i].light);
                    sum += m_sData[i].light;

                    fos.write(m_sData[i].duration);
                    sum += m_sData[i].duration;
                }

                // Example: 2 steps, currents 1,2,3,4, steps (1,2,3,4) and (5,6,7,8) give sum
                // 2+10+10+26 = 48, stored as 0x30,0,0,0. A negative sum fills the upper bytes with
                // 0xFF.
                m_checkValue[0] = (byte)(sum & 0xff);
                m_checkValue[1] = (byte)((sum >> 8) & 0xff);
                m_checkValue[2] = (byte)((sum >> 16) & 0xff);
                m_checkValue[3] = (byte)((sum >> 24) & 0xff);

                for (int i = 0; i < 4; ++i)
                {
                    fos.write(m_checkValue[i]);
                }

                fos.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        // Both directions return true whenever no IOException was thrown.
        return true;
    }
}
