/*
 * Opens a moment's detail screen, either from the school feed or straight from an intent. It
 * checks the header, the comment list, the photo preview launch, commenting, and the video and
 * missing-moment cases. The photo moment is found in the feed by its content text, and its comment
 * count is compared with the server's comments whose momentId is 2.
 */
package com.syvilix.flyelephant.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.syvilix.flyelephant.AppTest;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.main.camera.SimplePlayer;
import com.syvilix.flyelephant.scholl.SchoolFeedTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

/** A moment's detail, its photo preview and commenting there. */
public class MomentDetailTest extends AppTest {
    /**
     * Content text of the photo moment; it is used to find the feed row and to know when the
     * detail has loaded.
     */
    private static final String PHOTO_MOMENT = "周末带乐乐去公园看银杏。";

    @Test
    public void rowOpensTheDetailAndATappedPhotoThePreview() {
        MomentDetailActivity detail = openPhotoMoment();
        assertEquals("动态", text(detail, R.id.tv_title));
        assertEquals("陈静", text(detail, R.id.tv_name));
        // The list must hold exactly the server's comments for moment 2.
        assertEquals(commentsOnServer(), comments(detail).getAdapter().getItemCount());
        BGANinePhotoLayout grid = detail.findViewById(R.id.npl_item_moment_photos);
        assertEquals(View.GONE, detail.findViewById(R.id.cardVideo).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Taps the second photo in the grid's first row. The preview intent must carry the grid's
        // whole photo list and position 1.
        click(((ViewGroup) grid.getChildAt(0)).getChildAt(1));
        Intent preview = next(MyPhotoPreviewActivity.class).getIntent();
        assertEquals(grid.getData(), preview.getStringArrayListExtra("photos"));
        assertEquals(2, grid.getItemCount());
        assertEquals(1, preview.getIntExtra("currentPosition", -1));
    }

    @Test
    public void commentFromTheDetail() {
        MomentDetailActivity detail = openPhotoMoment();
        click(detail.findViewById(R.id.tv_commen));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.li_commen).getVisibility());
        EditText input = detail.findViewById(R.id.et_commen);
        // Sending with empty input is refused with a toast before any text is set.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForToast("评论不能为空");
        // nanoTime makes the text unique, so it can be found in the server's comments array.
        String comment = "detail comment " + System.nanoTime();
        input.setText(comment);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForToast("提交成功");
        RecyclerView list = comments(detail);
        // The new comment is expected at position 0 of the list.
        list.scrollToPosition(0);
        idleFor(50);
        assertEquals(comment, ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_content)).getText().toString());
        assertTrue(server.state().getAsJsonArray("comments").toString().contains(comment));
    }

    @Test
    public void videoMomentPlaysAndAMissingMomentShowsTheServerMessage() {
        saveLogin();
        // Moment 3 is a video: its card shows, its grid is gone, and the video tap passes a url
        // ending in the seeded file.
        MomentDetailActivity video = detail(3);
        waitFor(() -> text(video, R.id.tv_content).length() > 0);
        assertEquals(View.VISIBLE, video.findViewById(R.id.cardVideo).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.npl_item_moment_photos).getVisibility());
        click(video.findViewById(R.id.re_video));
        assertTrue(next(SimplePlayer.class).getIntent().getStringExtra("url").endsWith("seed_video1.mp4"));
        // Uses an id the server doesn't hold; the toast shown is the server's message.
        detail(999999);
        waitForToast("动态不存在");
    }

    /**
     * Goes through SchoolFeedTest's screen and row lookup, then waits for the detail to show the
     * content, which it fills after loading.
     */
    private static MomentDetailActivity openPhotoMoment() {
        RecyclerView feed = SchoolFeedTest.school().findViewById(R.id.recycler);
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        click(SchoolFeedTest.row(feed, PHOTO_MOMENT));
        MomentDetailActivity detail = next(MomentDetailActivity.class);
        waitFor(() -> PHOTO_MOMENT.equals(text(detail, R.id.tv_content)));
        return detail;
    }

    /**
     * Builds the detail activity directly with the mId extra, skipping the feed.
     */
    private static MomentDetailActivity detail(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentDetailActivity.class).putExtra("mId", id);
        return Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();
    }

    private static RecyclerView comments(MomentDetailActivity detail) {
        return detail.findViewById(R.id.recycler);
    }

    private static int commentsOnServer() {
        int n = 0;
        for (JsonElement c : server.state().getAsJsonArray("comments")) {
            if (c.getAsJsonObject().get("momentId").getAsInt() == 2) n++;
        }
        return n;
    }
}
