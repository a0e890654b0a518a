/*
 * Converts between display names and one-byte codes for main frequency, low frequency and light
 * code, grouped by the four system types in m_strZSType. The constructor pairs the static name and
 * flag arrays index by index into per-instance SERIAL_DATA tables. Each lookup then picks a table
 * by comparing the system name with entries of m_strZSType. Name-to-code methods return 0 when
 * nothing matches, and code-to-name methods return an empty string; no table uses 0 as a code.
 * GetZsName, GetFreqName and GetlowFreqName reverse the encoding. For the system at index 3, the
 * main frequency decides whether its A or B low-frequency table is used.
 */
package cn.dorrerio.tx98cycfile.Bin;

/**
 * Lookups call equals on the system name and on the searched name, so passing null throws
 * NullPointerException.
 */
public class Tx98ACycDataBase
{
    //////////////////////////////////////////////////////////////////////////////////
    //制式分类
    public static String[] m_strZSType =
    {
        "ZPW2000",
        "UM71",
        "国内移频",
        "交流计数"
    };

    //////////////////////////////////////////////////////////////////////////////////
    //ZPW2000列车主频数据
    private static String[] m_strFreq_zpw2000_name =
    {
        "1701.4",
        "1698.7",
        "2301.4",
        "2298.7",
        "2001.4",
        "1998.7",
        "2601.4",
        "2598.7",
    };

    /**
     * Codes are paired with names by index; "2301.4" at index 2 has code 0x03.
     */
    private static byte[] m_strFreq_zpw2000_flag =
    {
        0x01,
        0x02,
        0x03,
        0x04,
        0x05,
        0x06,
        0x07,
        0x08,
    };

    //UM71列车主频数据
    private static String[] m_strFreq_um71_name =
    {
        "1700",
        "2300",
        "2000",
        "2600",
    };

    /**
     * These follow straight after the ZPW2000 codes, so main-frequency codes of the four systems
     * never overlap; GetZsName relies on that.
     */
    private static byte[] m_strFreq_um71_flag =
    {
        0x09,
        0x0A,
        0x0B,
        0x0C,
    };

    //移频列车主频数据
    private static String[] m_strFreq_yp_name =
    {
        "550",
        "750",
        "650",
        "850"
    };

    /**
     * Codes 0x0D to 0x10 give this system the third range checked in GetZsName.
     */
    private static byte[] m_strFreq_yp_flag =
    {
        0x0D,
        0x0E,
        0x0F,
        0x10,
    };

    //计轴列车主频数据
    private static String[] m_strFreq_jljs_name =
    {
        "25-A",
        "25-B",
        "50-A",
        "50-B",
    };

    /**
     * Codes at indices 0 and 2 ("25-A", "50-A") select the A low-frequency table, and codes at
     * indices 1 and 3 select the B table.
     */
    private static byte[] m_strFreq_jljs_flag =
    {
        0x11,
        0x12,
        0x13,
        0x14,
    };

    //////////////////////////////////////////////////////////////////////////////////
    //ZPW2000低频数据
    private static String[] m_strLowFreq_zpw2000_name =
    {
        "10.3",
        "11.4",
        "12.5",
        "13.6",
        "14.7",
        "15.8",
        "16.9",
        "18.0",
        "19.1",
        "20.2",
        "21.3",
        "22.4",
        "23.5",
        "24.6",
        "25.7",
        "26.8",
        "27.9",
        "29.0",
        "上边频",
        "下边频"
    };

    /**
     * These codes reuse the values 0x01 to 0x14 of the main-frequency codes. A low-frequency code
     * therefore has meaning only once the system type is known.
     */
    private static byte[] m_strLowFreq_zpw2000_flag =
    {
        0x01,
        0x02,
        0x03,
        0x04,
        0x05,
        0x06,
        0x07,
        0x08,
        0x09,
        0x0A,
        0x0B,
        0x0C,
        0x0D,
        0x0E,
        0x0F,
        0x10,
        0x11,
        0x12,
        0x13,
        0x14,
    };

    //////////////////////////////////////////////////////////////////////////////////
    //移频列车低频数据
    private static String[] m_strLowFreq_yp_name =
    {
        "7.0",
        "8.0",
        "8.5",
        "9.0",
        "9.5",
        "11.0",
        "12.5",
        "13.5",
        "15.0",
        "16.5",
        "17.5",
        "18.5",
        "20.0",
        "21.5",
        "22.5",
        "23.5",
        "24.5",
        "26.0",
        "上边频",
        "下边频"
    };

