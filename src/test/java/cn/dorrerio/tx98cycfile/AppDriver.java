package cn.dorrerio.tx98cycfile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrerio.tx98cycfile.Bin.DataSerial;
import cn.dorrerio.tx98cycfile.Bin.SDATA;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives the app as a user would under Robolectric: starts it from its launcher intent, follows
 * the activities it starts, and touches its lists with real motion events.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(context, launcher.activityInfo.name);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The activity that from started last, taken through its lifecycle to visible. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return started(from, cls).get();
    }

    /** As next, with the controller that takes it on through its lifecycle. */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, parcel(intent)).setup();
        idle();
        return controller;
    }

    /** Hands the result that child finished with to the activity that started it. */
    public static void finishInto(Activity parent, Activity child) {
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        Intent result = shadowOf(child).getResultIntent();
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), result == null ? null : parcel(result));
        idle();
    }

    /** A copy made as Android makes one when an intent passes between activities. */
    private static Intent parcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Taps the positive button of the dialog shown last. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File saveDir() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + RuntimeEnvironment.getApplication().getString(R.string.comm_save_path));
    }

    /** Writes a sequence file with the app's own DataSerial; each step is freq, lowFreq, light, duration. */
    public static File writeSequence(String name, int current, int[]... steps) {
        DataSerial serial = new DataSerial();
        serial.m_stepCount = (byte) steps.length;
        serial.m_current_yp = (byte) current;
        serial.m_current_2000 = (byte) (current + 1);
        serial.m_current_jljs_25 = (byte) (current + 2);
        serial.m_current_jljs_50 = (byte) (current + 3);
        for (int i = 0; i < steps.length; i++) {
            serial.m_sData[i] = step(steps[i]);
        }
        saveDir().mkdirs();
        File file = new File(saveDir(), name);
        serial.Serialize(file.getPath(), false);
        return file;
    }

    public static SDATA step(int[] codes) {
        SDATA sdata = new SDATA();
        sdata.freq = (byte) codes[0];
        sdata.lowFreq = (byte) codes[1];
        sdata.light = (byte) codes[2];
        sdata.duration = (byte) codes[3];
        return sdata;
    }

    /** The texts of each row the list shows, its TextViews' texts joined by spaces. */
    public static List<String> rows(ListView list) {
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float rowCenter(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row.getTop() + row.getHeight() / 2f;
    }

    /** A finger put on the row and moved sideways by dx (negative: to the left), then lifted. */
    public static void swipe(ListView list, int position, float dx) {
        idle();
        float x = list.getWidth() / 2f;
        float y = rowCenter(list, position);
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x + dx * i / 5, y);
        }
        touch(list, down, MotionEvent.ACTION_UP, x + dx, y);
        idle();
    }

    /** A tap at the middle of the row. */
    public static void tapRow(ListView list, int position) {
        idle();
        tap(list, list.getWidth() / 2f, rowCenter(list, position));
    }

    /** A tap on the visible view in the list that shows text, as a finger would. */
    public static void tapText(ListView list, String text) {
        View target = find(list, text);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        tap(list, at[0] - origin[0] + target.getWidth() / 2f, at[1] - origin[1] + target.getHeight() / 2f);
    }

    private static void tap(ListView list, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        touch(list, down, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 10));
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A long press on the row, then the finger moved down to toPosition's row and lifted. */
    public static void drag(ListView list, int position, int toPosition) {
        idle();
        float x = list.getWidth() / 2f;
        float y = rowCenter(list, position);
        float toY = rowCenter(list, toPosition);
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        for (int i = 1; i <= 10; i++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10);
            idle();
        }
        touch(list, down, MotionEvent.ACTION_UP, x, toY);
        idle();
    }
}
