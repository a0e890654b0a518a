/*
 * A plain holder pairing a display name with a one-byte code. The code is kept boxed, so getFlag
 * returns null until setFlag has run.
 */
package cn.dorrerio.tx98cycfile.Bin;

/*数据表项：显示名称及其一字节编号*/
public class SERIAL_DATA
{
    //显示名称
    private String name;
    //编号
    private Byte flag;

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setFlag(byte flag)
    {
        this.flag = flag;
    }

    public Byte getFlag()
    {
        return flag;
    }
}