    /**
     * The range 0x15 to 0x28 keeps these codes apart from the ZPW2000 low-frequency table.
     */
    private static byte[] m_strLowFreq_yp_flag =
    {
        0x15,
        0x16,
        0x17,
        0x18,
        0x19,
        0x1A,
        0x1B,
        0x1C,
        0x1D,
        0x1E,
        0x1F,
        0x20,
        0x21,
        0x22,
        0x23,
        0x24,
        0x25,
        0x26,
        0x27,
        0x28,
    };

    //////////////////////////////////////////////////////////////////////////////////
    //计轴列车低频数据
    private static String[] m_strLowFreq_jljs_A_name =
    {
        "L",
        "LU",
        "U",
        "UU",
        "掉码",
        "HU",
    };

    /**
     * Codes run from 0x29 to 0x2E.
     */
    private static byte[] m_strLowFreq_jljs_A_flag =
    {
        0x29,
        0x2A,
        0x2B,
        0x2C,
        0x2D,
        0x2E,
    };

    /**
     * The names are the same as in the A table; only the codes differ. Name-to-code lookup must
     * therefore pick the table from the main frequency.
     */
    private static String[] m_strLowFreq_jljs_B_name =
    {
        "L",
        "LU",
        "U",
        "UU",
        "掉码",
        "HU",
    };

    /**
     * Codes run from 0x30 to 0x35; 0x2F belongs to neither table.
     */
    private static byte[] m_strLowFreq_jljs_B_flag =
    {
        0x30,
        0x31,
        0x32,
        0x33,
        0x34,
        0x35,
    };

    //////////////////////////////////////////////////////////////////////////////////
    //点灯码
    private static String[] m_light_name =
    {
        "L",
        "LU",
        "U",
        "U2",
        "HU",
        "UU",
        "H",
        "B",
        "LS ",
        "LUS",
        "US",
        "U2S",
        "HUS",
        "UUS",
        "HS",
        "BS"
    };

    /**
     * Light codes do not depend on the system type and are looked up in one shared table.
     */
    private static byte[] m_light_flag =
    {
        0x01,
        0x02,
        0x03,
        0x04,
        0x05,
        0x06,
        0x07,
        0x08,
        0x09,
        0x0A,
        0x0B,
        0x0C,
        0x0D,
        0x0E,
        0x0F,
        0x10,
    };

    //////////////////////////////////////////////////////////////////////////////////
    //需要在类中添加的数据类型
    SERIAL_DATA[] m_strFreq_zpw2000     = new SERIAL_DATA[8];
    /**
     * Each array size must equal the length of its name and flag arrays.
     */
    SERIAL_DATA[] m_strFreq_um71        = new SERIAL_DATA[4];
    SERIAL_DATA[] m_strFreq_yp          = new SERIAL_DATA[4];
    SERIAL_DATA[] m_strFreq_jljs        = new SERIAL_DATA[4];

    /**
     * These tables are filled by the constructor from the static arrays above.
     */
    SERIAL_DATA[] m_strLowFreq_zpw2000  = new SERIAL_DATA[20];
    SERIAL_DATA[] m_strLowFreq_yp       = new SERIAL_DATA[20];
    SERIAL_DATA[] m_strLowFreq_jljs_A   = new SERIAL_DATA[6];
    SERIAL_DATA[] m_strLowFreq_jljs_B   = new SERIAL_DATA[6];

    /**
     * Unlike the other tables, this one is public, and callers receive the entries that later
     * lookups read.
     */
    public SERIAL_DATA[] m_light        = new SERIAL_DATA[16];

