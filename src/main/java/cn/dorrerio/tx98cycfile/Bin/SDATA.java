package cn.dorrerio.tx98cycfile.Bin;

import java.io.Serializable;

/*bin文件结构*/
public class SDATA implements Serializable
{
    //主频
    public byte freq;
    //低频
    public byte lowFreq;
    //点灯码
    public byte light;
    //间隔时间
    public byte duration;
}
