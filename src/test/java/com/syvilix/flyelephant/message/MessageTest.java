/*
 * Exercises the message tab inside the main screen, the standalone reminder list and two school
 * screens with Robolectric, against the server object held by AppTest. Records are seeded straight
 * into the server's applies array under its lock before a screen loads. Each record carries this
 * instance's tag in its note, so the assertions match only rows made here. Rows are read by
 * scrolling a RecyclerView to an adapter position and reading text views by id, so every check
 * follows the order in which the screen shows the server's data.
 */
package com.syvilix.flyelephant.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.syvilix.flyelephant.news.NewsTest.pull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.syvilix.flyelephant.AppTest;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.main.MainActivity;
import com.syvilix.flyelephant.scholl.ContactListActivity;
import com.syvilix.flyelephant.scholl.HomeWorkDetailActivity;
import com.syvilix.flyelephant.scholl.HomeWorkSubmitActivity;
import com.syvilix.flyelephant.scholl.NoticeListActivity;
import com.syvilix.flyelephant.scholl.PublishNoticeActivity;
import com.syvilix.flyelephant.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessageTest extends AppTest {
    /**
     * Unique per test instance through nanoTime. apply puts it in every note as note+tag+status,
     * and the tests append it to the refusal and reminder texts they set.
     */
    private final String tag = "T" + System.nanoTime();

    @Test
    public void tab3ListsLeavesAndRemindersPaged() {
        // Eleven records in all. The checks below expect the last seeded one at row 0, so row 0 is
        // the type 1 status 3 record with a refusal, row 1 the type 2 status 2 record, and row 2
        // the type 1 status 1 record with no refusal. Type 1 rows are read through leave fields,
        // type 2 rows through state, send time and receiver.
        for (int i = 0; i < 8; i++) apply(2, 0, 0, "");
        apply(1, 1, 2, "");
        apply(2, 2, 0, "");
        apply(1, 3, 1, "拒绝" + tag);
        MessageFragment tab = openTab3(startLoggedIn());
        // The first page holds ten rows, one fewer than were seeded here.
        waitFor(() -> tab.getNotices().size() == 10);
        View row = row(tab.getView(), 0);
        assertEquals("未通过", text(row, R.id.tv_result));
        assertEquals("拒绝" + tag, text(row, R.id.tv_teachernote));
        assertEquals("请假类型:事假", text(row, R.id.tv_title));
        assertEquals("开始时间:  2026-12-10 08:00", text(row, R.id.tv_startime));
        assertEquals("结束时间:  2026-12-10 17:00", text(row, R.id.tv_endtime));
        // The note suffix is the record's status, so the status 3 record's note ends in 3.
        assertEquals("note" + tag + 3, text(row, R.id.tv_note));
        row = row(tab.getView(), 1);
        assertEquals("note" + tag + 2, text(row, R.id.tv_title));
        assertEquals("已查收", text(row, R.id.tv_state));
        assertEquals("发送时间:  2026-12-09 12:00", text(row, R.id.tv_createdate));
        assertEquals("接收人:  李老师", text(row, R.id.tv_name));
        row = row(tab.getView(), 2);
        assertEquals("暂未处理", text(row, R.id.tv_result));
        assertEquals("请假类型:病假", text(row, R.id.tv_title));
        // Row 2 was seeded with an empty refuse string, so its teacher-note block is expected
        // hidden, unlike row 0's.
        assertEquals(View.GONE, row.findViewById(R.id.li_teachernote).getVisibility());

        // The total is read after the first page, so the size expected after the second page is
        // min(total, 20): 25 on the server gives 20, and 13 gives 13.
        int total = tab.getTotalSize();
        RecyclerView list = tab.getView().findViewById(R.id.recycler);
        // The scroll runs inside failing for the applies key; only the pull after it is expected
        // to grow the list.
        failing("applies", () -> list.scrollBy(0, 1000000));
        pull(list, false);
        waitFor(() -> tab.getNotices().size() == Math.min(total, 20));
    }

    @Test
    public void publishReminderToTeacher() {
        MessageFragment tab = openTab3(startLoggedIn());
        waitFor(() -> tab.getNotices().size() > 0);
        click(tab.getView().findViewById(R.id.tv_right));
        PublishNoticeActivity send = next(PublishNoticeActivity.class);
        // The receiver is checked before the content, so the receiver toast appears even though
        // the content is empty too.
        click(send.findViewById(R.id.btn_submit));
        waitForToast("请选择接收人");
        click(send.findViewById(R.id.li_select));
        // The receiver choice is the content ListView of the latest popup window; clicking
        // position 1 picks the second name.
        ListView names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        names.performItemClick(null, 1, 1);
        assertEquals("李老师", text(send, R.id.tv_select));
        click(send.findViewById(R.id.btn_submit));
        waitForToast("请输入提醒内容");
        ((EditText) send.findViewById(R.id.et_content)).setText("接孩子" + tag);
        // The counter shows the typed length over 100. The prefix is three characters, so a
        // 7-character tag gives 10/100.
        assertEquals((3 + tag.length()) + "/100", text(send, R.id.tv_length));
        click(send.findViewById(R.id.btn_submit));
        waitForToast("发布成功");
        assertTrue(send.isFinishing());

        // The new reminder only appears after the tab reloads, so the wait is on the first
        // notice's note rather than on the count.
        pullDown(tab.getView().findViewById(R.id.refreshLayout));
        waitFor(() -> tab.getNotices().size() > 0 && ("接孩子" + tag).equals(tab.getNotices().get(0).getNote()));
        View row = row(tab.getView(), 0);
        assertEquals("接孩子" + tag, text(row, R.id.tv_title));
        assertEquals("未查收", text(row, R.id.tv_state));
        assertEquals("接收人:  李老师", text(row, R.id.tv_name));
    }

    @Test
    public void screensNothingStarts() {
        // Logs in without starting the main screen, because these screens are built on their own.
        saveLogin();
        // Ten status 2 reminders, whose notes all end in 2, so row 0's title is note+tag+2
        // whichever of them comes first.
        for (int i = 0; i < 10; i++) apply(2, 2, 0, "");
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        assertEquals("消息提醒", text(list, R.id.tv_title));
        waitFor(() -> list.getNotices().size() == 10);
        assertEquals("note" + tag + 2, text(row(list.findViewById(android.R.id.content), 0), R.id.tv_title));
        RecyclerView rows = list.findViewById(R.id.recycler);
        int total = list.getTotalSize();
        // The first pull runs inside failing for applies; only the second is expected to load the
        // next page.
        failing("applies", () -> pull(rows, false));
        pull(rows, false);
        waitFor(() -> list.getNotices().size() == Math.min(total, 20));

        HomeWorkSubmitActivity submit = Robolectric.buildActivity(HomeWorkSubmitActivity.class).setup().get();
        click(submit.findViewById(R.id.card_bigtype));
        assertEquals(HomeWorkDetailActivity.class.getName(), started(submit));

        // An unknown token makes the contact list's load end in the other-device login toast. The
        // screen's buttons are still expected to work afterwards.
        UserUtils.setUserToken("expired" + tag);
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        assertEquals("家长通讯录", text(contacts, R.id.tv_title));
        waitForToast("您的账号已在其它设备登录，请重新登录");
        click(contacts.findViewById(R.id.tv_right));
        assertEquals(PublishNoticeActivity.class.getName(), started(contacts));
        click(contacts.findViewById(R.id.iv_back));
        assertTrue(contacts.isFinishing());
    }

    /**
     * Appends one record under the server's lock, the same lock taken elsewhere before its state
     * is touched. The id is the array size plus 1000, so ids stay distinct while records are only
     * appended. The note is note, the tag, then the status, so status 3 gives a note ending in 3.
     * The start, end and create times are the same for every record.
     */
    private void apply(int type, int status, int askOffType, String refuse) {
        synchronized (server) {
            JsonArray all = server.state().getAsJsonArray("applies");
            all.add(JsonParser.parseString("{id:" + (all.size() + 1000) + ",parentId:201,sendId:12,type:" + type
                    + ",status:" + status + ",askOffType:" + askOffType + ",refuse:'" + refuse + "',note:'note" + tag + status
                    + "',askOffStartTime:'2026-12-10 08:00',askOffEndTime:'2026-12-10 17:00',createDate:'2026-12-09 12:00'}"));
        }
    }

    private static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Clicks the fourth tab, index 3 of the tab layout's first child, then returns the
     * MessageFragment from the attached fragments. If none is attached, the test fails with an
     * AssertionError.
     */
    private static MessageFragment openTab3(MainActivity main) {
        click(((ViewGroup) ((ViewGroup) main.findViewById(R.id.commonTabLayout)).getChildAt(0)).getChildAt(3));
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) return (MessageFragment) f;
        }
        throw new AssertionError();
    }

    /**
     * Scrolls first and idles 100 ms so the holder at that position is bound; a position that
     * isn't laid out gives a null holder.
     */
    private static View row(View root, int position) {
        RecyclerView recycler = root.findViewById(R.id.recycler);
        recycler.scrollToPosition(position);
        idleFor(100);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down at (10, 10) and an up at (10, 600) 100 ms later to the refresh layout itself,
     * with no move events between them.
     */
    private static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
    }
}