    /**
     * Each instance builds its own tables from the shared static arrays, and every lookup reads
     * these instance tables.
     */
    public Tx98ACycDataBase()
    {
        //////////////////////////////////////////////////////////////////////////////////
        int i;

        // Growing a table means changing the array size and both source arrays together.
        for (i = 0; i < m_strFreq_zpw2000.length; ++ i)
        {
            m_strFreq_zpw2000[i] = new SERIAL_DATA();
            m_strFreq_zpw2000[i].setName(m_strFreq_zpw2000_name[i]);
            m_strFreq_zpw2000[i].setFlag(m_strFreq_zpw2000_flag[i]);
        }

        for (i = 0; i < m_strFreq_um71.length; ++ i)
        {
            m_strFreq_um71[i] = new SERIAL_DATA();
            m_strFreq_um71[i].setName(m_strFreq_um71_name[i]);
            m_strFreq_um71[i].setFlag(m_strFreq_um71_flag[i]);
        }

        for (i = 0; i < m_strFreq_yp.length; ++ i)
        {
            m_strFreq_yp[i] = new SERIAL_DATA();
            m_strFreq_yp[i].setName(m_strFreq_yp_name[i]);
            m_strFreq_yp[i].setFlag(m_strFreq_yp_flag[i]);
        }

        for (i = 0; i < m_strFreq_jljs.length; ++ i)
        {
            m_strFreq_jljs[i] = new SERIAL_DATA();
            m_strFreq_jljs[i].setName(m_strFreq_jljs_name[i]);
            m_strFreq_jljs[i].setFlag(m_strFreq_jljs_flag[i]);
        }
        //////////////////////////////////////////////////////////////////////////////////

        //////////////////////////////////////////////////////////////////////////////////
        for (i = 0; i < m_strLowFreq_zpw2000.length; ++ i)
        {
            m_strLowFreq_zpw2000[i] = new SERIAL_DATA();
            m_strLowFreq_zpw2000[i].setName(m_strLowFreq_zpw2000_name[i]);
            m_strLowFreq_zpw2000[i].setFlag(m_strLowFreq_zpw2000_flag[i]);
        }

        for (i = 0; i < m_strLowFreq_yp.length; ++ i)
        {
            m_strLowFreq_yp[i] = new SERIAL_DATA();
            m_strLowFreq_yp[i].setName(m_strLowFreq_yp_name[i]);
            m_strLowFreq_yp[i].setFlag(m_strLowFreq_yp_flag[i]);
        }

        for (i = 0; i < m_strLowFreq_jljs_A.length; ++ i)
        {
            m_strLowFreq_jljs_A[i] = new SERIAL_DATA();
            m_strLowFreq_jljs_A[i].setName(m_strLowFreq_jljs_A_name[i]);
            m_strLowFreq_jljs_A[i].setFlag(m_strLowFreq_jljs_A_flag[i]);
        }

        for (i = 0; i < m_strLowFreq_jljs_B.length; ++ i)
        {
            m_strLowFreq_jljs_B[i] = new SERIAL_DATA();
            m_strLowFreq_jljs_B[i].setName(m_strLowFreq_jljs_B_name[i]);
            m_strLowFreq_jljs_B[i].setFlag(m_strLowFreq_jljs_B_flag[i]);
        }
        //////////////////////////////////////////////////////////////////////////////////

        //////////////////////////////////////////////////////////////////////////////////
        for (i = 0; i < m_light.length; ++ i)
        {
            m_light[i] = new SERIAL_DATA();
            m_light[i].setName(m_light_name[i]);
            m_light[i].setFlag(m_light_flag[i]);
        }
        //////////////////////////////////////////////////////////////////////////////////
    }

    /**
     * Returns the instance's own array, so a caller that changes its entries also changes later
     * lookups. An unknown system name gives null.
     */
    public SERIAL_DATA[]   GetFreqList(String zsName)
    {
        SERIAL_DATA[] freqList = null;

        //根据制式类型返回相应的列车数据
        if (zsName.equals(m_strZSType[0]))
        {
            freqList = m_strFreq_zpw2000;
        }
        else if (zsName.equals(m_strZSType[1]))
        {
            freqList = m_strFreq_um71;
        }
        else if (zsName.equals(m_strZSType[2]))
        {
            freqList = m_strFreq_yp;
        }
        else if (zsName.equals(m_strZSType[3]))
        {
            freqList = m_strFreq_jljs;
        }

        return freqList;
    }

    /**
     * An unknown system name gives null. For index 3 only the A table is returned, and its names
     * match the B table.
     */
    public SERIAL_DATA[]   GetLowFreqList(String zsName)
    {
        SERIAL_DATA[] lowFreqList = null;

        //ZPW2000和UM71的列车数据相同
        if (zsName.equals(m_strZSType[0]) || zsName.equals(m_strZSType[1]))
        {
            lowFreqList = m_strLowFreq_zpw2000;
        }
        //移频类型独立
        else if (zsName.equals(m_strZSType[2]))
        {
            lowFreqList = m_strLowFreq_yp;
        }
        //计轴返回A组低频数据
        else if (zsName.equals(m_strZSType[3]))
        {
            lowFreqList = m_strLowFreq_jljs_A;
        }

        return lowFreqList;
    }

