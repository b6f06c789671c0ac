/*
 * Exercises the attendance screen and the leave request form reached from it, each time starting
 * from a logged-in main screen. attendance() opens the attendance activity and keeps the main
 * activity in the main field, which the leave test later uses to switch to the messages tab.
 * leave() builds on attendance() by tapping the leave button. pick fills a form row's
 * date-and-time dialog with a day in December 2026 and minute 0, so the expected times in the
 * leave tests are tied to those dates. The leave tests read the toasts the form raises, in the
 * order its checks run.
 */
package com.syvilix.flyelephant.scholl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.syvilix.flyelephant.AppTest;
import com.syvilix.flyelephant.MyApplication;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.main.MainActivity;
import com.syvilix.flyelephant.message.MessageFragment;
import com.syvilix.flyelephant.moment.MyPhotoPreviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AttendanceLeaveTest extends AppTest {
    /**
     * Set by attendance(); it stays null in a test that has not called it.
     */
    private MainActivity main;

    @Test
    public void attendanceOfPickedDays() {
        AttendanceActivity a = attendance();
        click(a.findViewById(R.id.tv_date));
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) ((ViewGroup) d.findViewById(R.id.wheelview_container)).getChildAt(0)).updateDate(2026, 11, 16);
        click(d.findViewById(R.id.nest_confirm));
        assertEquals("2026-12-16", text(a, R.id.tv_date));
        // The day's record arrives later than the label changes, so the check waits on the sign-in
        // text instead of reading it at once.
        waitFor(() -> text(a, R.id.tv_starttime).equals("签到时间: 08:20:02"));
        assertEquals("未签退", text(a, R.id.tv_endtime));
        assertEquals("今日体温 36.7°C", text(a, R.id.tv_temp));
        // iv_last steps back one day; the 15th then shows both a sign-in and a sign-out time and a
        // different temperature.
        click(a.findViewById(R.id.iv_last));
        assertEquals("2026-12-15", text(a, R.id.tv_date));
        waitFor(() -> text(a, R.id.tv_endtime).equals("签退时间: 17:05:10"));
        assertEquals("今日体温 36.5°C", text(a, R.id.tv_temp));
        // Storage permissions are granted before tapping the sign-out photo, which opens the photo
        // preview.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(a.findViewById(R.id.iv_end));
        MyPhotoPreviewActivity p = next(MyPhotoPreviewActivity.class);
        // The preview receives the photos as a string list extra; only the file name at the end of
        // the first path is checked.
        assertTrue(p.getIntent().getStringArrayListExtra("photos").get(0).endsWith("/seed_photo2.png"));
        // Opened from attendance, the preview shows its save button, while the growth-album
        // preview in the other test class hides it.
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_save).getVisibility());
        // One more step back reaches a day with neither sign-in nor sign-out; iv_nest then moves
        // forward to the 15th again.
        click(a.findViewById(R.id.iv_last));
        waitFor(() -> text(a, R.id.tv_starttime).equals("未签到"));
        assertEquals("未签退", text(a, R.id.tv_endtime));
        click(a.findViewById(R.id.iv_nest));
        assertEquals("2026-12-15", text(a, R.id.tv_date));
        waitFor(() -> text(a, R.id.tv_starttime).equals("签到时间: 08:12:30"));
    }

    @Test
    public void forwardArrowStopsAtToday() {
        AttendanceActivity a = attendance();
        // Today is formatted like the label, yyyy-MM-dd with Locale.ROOT, so plain string equality
        // works and the earlier-day check can rely on this format sorting like the dates.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        assertEquals(today, text(a, R.id.tv_date));
        // Moving forward from today leaves the date unchanged; later, after one step back, two
        // forward steps still end on today and not tomorrow.
        click(a.findViewById(R.id.iv_nest));
        assertEquals(today, text(a, R.id.tv_date));
        click(a.findViewById(R.id.iv_last));
        assertTrue(text(a, R.id.tv_date).compareTo(today) < 0);
        click(a.findViewById(R.id.iv_nest));
        click(a.findViewById(R.id.iv_nest));
        assertEquals(today, text(a, R.id.tv_date));
    }

    @Test
    public void leaveRequestReachesMessagesTab() {
        PublishLeaveActivity l = leave();
        click(l.findViewById(R.id.li_teacher));
        // Confirming the teacher dialog without scrolling takes its first entry.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nest_confirm));
        assertEquals("王老师", text(l, R.id.tv_teacher));
        // nanoTime makes the note unique, so the messages tab is matched against this request and
        // not an earlier one.
        String note = "leave" + System.nanoTime();
        ((EditText) l.findViewById(R.id.et_content)).setText(note);
        pick(l, R.id.li_starttime, 21, 8);
        pick(l, R.id.li_endtime, 22, 17);
        click(l.findViewById(R.id.btn_submit));
        waitForToast("发布成功");
        assertTrue(l.isFinishing());

        // Child 3 of the tab strip is the messages tab; main is the activity saved by
        // attendance().
        click(((ViewGroup) ((ViewGroup) main.findViewById(R.id.commonTabLayout)).getChildAt(0)).getChildAt(3));
        MessageFragment tab = (MessageFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageFragment).findFirst().get();
        // The wait ends only when the first notice carries this note, so the new request must
        // appear at the top of the list.
        waitFor(() -> !tab.getNotices().isEmpty() && note.equals(tab.getNotices().get(0).getNote()));
        idleFor(100);
        View row = ((RecyclerView) tab.getView().findViewById(R.id.recycler)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("请假类型:事假", text(row, R.id.tv_title));
        // pick set minute 0, so the times read 08:00 and 17:00.
        assertEquals("开始时间:  2026-12-21 08:00", text(row, R.id.tv_startime));
        assertEquals("结束时间:  2026-12-22 17:00", text(row, R.id.tv_endtime));
        assertEquals(note, text(row, R.id.tv_note));
    }

    @Test
    public void leaveChecksInOrderAndRefusesStartAfterEnd() {
        PublishLeaveActivity l = leave();
        // The form's checks in the order it reports them; each pass fills in one more field, so
        // the next submit fails on the next check.
        String[] checks = {"请选择审批人", "请输入备注", "请选择开始时间", "请选择结束时间"};
        for (int i = 0; i < checks.length; i++) {
            // Pass 0 submits an empty form; from pass 1 on, the field named by the previous check
            // is filled before submitting.
            if (i == 1) {
                click(l.findViewById(R.id.li_teacher));
                click(ShadowDialog.getLatestDialog().findViewById(R.id.nest_confirm));
            } else if (i == 2) {
                ((EditText) l.findViewById(R.id.et_content)).setText("note");
            } else if (i == 3) {
                pick(l, R.id.li_starttime, 21, 8);
            }
            click(l.findViewById(R.id.btn_submit));
            waitForToast(checks[i]);
        }
        // An end on the 20th, before the start on the 21st, is refused with a toast, and the end
        // label keeps its unset text.
        pick(l, R.id.li_endtime, 20, 17);
        waitForToast("开始时间不能晚于结束时间");
        assertEquals("请选择", text(l, R.id.tv_end));
        pick(l, R.id.li_endtime, 22, 17);
        // Clearing the toast record makes the next wait need a fresh refusal instead of matching
        // the one already shown.
        ShadowToast.reset();
        // A start on the 23rd, after the end on the 22nd, is refused too, and the start keeps its
        // earlier value.
        pick(l, R.id.li_starttime, 23, 8);
        waitForToast("开始时间不能晚于结束时间");
        assertEquals("2026-12-21 08:00", text(l, R.id.tv_start));
    }

    private AttendanceActivity attendance() {
        main = startLoggedIn();
        // The user info must be loaded before the attendance row is tapped.
        waitFor(() -> MyApplication.getUserInfoEntity() != null);
        click(main.findViewById(R.id.li_attendance));
        return next(AttendanceActivity.class);
    }

    private PublishLeaveActivity leave() {
        click(attendance().findViewById(R.id.btn_leave));
        return next(PublishLeaveActivity.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * day and hour go into a fixed year and month, December 2026 (month index 11), with minute 0.
     */
    private static void pick(Activity a, int row, int day, int hour) {
        click(a.findViewById(row));
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(2026, 11, day);
        TimePicker t = d.findViewById(R.id.time_picker);
        t.setHour(hour);
        t.setMinute(0);
        click(d.findViewById(R.id.btn_confirm));
    }
}
