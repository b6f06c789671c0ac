/*
 * Opens the album tab of the logged-in main screen and checks its photo grids, paging, the
 * full-screen photo preview with saving to storage, video playback and the storage permission
 * path. Grids are nested ViewGroups, with one child per row and one cell per column, read through
 * cell and cells. The first test seeds an extra moment into the server's album array and removes
 * it in a finally block, so the other tests see the first page of 10 items unchanged.
 */
package com.syvilix.flyelephant.moment;

import static com.syvilix.flyelephant.news.NewsTest.pull;
import static com.syvilix.flyelephant.news.NewsTest.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.syvilix.flyelephant.AppTest;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.main.MainActivity;
import com.syvilix.flyelephant.main.camera.SimplePlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** The class album tab, a photo full screen with save, and a posted video. */
public class AlbumTest extends AppTest {

    /**
     * Starts a logged-in main screen, takes tab 1's AlbumFragment and waits for its first page of
     * 10 items.
     */
    private static RecyclerView album() {
        RecyclerView list = tab(startLoggedIn(), 1, AlbumFragment.class).requireView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        return list;
    }

    /**
     * Scrolls and idles first so the holder at that position is bound before the view is looked
     * up.
     */
    private static View row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static View cell(View grid, int row, int column) {
        return ((ViewGroup) ((ViewGroup) grid).getChildAt(row)).getChildAt(column);
    }

    /**
     * Counts cells across all grid rows, so three rows of three give 9.
     */
    private static int cells(View grid) {
        int n = 0;
        for (int i = 0; i < ((ViewGroup) grid).getChildCount(); i++) n += ((ViewGroup) ((ViewGroup) grid).getChildAt(i)).getChildCount();
        return n;
    }

    @Test
    public void albumTabListsPagesAndExpands() {
        // Builds a moment with 11 copies of one seeded photo. The grid first shows 9 cells;
        // clicking the ninth, at row 2 column 2, expands it to all 11.
        JsonObject many = JsonParser.parseString("{id:1000,classId:1,type:0,createDate:'2026-12-01 08:00:00',imgs:[]}").getAsJsonObject();
        for (int i = 0; i < 11; i++) many.getAsJsonArray("imgs").add(server.url() + "/fly-elephant-img/seed_photo1.png");
        JsonArray album = server.state().getAsJsonArray("album");
        synchronized (server) { album.add(many); }
        try {
            RecyclerView list = album();
            // Row 0 is expected to be the seeded moment, whose content view shows its createDate.
            assertEquals("2026-12-01 08:00:00", ((TextView) row(list, 0, R.id.tv_item_moment_content)).getText().toString());
            View grid = row(list, 0, R.id.moment_add_ninephoto);
            assertEquals(9, cells(grid));
            click(cell(grid, 2, 2));
            assertEquals(11, cells(grid));
            // Row 1 is a video moment, so its video card shows and its grid is gone; row 2 holds
            // three photos.
            assertEquals(View.VISIBLE, row(list, 1, R.id.iv_cardvideo).getVisibility());
            assertEquals(View.GONE, row(list, 1, R.id.moment_add_ninephoto).getVisibility());
            assertEquals(3, cells(row(list, 2, R.id.moment_add_ninephoto)));

            // After the pull run inside failing for album, the next pull is expected to bring 13
            // items. The pull after that should show the footer, and a refresh pull should hide it
            // and drop back to the first page of 10.
            failing("album", () -> pull(list, false));
            pull(list, false);
            waitFor(() -> list.getAdapter().getItemCount() == 13);
            pull(list, false);
            View footer = ((View) list.getParent()).findViewById(R.id.footer);
            waitFor(() -> footer.getVisibility() == View.VISIBLE);
            pull(list, true);
            assertEquals(View.GONE, footer.getVisibility());
            waitFor(() -> list.getAdapter().getItemCount() == 10);
        } finally {
            // Removed under the lock even when an assertion fails, so later tests load the
            // unseeded album.
            synchronized (server) { album.remove(many); }
        }
    }

    @Test
    public void albumPhotoOpensFullScreenAndSaves() throws Exception {
        RecyclerView list = album();
        // Granted before the tap so the photo opens directly, without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Taps the second cell of row 1's first grid row, so the preview starts at 2/3.
        click(cell(row(list, 1, R.id.moment_add_ninephoto), 0, 1));
        MyPhotoPreviewActivity preview = next(MyPhotoPreviewActivity.class);
        assertEquals("2/3", text(preview, R.id.tv_index));
        ((ViewPager) preview.findViewById(R.id.vp_photo)).setCurrentItem(2);
        assertEquals("3/3", text(preview, R.id.tv_index));
        click(preview.findViewById(R.id.tv_save));
        // The save goes to an Images folder under external storage with the source file's name,
        // and the toast names that path.
        File saved = new File(Environment.getExternalStorageDirectory(), "Images/seed_photo2.png");
        waitForToast("图片已保存到 " + saved.getAbsolutePath());
        // The saved file must hold the same bytes as the object the server stores under that name.
        assertArrayEquals(server.object("fly-elephant-img", "seed_photo2.png"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void videoCardPlaysInSimplePlayer() {
        RecyclerView list = album();
        // Row 0's thumbnail is expected to open SimplePlayer with the thumb extra and the matching
        // video url.
        click(row(list, 0, R.id.iv_thumbnail));
        SimplePlayer player = next(SimplePlayer.class);
        assertEquals(server.url() + "/fly-elephant-img/seed_photo3.png", player.getIntent().getStringExtra("thumb"));
        StandardGSYVideoPlayer video = player.findViewById(R.id.video_player);
        assertEquals(server.url() + "/fly-elephant-img/seed_video3.mp4", video.getUrl());
        click(player.findViewById(R.id.re_cover));
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, video.getCurrentState());
    }

    @Test
    public void deniedStorageOpensNothingAndALaterGrantOpens() {
        RecyclerView list = album();
        MainActivity main = (MainActivity) list.getContext();
        View photo = cell(row(list, 1, R.id.moment_add_ninephoto), 0, 0);
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Runs the same tap twice, first denied and then granted. Each tap requests only write
        // access. Draining the next started activity first means the null check after a denial
        // sees only starts caused by the result. For the granted pass, both storage permissions
        // are granted before the result is delivered, so the activity's own check passes and the
        // preview opens at 1/3 for cell (0, 0).
        for (int result : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            click(photo);
            shadowOf(main.getApplication()).getNextStartedActivity();
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertArrayEquals(write, asked.requestedPermissions);
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(main.getApplication()).grantPermissions(write[0], Manifest.permission.READ_EXTERNAL_STORAGE);
            main.onRequestPermissionsResult(asked.requestCode, write, new int[] {result});
            idleFor(100);
            if (result == PackageManager.PERMISSION_DENIED) assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
        }
        assertEquals("1/3", text(next(MyPhotoPreviewActivity.class), R.id.tv_index));
    }
}