    //根据制式名称返回相应的主频编号
    public byte  GetFreqFlag(String zsName, String freqName)
    {
        //确定主频在哪个数据表中
        if (zsName.equals(m_strZSType[0]))
        {
            //将主频转换为编号，数据是否合理取决于输入参数是否合理
            for (SERIAL_DATA item : m_strFreq_zpw2000)
            {
                // getFlag() is unboxed to byte. ("ZPW2000", "2598.7") gives 0x08. A name from
                // another system's table is not searched: ("UM71", "1701.4") gives 0.
                if (freqName.equals(item.getName()))
                {
                    return item.getFlag();
                }
            }
        }
        else if (zsName.equals(m_strZSType[1]))
        {
            for (SERIAL_DATA item : m_strFreq_um71)
            {
                if (freqName.equals(item.getName()))
                {
                    return item.getFlag();
                }
            }
        }
        else if (zsName.equals(m_strZSType[2]))
        {
            for (SERIAL_DATA item : m_strFreq_yp)
            {
                if (freqName.equals(item.getName()))
                {
                    return item.getFlag();
                }
            }
        }
        else if (zsName.equals(m_strZSType[3]))
        {
            for (SERIAL_DATA item : m_strFreq_jljs)
            {
                if (freqName.equals(item.getName()))
                {
                    return item.getFlag();
                }
            }
        }

        return 0;
    }
    //根据制式名称返回相应的低频编号
    public byte  GetlowFreqFlag(String zsName, String lowFreqName, String freqName)
    {
        //确定低频在哪个数据表中
        if (zsName.equals(m_strZSType[0]) ||
            zsName.equals(m_strZSType[1]))
        {
            // ZPW2000 and UM71 share these low-frequency codes.
            for (SERIAL_DATA item : m_strLowFreq_zpw2000)
            {
                if (lowFreqName.equals(item.getName()))
                {
                    return item.getFlag();
                }
            }
        }
        else if (zsName.equals(m_strZSType[2]))
        {
            for (SERIAL_DATA item : m_strLowFreq_yp)
            {
                if (lowFreqName.equals(item.getName()))
                {
                    return item.getFlag();
                }
            }
        }
        else if (zsName.equals(m_strZSType[3]))
        {
            // One index walks both the A and B tables, so they must keep equal lengths, 6 each. A
            // freqName that matches none of the four names returns 0 after the loop.
            for (int i = 0; i < m_strLowFreq_jljs_A.length; ++ i)
            {
                // The check compares against the table's entries, not literal strings. Example:
                // freqName "50-B" with "HU" reaches B index 5 and returns 0x35. With "50-A" it
                // reaches A index 5 and returns 0x2E.
                if (freqName.equals(m_strFreq_jljs[0].getName()) ||
                    freqName.equals(m_strFreq_jljs[2].getName()))
                {
                    if (lowFreqName.equals(m_strLowFreq_jljs_A[i].getName()))
                    {
                        return m_strLowFreq_jljs_A[i].getFlag();
                    }
                }
                else if (freqName.equals(m_strFreq_jljs[1].getName()) ||
                        freqName.equals(m_strFreq_jljs[3].getName()))
                {
                    if (lowFreqName.equals(m_strLowFreq_jljs_B[i].getName()))
                    {
                        return m_strLowFreq_jljs_B[i].getFlag();
                    }
                }
            }
        }

        return 0;
    }
    //根据点灯码字符串返回相应的点灯码二进制
    public byte    GetLightFlag(String lightName)
    {
        //查找点灯码
        //返回编号
        byte flag = 0;
        // Matching is exact: "HU" gives 0x05, and the "LS " entry matches only with its trailing
        // space. No match leaves the result at 0.
        for (SERIAL_DATA item : m_light)
        {
            if (lightName.equals(item.getName()))
            {
                flag = item.getFlag();
                break;
            }
        }

        return flag;
    }

