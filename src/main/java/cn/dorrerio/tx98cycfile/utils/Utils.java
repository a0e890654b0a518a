package cn.dorrerio.tx98cycfile.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class Utils {

    /**
     * The drawable for a resource id, through the support library on every Android version.
     */
    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
