/*
 * Covers three screens opened from the logged-in main screen: the growth album, homework with its
 * detail form and photo picker, and the live camera list with its player. open taps a main-screen
 * view and returns the activity it starts. row idles briefly, then returns a RecyclerView row by
 * adapter position. Storage permissions are granted before every test for photo preview and
 * picking. Tests that add server data make the change inside synchronized (server) and undo it in
 * a finally block, and one test also holds that lock around a refresh and a round of taps on the
 * rows.
 */
package com.syvilix.flyelephant.scholl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.syvilix.flyelephant.news.NewsTest.pull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.ezvizuikit.open.EZUIPlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvilix.flyelephant.AppTest;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.moment.MyPhotoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

public class GrowthHomeworkLiveTest extends AppTest {
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void growthAlbumFoldsYearsAndPreviewsPhotos() {
        // li_messgae is the main-screen entry that opens the growth album.
        GrowthAlbumActivity g = open(R.id.li_messgae, GrowthAlbumActivity.class);
        // Two growth entries are expected, one per year; the first row is the newer year and
        // starts expanded.
        waitFor(() -> g.getGrowths().size() == 2);
        View year = row(g, 0);
        assertEquals("2026", text(year, R.id.tv_title));
        ViewGroup days = year.findViewById(R.id.li_con);
        assertEquals(View.VISIBLE, days.getVisibility());
        // Scans the year's day views for the one labelled "20" instead of relying on their order.
        View day = null;
        for (int i = 0; i < days.getChildCount(); i++) {
            if (text(days.getChildAt(i), R.id.tv_day).equals("20")) day = days.getChildAt(i);
        }
        assertEquals("2026-11", text(day, R.id.tv_year));
        // Tapping the year title collapses its days; the second year starts collapsed, and tapping
        // the first year again expands it.
        click(year.findViewById(R.id.li_title));
        assertEquals(View.GONE, row(g, 0).findViewById(R.id.li_con).getVisibility());
        assertEquals("2025", text(row(g, 1), R.id.tv_title));
        assertEquals(View.GONE, row(g, 1).findViewById(R.id.li_con).getVisibility());
        click(row(g, 0).findViewById(R.id.li_title));
        assertEquals(View.VISIBLE, row(g, 0).findViewById(R.id.li_con).getVisibility());

        // The nine-grid's first child holds the thumbnails, so child 1 is the second photo, and
        // the preview then shows index 2/2.
        click(((ViewGroup) ((ViewGroup) day.findViewById(R.id.ninegridpre)).getChildAt(0)).getChildAt(1));
        MyPhotoPreviewActivity p = next(MyPhotoPreviewActivity.class);
        assertEquals("2/2", text(p.getWindow().getDecorView(), R.id.tv_index));
        // Opened from the album, the preview hides its save button.
        assertEquals(View.GONE, p.findViewById(R.id.tv_save).getVisibility());
    }

