/*
 * Drives the news tab of the main screen through paging and into one article, and checks the
 * empty-list case. The two public helpers at the bottom support this: tab taps a main-screen tab
 * and finds its fragment, and pull scrolls a RecyclerView to one end and fires a down/up touch
 * pair on its parent, the refresh layout. The growth and homework test also imports pull. The
 * empty-list test swaps the server's news array for an empty one and puts the saved array back in
 * a finally block, so later tests see the original list.
 */
package com.syvilix.flyelephant.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.syvilix.flyelephant.AppTest;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.main.MainActivity;

import org.junit.Test;

/** The parenting news tab and an article; helpers for the main tabs and their refresh layouts. */
public class NewsTest extends AppTest {

    @Test
    public void newsTabPagesAndOpensAnArticle() {
        // Tab index 0 is expected to hold a NewsFragment; tab throws an AssertionError if no
        // fragment of that type is found.
        View page = tab(startLoggedIn(), 0, NewsFragment.class).requireView();
        RecyclerView list = page.findViewById(R.id.recycler);
        View footer = page.findViewById(R.id.footer);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The first load-more pull runs inside failing("news", ...); only the second pull is
        // expected to raise the count from 10 to 15.
        failing("news", () -> pull(list, false));
        pull(list, false);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        // A third pull past the last page shows the footer while the count stays at 15.
        pull(list, false);
        waitFor(() -> footer.getVisibility() == View.VISIBLE);
        assertEquals(15, list.getAdapter().getItemCount());
        // Pulling down hides the footer and reloads the first page, so the count drops back to 10.
        pull(list, true);
        assertEquals(View.GONE, footer.getVisibility());
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        click(list.findViewHolderForAdapterPosition(0).itemView);
        NewsDetailActivity detail = next(NewsDetailActivity.class);
        assertEquals("让孩子爱上运动", text(detail, R.id.web_title));
        // The article body reaches the WebView through loadDataWithBaseURL, so the check reads
        // Robolectric's record of the last such call.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data.startsWith("<p>让孩子爱上运动："));
    }

    @Test
    public void noNewsShowsTheNoDataView() {
        JsonArray news = server.state().getAsJsonArray("news");
        server.state().add("news", new JsonArray());
        try {
            View page = tab(startLoggedIn(), 0, NewsFragment.class).requireView();
            waitFor(() -> page.findViewById(R.id.re_nodata).getVisibility() == View.VISIBLE);
            assertEquals(0, ((RecyclerView) page.findViewById(R.id.recycler)).getAdapter().getItemCount());
        } finally {
            server.state().add("news", news);
        }
    }

    /** Taps tab i of the main screen and returns the fragment of that page. */
    public static <T extends Fragment> T tab(MainActivity main, int i, Class<T> type) {
        // The tab layout's first child holds one view per tab, so getChildAt(i) is the i-th tab
        // button.
        click(((ViewGroup) ((ViewGroup) main.findViewById(R.id.commonTabLayout)).getChildAt(0)).getChildAt(i));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type);
    }

    /** Pulls the list's refresh layout down (refresh), or up once scrolled to the end (load more). */
    public static void pull(RecyclerView list, boolean down) {
        // Scrolling to position 0 or to the last item puts the list at the edge the refresh layout
        // checks before it takes the drag; idleFor lets the scroll settle.
        list.scrollToPosition(down ? 0 : list.getAdapter().getItemCount() - 1);
        idleFor(100);
        View layout = (View) list.getParent();
        // For refresh the touch goes down at y 50 and up at 450, a downward drag; for load more
        // the points swap to 450 and 50, an upward drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, down ? 50 : 450, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, down ? 450 : 50, 0));
    }
}
