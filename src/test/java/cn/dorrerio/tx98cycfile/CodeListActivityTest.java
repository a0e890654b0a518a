/*
 * Robolectric tests that drive the sequence editor as a user would, through AppDriver. The
 * launcher's fab, or a tap on a saved file, opens CodeListActivity. Its fab2 or a swipe menu opens
 * CodeListAddActivity, and AppDriver.finishInto hands the editor's result back. Each test then
 * checks the texts the list rows show or the bytes a save writes under AppDriver.saveDir. The
 * private helpers at the end hold the repeated steps. openFile always writes steps.bin before
 * launching, which is the file the drag test reads back.
 */
package cn.dorrerio.tx98cycfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrerio.tx98cycfile.Activity.CodeListActivity;
import cn.dorrerio.tx98cycfile.Activity.CodeListAddActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CodeListActivityTest {

    @Test
    public void newFileGetsAStepAndIsSavedByteForByte() throws Exception {
        ActivityController<? extends Activity> main = AppDriver.launch();
        main.get().findViewById(R.id.fab).performClick();
        CodeListActivity codeList = AppDriver.next(main.get(), CodeListActivity.class);
        // A new list starts with an empty name and currents of 1.00. That is the text for a stored
        // 100, as the saved bytes below show.
        assertEquals("", text(codeList, R.id.code_list_file_name));
        assertEquals("1.00", text(codeList, R.id.code_list_curr_yp));
        assertEquals("1.00", text(codeList, R.id.code_list_curr_jljs50));

        addStep(codeList);
        // A row reads its index, the texts for the step's codes, and the duration byte 50 shown as
        // 5.0, in tenths.
        assertEquals(Arrays.asList("1 1701.4 10.3 L 5.0"), rows(codeList));
        ((EditText) codeList.findViewById(R.id.code_list_file_name)).setText("new.bin");
        codeList.findViewById(R.id.code_list_save).performClick();

        // count, three zero bytes, four currents of 100, one step, then the sum 454 low byte first
        assertArrayEquals(new byte[]{1, 0, 0, 0, 100, 100, 100, 100, 1, 1, 1, 50, (byte) 0xC6, 1, 0, 0},
                Files.readAllBytes(new File(AppDriver.saveDir(), "new.bin").toPath()));
        // The launcher's file list is read only after a pause and resume, and new.bin must then
        // head it.
        main.pause().resume();
        assertTrue(AppDriver.rows((ListView) main.get().findViewById(R.id.CycFile_List)).get(0).startsWith("new.bin "));
    }

    @Test
    public void anEmptyNameShowsTheErrorAndWritesNothing() throws Exception {
        Activity main = AppDriver.launch().get();
        main.findViewById(R.id.fab).performClick();
        CodeListActivity codeList = AppDriver.next(main, CodeListActivity.class);

        codeList.findViewById(R.id.code_list_save).performClick();

        EditText name = codeList.findViewById(R.id.code_list_file_name);
        assertEquals("请输入文件名", name.getError().toString());
        // File.list returns null for a missing folder, so this also needs the save folder to
        // exist. A count of 0 means nothing was written.
        assertEquals(0, AppDriver.saveDir().list().length);
    }

    @Test
    @Config(qualifiers = "de")
    public void aCommaLocaleSavesTheCurrentsShownAndAnUnreadableCurrentOrAFolderInTheNameFails() throws Exception {
        CodeListActivity codeList = openFile(new int[]{1, 1, 1, 50});
        EditText name = codeList.findViewById(R.id.code_list_file_name);
        EditText current = codeList.findViewById(R.id.code_list_curr_yp);

        name.setText("copy.bin");
        assertEquals("数据保存成功！", save(codeList));
        assertTrue(new File(AppDriver.saveDir(), "copy.bin").exists());

        // The slash turns the name into a path through a folder named 12, and the save must report
        // failure.
        name.setText("12/16.bin");
        assertEquals("数据保存失败！", save(codeList));

        name.setText("cleared.bin");
        current.setText("");
        assertEquals("数据保存失败！", save(codeList));
        // A failed save leaves no file under the new name.
        assertFalse(new File(AppDriver.saveDir(), "cleared.bin").exists());
    }

    @Test
    public void tappingAFileShowsItsNameCurrentsAndSteps() throws Exception {
        // Current 150 stores the four currents 150 to 153, shown as 1.50 to 1.53. Durations 100
        // and 20 show as 10.0 and 2.0.
        AppDriver.writeSequence("open.bin", 150, new int[]{0x0B, 0x03, 0x02, 100}, new int[]{0x11, 0x2B, 0x05, 20});
        Activity main = AppDriver.launch().get();

        AppDriver.tapRow((ListView) main.findViewById(R.id.CycFile_List), 0);
        CodeListActivity codeList = AppDriver.next(main, CodeListActivity.class);

        assertEquals("open.bin", text(codeList, R.id.code_list_file_name));
        assertEquals("1.50", text(codeList, R.id.code_list_curr_yp));
        assertEquals("1.51", text(codeList, R.id.code_list_curr_2000));
        assertEquals("1.52", text(codeList, R.id.code_list_curr_jljs25));
        assertEquals("1.53", text(codeList, R.id.code_list_curr_jljs50));
        assertEquals(Arrays.asList("1 2000 12.5 LU 10.0", "2 25-A U HU 2.0"), rows(codeList));
    }

    @Test
    public void theChoicesOfEachListComeBackInTheNewStep() throws Exception {
        CodeListActivity codeList = openNewCodeList();
        CodeListAddActivity editor = openEditor(codeList);

        // Each pick is a 0-based position in that field's dialog list; the tm pick at 8 gives the
        // 10.0 duration.
        pick(editor, R.id.code_list_edit_zs, 3);
        pick(editor, R.id.code_list_edit_zp, 1);
        pick(editor, R.id.code_list_edit_dp, 2);
        pick(editor, R.id.code_list_edit_dm, 3);
        pick(editor, R.id.code_list_edit_tm, 8);
        editor.findViewById(R.id.code_list_btn_save).performClick();
        AppDriver.finishInto(codeList, editor);

        assertEquals(Arrays.asList("1 25-B U U2 10.0"), rows(codeList));
    }

    @Test
    public void pickingASystemPutsTheCodesItShowsInTheStep() throws Exception {
        CodeListActivity codeList = openNewCodeList();
        CodeListAddActivity editor = openEditor(codeList);

        pick(editor, R.id.code_list_edit_zs, 2);
        // Picking the zs entry rewrites the zp field at once, before any save.
        assertEquals("550", text(editor, R.id.code_list_edit_zp));
        editor.findViewById(R.id.code_list_btn_save).performClick();
        AppDriver.finishInto(codeList, editor);

        assertEquals(Arrays.asList("1 550 7.0 L 5.0"), rows(codeList));
    }

    @Test
    public void atTwoHundredStepsAddIsRefused() throws Exception {
        // 199 steps from the file plus one added make 200, the count at which fab2 must stop
        // opening the editor.
        int[][] steps = new int[199][];
        Arrays.fill(steps, new int[]{1, 1, 1, 50});
        AppDriver.writeSequence("full.bin", 100, steps);
        Activity main = AppDriver.launch().get();
        AppDriver.tapRow((ListView) main.findViewById(R.id.CycFile_List), 0);
        CodeListActivity codeList = AppDriver.next(main, CodeListActivity.class);
        ListView list = codeList.findViewById(R.id.CycCode_List);
        assertEquals(199, list.getAdapter().getCount());
        addStep(codeList);
        assertEquals(200, list.getAdapter().getCount());

        codeList.findViewById(R.id.fab2).performClick();
        AppDriver.idle();

        // only the start's permission request is left: no step editor opened
        Intent started = shadowOf(codeList).getNextStartedActivity();
        assertNull(started.getComponent());
        // The refusal is shown in a snackbar, found by the design library's own text id.
        TextView snackText = codeList.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("不能插入数据，已达到发码环节最大上限！", snackText.getText().toString());
    }

    @Test
    public void swipeModifySaveReplacesTheRowAndCancelLeavesIt() throws Exception {
        CodeListActivity codeList = openFile(new int[]{1, 1, 1, 50}, new int[]{2, 2, 2, 60});
        ListView list = codeList.findViewById(R.id.CycCode_List);

        // Sliding 300 to the right uncovers the left-edge buttons. tapText only finds visible
        // views and slideTo hides the other edge, so 修改 must be among the left ones.
        AppDriver.swipe(list, 1, 300);
        AppDriver.tapText(list, "修改");
        CodeListAddActivity editor = AppDriver.next(codeList, CodeListAddActivity.class);
        pick(editor, R.id.code_list_edit_dm, 6);
        editor.findViewById(R.id.code_list_btn_save).performClick();
        AppDriver.finishInto(codeList, editor);
        // The saved result replaces row 1 in place, keeping its index 2, and row 0 is untouched.
        assertEquals(Arrays.asList("1 1701.4 10.3 L 5.0", "2 1698.7 11.4 H 6.0"), rows(codeList));

        AppDriver.swipe(list, 0, 300);
        AppDriver.tapText(list, "修改");
        editor = AppDriver.next(codeList, CodeListAddActivity.class);
        pick(editor, R.id.code_list_edit_dm, 6);
        // The same pick is made, then cancelled. finishInto still delivers whatever result the
        // editor set, and the rows must stay as they were.
        editor.findViewById(R.id.code_list_btn_cancel).performClick();
        AppDriver.finishInto(codeList, editor);
        assertEquals(Arrays.asList("1 1701.4 10.3 L 5.0", "2 1698.7 11.4 H 6.0"), rows(codeList));
    }

    @Test
    public void swipeDeleteAndConfirmRemovesTheStep() throws Exception {
        CodeListActivity codeList = openFile(new int[]{1, 1, 1, 50}, new int[]{2, 2, 2, 60}, new int[]{3, 3, 3, 70});
        ListView list = codeList.findViewById(R.id.CycCode_List);

        // Sliding 300 to the left uncovers the right-edge buttons, where 删除 sits; confirm then
        // taps the dialog's positive button.
        AppDriver.swipe(list, 1, -300);
        AppDriver.tapText(list, "删除");
        AppDriver.confirm();

        // With row 1 gone, the third step moves up and is renumbered 2.
        assertEquals(Arrays.asList("1 1701.4 10.3 L 5.0", "2 2301.4 12.5 U 7.0"), rows(codeList));
    }

    @Test
    public void draggingTheFirstStepBelowTheThirdReordersTheSavedFile() throws Exception {
        CodeListActivity codeList = openFile(new int[]{1, 1, 1, 50}, new int[]{2, 2, 2, 60}, new int[]{3, 3, 3, 70});
        ListView list = codeList.findViewById(R.id.CycCode_List);

        // A long press on row 0, then a move down to row 2. The list moves the item one row for
        // each row the finger enters, so it ends last.
        AppDriver.drag(list, 0, 2);
        assertEquals(Arrays.asList("1 1698.7 11.4 LU 6.0", "2 2301.4 12.5 U 7.0", "3 1701.4 10.3 L 5.0"), rows(codeList));
        codeList.findViewById(R.id.code_list_save).performClick();

        byte[] saved = Files.readAllBytes(new File(AppDriver.saveDir(), "steps.bin").toPath());
        // Bytes 8 to 19 are the three 4-byte steps that follow the 8-byte header of count, three
        // zeros and four currents, now in the dragged order.
        assertArrayEquals(new byte[]{2, 2, 2, 60, 3, 3, 3, 70, 1, 1, 1, 50}, Arrays.copyOfRange(saved, 8, 20));
    }

    private static CodeListActivity openNewCodeList() throws Exception {
        Activity main = AppDriver.launch().get();
        main.findViewById(R.id.fab).performClick();
        return AppDriver.next(main, CodeListActivity.class);
    }

    private static CodeListActivity openFile(int[]... steps) throws Exception {
        // Every file opened this way is named steps.bin with current 100, and the test taps it as
        // row 0 of the launcher list.
        AppDriver.writeSequence("steps.bin", 100, steps);
        Activity main = AppDriver.launch().get();
        AppDriver.tapRow((ListView) main.findViewById(R.id.CycFile_List), 0);
        return AppDriver.next(main, CodeListActivity.class);
    }

    /** + on the code list. */
    private static CodeListAddActivity openEditor(CodeListActivity codeList) {
        codeList.findViewById(R.id.fab2).performClick();
        return AppDriver.next(codeList, CodeListAddActivity.class);
    }

    /** + on the code list, then 保存 in the step editor with the step as it opens. */
    private static void addStep(CodeListActivity codeList) {
        CodeListAddActivity editor = openEditor(codeList);
        editor.findViewById(R.id.code_list_btn_save).performClick();
        AppDriver.finishInto(codeList, editor);
    }

    /** Opens the field's list and picks the entry at position. */
    private static void pick(CodeListAddActivity editor, int field, int position) {
        editor.findViewById(field).performClick();
        AppDriver.idle();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_list);
        // performItemClick runs the list's item click listener for that position as a tap would;
        // no row view is passed.
        choices.performItemClick(null, position, 0);
        AppDriver.idle();
    }

    /** Taps 保存; the snackbar's text, then its 好的 so that it goes. */
    private static String save(CodeListActivity codeList) {
        codeList.findViewById(R.id.code_list_save).performClick();
        AppDriver.idle();
        String shown = text(codeList, android.support.design.R.id.snackbar_text);
        codeList.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // A second of idle lets the dismissed snackbar finish leaving, so the next save's text is
        // read from its own snackbar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shown;
    }

    private static List<String> rows(CodeListActivity codeList) {
        return AppDriver.rows((ListView) codeList.findViewById(R.id.CycCode_List));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