    @Test
    public void homeworkSubmittedWithPhoto() throws Exception {
        // A three-byte file with a unique name goes into the public Pictures folder so the photo
        // picker can list it and the test can find it by name.
        File pics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pics.mkdirs();
        String name = "hw" + System.nanoTime() + ".png";
        Files.write(new File(pics, name).toPath(), new byte[]{1, 2, 3});
        HomeWorkActivity list = open(R.id.li_homework, HomeWorkActivity.class);
        waitFor(() -> list.getHomeWorks().size() == 2);
        // The first row is homework id 2, not yet submitted; the second is already submitted, and
        // its photo opens a preview without save.
        assertEquals(2, list.getHomeWorks().get(0).getId());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_notcomit).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_comited).getVisibility());
        click(((ViewGroup) ((ViewGroup) row(list, 1).findViewById(R.id.moment_add_ninephoto)).getChildAt(0)).getChildAt(0));
        assertEquals(View.GONE, next(MyPhotoPreviewActivity.class).findViewById(R.id.tv_save).getVisibility());
        click(row(list, 0));

        HomeWorkDetailActivity d = next(HomeWorkDetailActivity.class);
        waitFor(() -> text(d, R.id.tv_content).equals(list.getHomeWorks().get(0).getWorkContent()));
        ((EditText) d.findViewById(R.id.et_note)).setText("done " + name);
        ArrayList<View> plus = new ArrayList<>();
        // The add-photo slot is found by its "+" text; its parent is the view that takes the
        // click.
        d.findViewById(R.id.snpl_add_photos).findViewsWithText(plus, "+", View.FIND_VIEWS_WITH_TEXT);
        click((View) plus.get(0).getParent());
        BGAPhotoPickerActivity picker = next(BGAPhotoPickerActivity.class);
        // In the picker's content root, the file list is child 1 and the confirm control child 0;
        // the new file is checked by matching its name.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView files = (ListView) root.getChildAt(1);
        for (int i = 0; i < files.getCount(); i++) {
            if (name.equals(files.getItemAtPosition(i))) files.setItemChecked(i, true);
        }
        click(root.getChildAt(0));
        // Robolectric does not route the picker's result back by itself, so the detail activity is
        // handed the picker's result intent directly.
        shadowOf(d).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        click(d.findViewById(R.id.btn_submit));
        waitForToast("提交成功");
        assertTrue(d.isFinishing());

        View pull = list.findViewById(R.id.refreshLayout);
        // A down, a move 590 pixels lower and an up drag the refresh layout far enough to reload
        // the list.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 600, 0));
        // The wait ends once the first homework's student status is no longer -1, as the submit
        // should have changed it.
        waitFor(() -> list.getHomeWorks().size() == 2 && list.getHomeWorks().get(0).getStudentStatus() != -1);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_comited).getVisibility());
        click(row(list, 0));
        HomeWorkDetailActivity again = next(HomeWorkDetailActivity.class);
        waitFor(() -> again.getPhotos().size() == 1);
        assertEquals("done " + name, text(again, R.id.et_note));
        // The saved photo URL points at the test server, and reading it back must return the same
        // three bytes written at the start.
        assertTrue(again.getPhotos().get(0).startsWith(server.url()));
        try (InputStream in = new URL(again.getPhotos().get(0)).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }

    @Test
    public void liveCameraPlaysWithFreshToken() {
        LiveVideoActivity live = open(R.id.li_livevideo, LiveVideoActivity.class);
        waitFor(() -> live.getLives().size() == 2);
        View cam = row(live, 1);
        assertEquals("大班一班教室", text(cam, R.id.tv_location));
        click(cam);
        PlayVideoActivity play = next(PlayVideoActivity.class);
        // The player's first child must be as tall as the screen, within one pixel.
        assertEquals(play.getResources().getDisplayMetrics().heightPixels,
                ((EZUIPlayer) play.findViewById(R.id.player_ui)).getChildAt(0).getLayoutParams().height, 1);
        assertEquals("ezopen://open.ys7.com/C90000001/1.live", play.getUrl());
        // Only the token's prefix is fixed; the rest changes on each open.
        assertTrue(play.getToken().startsWith("at."));
        waitFor(() -> play.findViewById(R.id.re_loading).getVisibility() == View.GONE);
        assertEquals(EZUIPlayer.STATUS_PLAY, ((EZUIPlayer) play.findViewById(R.id.player_ui)).getStatus());

        // Tapping the camera again opens a second player, which must get a different token.
        click(cam);
        PlayVideoActivity second = next(PlayVideoActivity.class);
        assertNotEquals(play.getToken(), second.getToken());
        // A fresh controller on the same intent drives the lifecycle directly: pause, stop, then
        // restart and resume must set the player's status to pause, stop and play in turn.
        ActivityController<PlayVideoActivity> again = Robolectric.buildActivity(PlayVideoActivity.class, second.getIntent()).setup();
        idleFor(100);
        EZUIPlayer player = again.get().findViewById(R.id.player_ui);
        again.pause();
        assertEquals(EZUIPlayer.STATUS_PAUSE, player.getStatus());
        again.stop();
        assertEquals(EZUIPlayer.STATUS_STOP, player.getStatus());
        again.restart().resume();
        idleFor(100);
        assertEquals(EZUIPlayer.STATUS_PLAY, player.getStatus());
    }

    /** Rows still shown while a refresh waits can be tapped; a failed page is asked for again. */
    @Test
    public void liveListRefreshAndAFailedPage() {
        LiveVideoActivity live = open(R.id.li_livevideo, LiveVideoActivity.class);
        waitFor(() -> live.getLives().size() == 2);
        RecyclerView rows = live.findViewById(R.id.recycler);
        // The refresh and the taps on the rows still on screen happen while this test holds the
        // server's lock.
        synchronized (server) {
            pull(rows, true);
            idleFor(100);
            for (int i = 0; i < rows.getChildCount(); i++) click(rows.getChildAt(i));
        }
        // After the lock is released, the list settles again at two cameras.
        waitFor(() -> live.getLives().size() == 2);
        // The first load-more pull runs inside failing("live", ...); only the second pull is
        // expected to reach the end and show the footer.
        failing("live", () -> pull(rows, false));
        pull(rows, false);
        waitFor(() -> live.findViewById(R.id.footer).getVisibility() == View.VISIBLE);
    }

    /** A homework without text or pictures binds as such; a failed page is asked for again. */
    @Test
    public void homeworkWithoutTextOrPicturesAndAFailedPage() {
        // A homework with empty content and no pictures field, added to the server's list for this
        // test only.
        JsonObject bare = JsonParser.parseString("{id:3,classId:1,teacherId:11,workContent:'',online:0,createDate:'2026-12-16 16:00:00'}").getAsJsonObject();
        JsonArray all = server.state().getAsJsonArray("homework");
        synchronized (server) {
            all.add(bare);
        }
        try {
            HomeWorkActivity list = open(R.id.li_homework, HomeWorkActivity.class);
            waitFor(() -> list.getHomeWorks().size() == 3);
            int blank = 0;
            while (list.getHomeWorks().get(blank).getId() != 3) blank++;
            RecyclerView rows = list.findViewById(R.id.recycler);
            // Another row's holder is rebound to the bare homework, so binding must clear the text
            // left from the earlier item.
            RecyclerView.ViewHolder reused = rows.findContainingViewHolder(row(list, blank == 0 ? 1 : 0));
            ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(reused, blank);
            assertEquals("", text(reused.itemView, R.id.tv_item_moment_content));
            // As in the live test, the first load-more pull runs inside failing and the next must
            // reach the footer.
            failing("homework", () -> pull(rows, false));
            pull(rows, false);
            waitFor(() -> list.findViewById(R.id.footer).getVisibility() == View.VISIBLE);
        } finally {
            synchronized (server) {
                all.remove(bare);
            }
        }
    }

    private static <T extends Activity> T open(int id, Class<T> type) {
        click(startLoggedIn().findViewById(id));
        return next(type);
    }

    private static View row(Activity a, int position) {
        // Idling lets pending layout run, so the holder at that position exists.
        idleFor(100);
        return ((RecyclerView) a.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
