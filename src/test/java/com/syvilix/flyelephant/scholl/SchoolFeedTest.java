/*
 * Checks the school tab: the child and school card, the image banner with its dot indicator, and
 * the moments feed with paging, the own-moments switch, comments and sharing. school starts the
 * app logged in and returns the school fragment's view. row scrolls the feed to the item whose
 * content text matches, and at scrolls to a position and returns the laid-out view. Tests that
 * change the server's banners or moments do so inside synchronized (server) and restore the arrays
 * in a finally block, so the next test sees the same data.
 */
package com.syvilix.flyelephant.scholl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvilix.flyelephant.AppTest;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.moment.MomentDetailActivity;
import com.syvilix.flyelephant.weight.BannerIndicator;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The school tab's home card, banner and moments feed. */
public class SchoolFeedTest extends AppTest {
    /**
     * Content text of a moment with photos; row() uses it to find that moment.
     */
    private static final String PHOTO_MOMENT = "周末带乐乐去公园看银杏。";

    @Test
    public void homeCardAndBannerFollowTheServer() {
        View tab = school();
        assertEquals("乐乐", text(tab, R.id.tv_stuname));
        assertEquals("阳光实验幼儿园", text(tab, R.id.tv_schoolname));
        assertEquals("大班一班", text(tab, R.id.tv_classname));
        assertEquals("2023年09月01日入园", text(tab, R.id.tv_createdate));
        ViewPager pager = ((Banner) tab.findViewById(R.id.banner)).getViewPager();
        BannerIndicator dots = tab.findViewById(R.id.indicator);
        waitFor(() -> pager.getAdapter() != null);
        // The banner has one page per banner in the server state, and the indicator has one dot
        // per page.
        assertEquals(server.state().getAsJsonArray("banners").size(), pager.getAdapter().getCount());
        assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
        // After three seconds of idle time the banner has moved on to page 1, and the dot at index
        // 1 is painted opaque white.
        idleFor(3000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xFFFFFFFF, ((GradientDrawable) dots.getChildAt(1).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void noBannersHideTheBannerAndNoMomentsShowTheEmptyView() {
        JsonArray banners = server.state().getAsJsonArray("banners"), moments = server.state().getAsJsonArray("moments");
        // Deep copies are kept because the live arrays are emptied in place; the finally block
        // adds the copies back.
        JsonArray savedBanners = banners.deepCopy(), savedMoments = moments.deepCopy();
        // The arrays are emptied element by element, not replaced, so the server keeps the same
        // array objects.
        synchronized (server) {
            while (banners.size() > 0) banners.remove(0);
            while (moments.size() > 0) moments.remove(0);
        }
        try {
            View tab = school();
            waitFor(() -> tab.findViewById(R.id.re_nodata).getVisibility() == View.VISIBLE);
            waitFor(() -> tab.findViewById(R.id.re_banner).getVisibility() == View.GONE);
        } finally {
            synchronized (server) {
                banners.addAll(savedBanners);
                moments.addAll(savedMoments);
            }
        }
    }

    @Test
    public void feedShowsRowsPagesAndSwitchesToOwnMoments() {
        JsonArray moments = server.state().getAsJsonArray("moments");
        JsonArray added = new JsonArray();
        synchronized (server) {
            for (int i = 0; i < 11; i++) {
                // Eleven copies of the first moment with new ids and parentId 201; the first has
                // empty content and a fixed date so its row can be found later.
                JsonObject m = moments.get(0).getAsJsonObject().deepCopy();
                m.addProperty("id", 9000 + i);
                m.addProperty("parentId", 201);
                m.addProperty("content", i == 0 ? "" : "paging " + i);
                if (i == 0) m.addProperty("createDate", "2026-12-10 18:20:01");
                added.add(m);
            }
            moments.addAll(added);
        }
        try {
            View tab = school();
            RecyclerView list = tab.findViewById(R.id.recycler);
            // The first page holds 10 rows; scrolling to the bottom asks for the next page.
            waitFor(() -> list.getAdapter().getItemCount() == 10);
            // The first load-more runs inside failing; scrolling up and back down asks again and
            // must load every moment.
            failing("moments", () -> list.scrollBy(0, 100000));
            list.scrollBy(0, -100000);
            list.scrollBy(0, 100000);
            waitFor(() -> list.getAdapter().getItemCount() == moments.size());

            View photos = row(list, PHOTO_MOMENT);
            assertEquals("陈静", text(photos, R.id.tv_moment_parentname));
            assertEquals(View.VISIBLE, photos.findViewById(R.id.npl_item_moment_photos).getVisibility());
            assertEquals(View.GONE, photos.findViewById(R.id.ll_re_video).getVisibility());
            // The photo moment shows photos and not video, and both lic2 and tv_seeall are
            // visible; the first comment line ends with a colon.
            assertEquals(View.VISIBLE, photos.findViewById(R.id.lic2).getVisibility());
            assertEquals(View.VISIBLE, photos.findViewById(R.id.tv_seeall).getVisibility());
            assertTrue(text(photos, R.id.tv_p1).endsWith(":"));
            View video = row(list, "乐乐在家练习儿歌。");
            assertEquals(View.VISIBLE, video.findViewById(R.id.ll_re_video).getVisibility());
            assertEquals(View.GONE, video.findViewById(R.id.npl_item_moment_photos).getVisibility());
            int blank = 0;
            while (!"2026-12-10 18:20:01".equals(text(at(list, blank), R.id.tv_item_moment_createDate))) blank++;
            // The video row's holder is rebound to the empty moment, so binding must clear its old
            // content text.
            RecyclerView.ViewHolder reused = list.findContainingViewHolder(row(list, "乐乐在家练习儿歌。"));
            ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(reused, blank);
            assertEquals("", text(reused.itemView, R.id.tv_item_moment_content));

            // switch1 switches to own moments, and every row then shows the same parent name.
            click(tab.findViewById(R.id.switch1));
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                assertEquals("陈静", text(at(list, i), R.id.tv_moment_parentname));
            }
            // Read to the end of own moments, then switch back: load more fetches page 2 again.
            list.scrollBy(0, -100000);
            list.scrollBy(0, 100000);
            // Own moments run past 10 rows, and a further scroll shows the footer; switching back
            // starts again at 10 rows.
            waitFor(() -> list.getAdapter().getItemCount() > 10);
            list.scrollBy(0, 100000);
            waitFor(() -> tab.findViewById(R.id.footer).getVisibility() == View.VISIBLE);
            click(tab.findViewById(R.id.switch1));
            waitFor(() -> list.getAdapter().getItemCount() == 10);
            list.scrollBy(0, 100000);
            // After switching back, load more must fetch page 2 again, so the count returns to the
            // full server size.
            waitFor(() -> list.getAdapter().getItemCount() == moments.size());
        } finally {
            synchronized (server) {
                for (JsonElement m : added) moments.remove(m);
            }
        }
    }

    @Test
    public void commentFromTheFeed() {
        JsonArray moments = server.state().getAsJsonArray("moments");
        // A copy of the first moment with id 9100 and its own content gives the comment test a row
        // with a known text.
        JsonObject fresh = moments.get(0).getAsJsonObject().deepCopy();
        fresh.addProperty("id", 9100);
        fresh.addProperty("content", "no comments yet");
        synchronized (server) {
            moments.add(fresh);
        }
        try {
            View tab = school();
            RecyclerView list = tab.findViewById(R.id.recycler);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            EditText input = tab.findViewById(R.id.et_commen);
            String[] comments = {"first " + System.nanoTime(), "second " + System.nanoTime()};
            for (String comment : comments) {
                // tvComment opens the comment bar; a text of two spaces is refused before the real
                // comment is sent.
                click(row(list, "no comments yet").findViewById(R.id.tvComment));
                assertEquals(View.VISIBLE, tab.findViewById(R.id.commenre).getVisibility());
                input.setText("  ");
                input.onEditorAction(EditorInfo.IME_ACTION_SEND);
                waitForToast("评论不能为空");
                input.setText(comment);
                input.onEditorAction(EditorInfo.IME_ACTION_SEND);
                waitForToast("提交成功");
                // Clearing the toasts makes the next round wait for its own toasts rather than
                // these.
                ShadowToast.reset();
                // Each comment must also appear in the server's comments array, not only on
                // screen.
                assertTrue(server.state().getAsJsonArray("comments").toString().contains(comment));
            }
            // The row shows the new comments at once, the newest first, beside those it had.
            View row = row(list, "no comments yet");
            assertEquals(comments[1], text(row, R.id.tv_c1));
            assertEquals(comments[0], text(row, R.id.tv_c2));
        } finally {
            synchronized (server) {
                moments.remove(fresh);
            }
        }
    }

    @Test
    public void shareSendsTheMomentLinkToWeChat() {
        View tab = school();
        RecyclerView list = tab.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        click(row(list, PHOTO_MOMENT).findViewById(R.id.ivShare));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        // Only the action, package, type and text extra are checked.
        assertEquals("https://www.school-app.example/gateway/ms-student/send/detail?id=2", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The detail's share icon sends the same intent.
        click(row(list, PHOTO_MOMENT));
        click(next(MomentDetailActivity.class).findViewById(R.id.iv_share));
        Intent fromDetail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // filterEquals compares action, type, package, data and categories but not extras, so the
        // text extra is compared separately.
        assertTrue(sent.filterEquals(fromDetail));
        assertEquals(sent.getStringExtra(Intent.EXTRA_TEXT), fromDetail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Starts the app logged in and returns the school tab's view. */
    public static View school() {
        // Scans the fragments for the SchollFragment; the AssertionError means the school tab was
        // not among them.
        for (Fragment f : startLoggedIn().getSupportFragmentManager().getFragments()) {
            if (f instanceof SchollFragment) return f.getView();
        }
        throw new AssertionError("no school tab");
    }

    /** Scrolls the feed to the row with the given text and returns it. */
    public static View row(RecyclerView list, String content) {
        // Each position is scrolled into view before it is read, since off-screen rows have no
        // view; fail throws when no row matches, so the return null after it is never reached.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = at(list, i);
            if (content.equals(text(row, R.id.tv_item_moment_content))) return row;
        }
        fail("no row " + content);
        return null;
    }

    private static View at(RecyclerView list, int position) {
        // scrollToPosition only requests the scroll; idleFor lets layout run so findViewByPosition
        // can return a view.
        list.scrollToPosition(position);
        idleFor(50);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
