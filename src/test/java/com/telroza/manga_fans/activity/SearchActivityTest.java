/*
 * Exercises SearchActivity under Robolectric. Each test opens the activity with an intent carrying
 * a MangaSource (or null), types a word into the SearchInput and fires the keyboard search action.
 * It then runs the main looper until every source's results arrive. row() scrolls and idles so a
 * view holder exists before its text is read, and headers() counts non-result rows by view type.
 * The tests cover grouping and order of results, sources with no hits or no connection, the
 * database-backed search history, the menu's list modes and the blank-query guard.
 */
package com.telroza.manga_fans.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telroza.manga_fans.MyApp;
import com.telroza.manga_fans.R;
import com.telroza.manga_fans.WorkManagerReset;
import com.telroza.manga_fans.components.AutoHeightLayout;
import com.telroza.manga_fans.components.SearchInput;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.image.ImageSize;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlSearchHistory;
import com.telroza.manga_fans.util.DisplayUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The search screen against the stand-in sites, where every source serves the same catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public final WorkManagerReset workManagerReset = new WorkManagerReset();

    /**
     * The toast text shown when every source has finished. It is compared literally, so rewording
     * it breaks every wait below. Each source's section must hold exactly BLADES distinct titles.
     */
    private static final String ALL_DONE = "all source search complete";
    // The stand-in catalog's titles named "... Blade".
    private static final int BLADES = 7;

    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    /** A screen in touch mode, as a user's finger leaves it. */
    private SearchActivity open(MangaSource source) {
        // Set before the activity is built, so focus requests act as they do after a touch. The
        // history tests rely on focus changes to show and hide the history frame.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The source travels as the "mangaSource" extra. open(null) puts a null extra, which the
        // history and menu tests use.
        Intent intent = new Intent(app, SearchActivity.class).putExtra("mangaSource", source);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private EditText field(SearchActivity activity) {
        return ((SearchInput) activity.findViewById(R.id.searchInput)).getEditText();
    }

    /** Types the word and presses the keyboard's search action. */
    private void search(SearchActivity activity, String word) {
        field(activity).setText(word);
        // Calling onEditorAction directly runs the field's search handling without a soft
        // keyboard.
        field(activity).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Runs the main looper, as the network answers, until the list has every source's header and the
     * all-sources toast shows (a toast alone may come from an earlier test's search still running).
     */
    private RecyclerView awaitAllSources(SearchActivity activity) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The deadline is 60 seconds. The loop ends when both conditions hold or time runs out,
        // and the asserts after it report which one failed.
        long end = System.currentTimeMillis() + 60000;
        while (!(headers(list) == app.getMangaSources().size() && ALL_DONE.equals(ShadowToast.getTextOfLatestToast()))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(app.getMangaSources().size(), headers(list));
        assertEquals(ALL_DONE, ShadowToast.getTextOfLatestToast());
        return list;
    }

    private static int headers(RecyclerView list) {
        int headers = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // View type 1 is taken as a result row; every other type counts as a header.
            if (list.getAdapter().getItemViewType(i) != 1) {
                headers++;
            }
        }
        return headers;
    }

    /** The row at the position, laid out, as the user scrolls to it. */
    private View row(RecyclerView list, int position) {
        // Scrolling and then idling 50 ms lets the RecyclerView lay the row out, so
        // findViewHolderForAdapterPosition returns a holder instead of null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsEachSourceUnderItsHeaderAndOpensAResultWithItsSource() throws Exception {
        ArrayList<MangaSource> sources = app.getMangaSources();
        // The third source is opened so the test can show the current source's header comes first
        // even when it is not first in the app's list.
        SearchActivity activity = open(sources.get(2));
        search(activity, "blade");
        RecyclerView list = awaitAllSources(activity);

        // The current source first, then the others in their order; under each, every blade once.
        ArrayList<String> headers = new ArrayList<>();
        HashSet<String> blades = new HashSet<>();
        // Position of the first result under the third header. With 7 results per section, headers
        // sit at 0, 8 and 16, so this becomes 17.
        int firstOfThird = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) != 1) {
                // At each new header, the section just passed must have held all BLADES titles;
                // the set is then cleared for the new section.
                assertTrue(headers.isEmpty() || blades.size() == BLADES);
                blades.clear();
                headers.add(text(row(list, i), R.id.source_name));
                if (headers.size() == 3) {
                    firstOfThird = i + 1;
                }
            } else {
                String name = text(row(list, i), R.id.name);
                // add returns false for a name already seen, so a title repeated within one
                // section fails here.
                assertTrue(name, name.endsWith("Blade") && blades.add(name));
            }
        }
        // Checks the last section, which no later header does.
        assertEquals(BLADES, blades.size());
        ArrayList<String> expected = new ArrayList<>();
        expected.add(sources.get(2).getSourceName());
        for (MangaSource source : sources) {
            // Sources are compared by reference, so the expected order is the current source, then
            // every other one in the app's order.
            if (source != sources.get(2)) {
                expected.add(source.getSourceName());
            }
        }
        assertEquals(expected, headers);
        assertEquals(1, list.getAdapter().getItemViewType(1));

        // A row under the third header opens that manga with the third source.
        View result = row(list, firstOfThird);
        result.performClick();
        // The click starts the detail screen; its extras must carry the tapped row's manga and the
        // source of the section it sits in.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MangaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(text(result, R.id.name), ((MangaInfo) detail.getSerializableExtra("mangaInfo")).getName());
        assertEquals(headers.get(2), ((MangaSource) detail.getSerializableExtra("mangaSource")).getSourceName());
    }

    @Test
    public void aWordWithNoHitWalksEverySource() throws Exception {
        SearchActivity activity = open(app.getMangaSources().get(0));
        search(activity, "Zebra");
        // Nothing but the headers.
        assertEquals(app.getMangaSources().size(), awaitAllSources(activity).getAdapter().getItemCount());
    }

    /** A site that cannot be reached is passed over as one without a hit: every other is searched. */
    @Test
    public void aSiteThatCannotBeReachedHandsOverToTheNext() throws Exception {
        // No address stands for this site on this machine.
        SearchActivity activity = open(new MangaSource(0, "http://mangafreak.net", "Manga Freak"));
        search(activity, "blade");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        long end = System.currentTimeMillis() + 60000;
        // Waits until the headers exceed the app's source count, meaning the unreachable site's
        // header is there along with every other.
        while (!(headers(list) > app.getMangaSources().size() && ALL_DONE.equals(ShadowToast.getTextOfLatestToast()))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(app.getMangaSources().size() + 1, headers(list));
        assertEquals(ALL_DONE, ShadowToast.getTextOfLatestToast());
    }

    /** The words of the history rows, top down. */
    private ArrayList<String> words(RecyclerView history) {
        ArrayList<String> words = new ArrayList<>();
        for (int i = 0; i < history.getAdapter().getItemCount(); i++) {
            // row() scrolls each entry into view, so rows beyond the visible area are bound before
            // their text is read.
            words.add(text(row(history, i), R.id.text1));
        }
        return words;
    }

    private ArrayList<String> stored() {
        ArrayList<String> words = new ArrayList<>();
        // Reads the history back from the database in the order MangaDbUtils returns it, for
        // comparison with the rows on screen.
        for (SqlSearchHistory history : MangaDbUtils.findSearchHistory(app.getDatabase())) {
            words.add(history.getWords());
        }
        return words;
    }

    /** A finger drags the row to the right across the list. */
    private void swipe(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        // Drags along the row's vertical middle, from x 5 to the list's width in 20-pixel steps
        // with event times growing along the way. The one-second idle lets the removal finish.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int x = 25; x < list.getWidth(); x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void historyListsSearchesNewestFirstRerunsRemovesAndClearsThem() {
        SearchActivity activity = open(null);
        // "blade" is searched twice. The asserts below expect it moved to the top, not listed
        // twice.
        for (String word : new String[]{"blade", "iron", "moon", "blade"}) {
            search(activity, word);
        }
        // Shown while the field has focus: newest first, a repeated word moved to the top.
        View frame = activity.findViewById(R.id.search_frame);
        field(activity).requestFocus();
        assertEquals(View.VISIBLE, frame.getVisibility());
        RecyclerView history = (RecyclerView) activity.findViewById(R.id.recyclerViewSearch);
        // Only the top three are checked for order; the whole list must equal what the database
        // holds.
        assertEquals(Arrays.asList("blade", "moon", "iron"), words(history).subList(0, 3));
        assertEquals(stored(), words(history));

        // A tap runs that word again, which moves it up and hides the history.
        row(history, 2).performClick();
        assertEquals("iron", field(activity).getText().toString());
        // The progress bar shows at once, so the tap starts the search before any looper work
        // runs.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // One second of idling lets the deferred hiding of the history run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(Arrays.asList("iron", "blade", "moon"), words(history).subList(0, 3));
        // An edit left unsubmitted gives way to the last search when the field loses focus.
        field(activity).requestFocus();
        field(activity).setText("draft");
        // Moving focus to the results list takes it away from the field.
        activity.findViewById(R.id.recyclerView).requestFocus();
        assertEquals("iron", field(activity).getText().toString());

        // A swipe removes one, the delete button another, from the list and the database.
        field(activity).requestFocus();
        // Row 1 is "blade" at this point, so "iron" and "moon" lead afterwards.
        swipe(history, row(history, 1));
        assertEquals(Arrays.asList("iron", "moon"), words(history).subList(0, 2));
        // The delete button on row 0 removes "iron", leaving "moon" on top.
        row(history, 0).findViewById(R.id.imageButton).performClick();
        assertEquals("moon", words(history).get(0));
        assertEquals(stored(), words(history));

        // The history survives a restart, and the menu's clear empties it.
        activity = open(null);
        field(activity).requestFocus();
        history = (RecyclerView) activity.findViewById(R.id.recyclerViewSearch);
        assertEquals(stored(), words(history));
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        assertEquals(0, history.getAdapter().getItemCount());
        assertEquals(0, stored().size());
    }

    @Test
    public void listModesOfTheMenuSwitchColumnsAndRows() throws Exception {
        SearchActivity activity = open(null);
        // Chosen before any search, the mode applies to the results when they come.
        shadowOf(activity).clickMenuItem(R.id.listmode_grid_small);
        search(activity, "blade");
        RecyclerView list = awaitAllSources(activity);
        GridLayoutManager layout = (GridLayoutManager) list.getLayoutManager();
        // The expected column count comes from DisplayUtils at PRESET_MEDIUM. It must exceed 1 so
        // the grid differs from the list mode.
        int columns = DisplayUtils.getSpanCount(activity.getResources(), ImageSize.PRESET_MEDIUM);
        assertTrue(columns > 1);
        assertEquals(columns, layout.getSpanCount());
        // A header takes the whole row, a result one cell of the grid.
        assertEquals(columns, layout.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(1));
        // In grid mode the thumbnail's parent is an AutoHeightLayout and in list mode it is not,
        // so the parent's type shows which row layout was bound.
        assertTrue(row(list, 1).findViewById(R.id.thumps).getParent() instanceof AutoHeightLayout);

        shadowOf(activity).clickMenuItem(R.id.listmode_list);
        assertEquals(1, layout.getSpanCount());
        assertFalse(row(list, 1).findViewById(R.id.thumps).getParent() instanceof AutoHeightLayout);
        // The chosen mode persists in preferences under "list_mode", and the stored value is
        // checked as written.
        assertEquals(660, app.getPreferences().getInt("list_mode", 0));
    }

    @Test
    public void anEmptyQueryShowsTheToastAndStartsNothing() {
        SearchActivity activity = open(null);
        RecyclerView history = (RecyclerView) activity.findViewById(R.id.recyclerViewSearch);
        int saved = history.getAdapter().getItemCount();
        // A blank word of two spaces counts as empty, so the toast appears.
        search(activity, "  ");
        assertEquals(activity.getString(R.string.search_query_empty), ShadowToast.getTextOfLatestToast());
        // A null adapter, a hidden progress bar and an unchanged history count show no search ran
        // and nothing was saved.
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(saved, history.getAdapter().getItemCount());
    }
}