    /**
     * The tests are separate ifs, but the ranges do not overlap, so at most one assigns. 0x0B
     * lands in 0x09 to 0x0C and yields m_strZSType[1]. A value of 0, 0x15 or above, or a negative
     * byte yields an empty string.
     */
    public String GetZsName(byte mainFreqFlag)
    {
        String zsName = "";

        //判断是哪一种制式类型
        if (mainFreqFlag >= 0x01 && mainFreqFlag <= 0x08)
        {
            zsName = m_strZSType[0];
        }
        if (mainFreqFlag >= 0x09 && mainFreqFlag <= 0x0c)
        {
            zsName = m_strZSType[1];
        }
        if (mainFreqFlag >= 0x0d && mainFreqFlag <= 0x10)
        {
            zsName = m_strZSType[2];
        }
        if (mainFreqFlag >= 0x11 && mainFreqFlag <= 0x14)
        {
            zsName = m_strZSType[3];
        }

        return zsName;
    }

    /**
     * The code is looked up only in the given system's table. (m_strZSType[2], 0x0F) gives "650",
     * while a code from another system gives an empty string.
     */
    public String GetFreqName(String zsName, byte mainFreqFlag)
    {
        String fName = "";

        //根据制式类型在主频表中找到相应的主频
        if (zsName.equals(m_strZSType[0]))
        {
            for (SERIAL_DATA item : m_strFreq_zpw2000)
            {
                if (mainFreqFlag == item.getFlag().byteValue())
                {
                    fName = item.getName();
                    break;
                }
            }
        }
        else if (zsName.equals(m_strZSType[1]))
        {
            for (SERIAL_DATA item : m_strFreq_um71)
            {
                if (mainFreqFlag == item.getFlag().byteValue())
                {
                    fName = item.getName();
                    break;
                }
            }
        }
        else if (zsName.equals(m_strZSType[2]))
        {
            for (SERIAL_DATA item : m_strFreq_yp)
            {
                if (mainFreqFlag == item.getFlag().byteValue())
                {
                    fName = item.getName();
                    break;
                }
            }
        }
        else if (zsName.equals(m_strZSType[3]))
        {
            for (SERIAL_DATA item : m_strFreq_jljs)
            {
                if (mainFreqFlag == item.getFlag().byteValue())
                {
                    fName = item.getName();
                    break;
                }
            }
        }

        return fName;
    }

    /**
     * freqFlag is used only for the system at index 3, to choose between the A and B tables.
     */
    public String GetlowFreqName(String zsName, byte lowFreqFlag, byte freqFlag)
    {
        String lName = "";

        if (zsName.equals(m_strZSType[0]) ||
            zsName.equals(m_strZSType[1]))
        {
            for (SERIAL_DATA item : m_strLowFreq_zpw2000)
            {
                if (lowFreqFlag == item.getFlag().byteValue())
                {
                    lName = item.getName();
                    break;
                }
            }
        }
        else if (zsName.equals(m_strZSType[2]))
        {
            for (SERIAL_DATA item : m_strLowFreq_yp)
            {
                if (lowFreqFlag == item.getFlag().byteValue())
                {
                    lName = item.getName();
                    break;
                }
            }
        }
        else if (zsName.equals(m_strZSType[3]))
        {
            for (int i = 0; i < m_strLowFreq_jljs_A.length; ++ i)
            {
                // The Byte from getFlag() is unboxed for the comparison. Example: freqFlag 0x12
                // ("25-B") with lowFreqFlag 0x33 yields "UU" from the B table.
                if (freqFlag == m_strFreq_jljs[0].getFlag() ||
                    freqFlag == m_strFreq_jljs[2].getFlag())
                {
                    //计轴25-A/50-A
                    if (lowFreqFlag == m_strLowFreq_jljs_A[i].getFlag())
                    {
                        lName = m_strLowFreq_jljs_A[i].getName();
                        break;
                    }
                }
                else if (freqFlag == m_strFreq_jljs[1].getFlag() ||
                        freqFlag == m_strFreq_jljs[3].getFlag())
                {
                    //计轴25-B/50-B
                    if (lowFreqFlag == m_strLowFreq_jljs_B[i].getFlag())
                    {
                        lName = m_strLowFreq_jljs_B[i].getName();
                        break;
                    }
                }
            }
        }

        return lName;
    }

    /**
     * Example: 0x0C matches index 11 and returns "U2S". An unknown code returns an empty string.
     */
    public String  GetLightName(byte lightFlag)
    {
        //查找点灯码
        //返回名称
        String lName = "";
        for (SERIAL_DATA item : m_light)
        {
            if (lightFlag == item.getFlag().byteValue())
            {
                lName = item.getName();
                break;
            }
        }

        return lName;
    }
}
