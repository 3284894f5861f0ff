/*
 * Drives the song screens through the app's real activities under Robolectric, using the catalogue
 * loader and the room server from RoomTest. Each test loads a catalogue, taps through tiles and
 * lists, and waits for background loading with Room.waitFor. It then checks row names, toasts and
 * the commands the server logged. The helpers read rows through the list's adapter. Rows whose
 * item is null, such as the CustomListView header, are skipped, so names shows only data rows.
 */
package com.melmelia.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmelia.vod.activity.vod.FavoriteActivity;
import com.melmelia.vod.activity.vod.MovieSongActivity;
import com.melmelia.vod.activity.vod.NewSongActivity;
import com.melmelia.vod.activity.vod.SingerNewActivity;
import com.melmelia.vod.activity.vod.SongActivity;
import com.melmelia.vod.activity.vod.TopSongActivity;
import com.melmelia.vod.activity.vod.TypeActivity;
import com.melmelia.vod.activity.vod.VODActivity;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.dal.FavoriteDal;
import com.melmelia.vod.dal.SingerDal;
import com.melmelia.vod.entity.SingerEntity;
import com.melmelia.vod.entity.SongEntity;
import com.melmelia.vod.widget.CustomLetterListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The song tab: the catalogue that the app imported, browsed, searched and ordered from. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends RoomTest {

    @Before
    public void setUp() throws Exception {
        Room.bind(context);
    }

    private static VODActivity songTab() {
        return Robolectric.buildActivity(VODActivity.class).setup().get();
    }

    /** The song names that a list shows, in order, header and footer rows left out. */
    private static String names(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SongEntity) {
                names.append(((SongEntity) item).SONG_NAME).append(';');
            } else if (item != null) {
                try {
                    names.append(item.getClass().getField("NAME").get(item)).append(';');
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return names.toString();
    }

    private static void waitForNames(ListView listView, String expected) {
        try {
            // On timeout the error is rethrown with the names the list actually shows, to make
            // failures readable.
            Room.waitFor(() -> expected.equals(names(listView)));
        } catch (AssertionError e) {
            throw new AssertionError("expected " + expected + " but the list shows " + names(listView) + " adapter " + listView.getAdapter());
        }
    }

    private static int rows(ListView listView) {
        // Splitting "" gives one empty part, so the empty case is counted as 0 here.
        return names(listView).isEmpty() ? 0 : names(listView).split(";").length;
    }

    @Test
    public void allSongsPageByTwentySortAndOrderOnTap() throws Exception {
        Room.loadCatalogue(context, 22);
        VODActivity tab = songTab();
        tab.findViewById(R.id.songNameLinear).performClick();
        SongActivity songs = Room.follow(tab, SongActivity.class);
        ListView list = songs.findViewById(R.id.song_list);
        // The first page stops at 20 rows.
        Room.waitFor(() -> rows(list) == 20);
        assertTrue(names(list).startsWith("甜蜜蜜;月亮代表我的心;"));

        // The scroll listener is read from AbsListView's private field so the test can call it
        // directly instead of scrolling.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field.get(list);
        // First visible 12 plus 10 visible equals the total of 22 (20 rows, header and footer),
        // which means the end is in view. Going idle afterwards loads the next page, bringing the
        // list to 25 rows.
        scroll.onScroll(list, 12, 10, 22);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Room.waitFor(() -> rows(list) == 25);

        // Position 1 is the first song, because the header takes position 0.
        list.performItemClick(null, 1, 0);
        Room.waitForToast(context, R.string.lab_order_success);
        assertEquals("APPEND_SONG#1002", server.log().get(0));

        // The sort is stored before the screen is built, so the screen reads the DEFAULT order
        // when it is created.
        context.getSharedPreferences("Setting", 0).edit().putString("sort", "DEFAULT").commit();
        SongActivity byName = Robolectric.buildActivity(SongActivity.class, new Intent(context, SongActivity.class).putExtra("id", 1)).setup().get();
        ListView nameList = byName.findViewById(R.id.song_list);
        Room.waitFor(() -> rows(nameList) == 20);
        assertTrue(names(nameList).startsWith("甜蜜蜜;月亮代表我的心;Song 9;Song 8;"));
    }

    @Test
    public void singersGroupByInitialAndLeadToTheirSongs() throws Exception {
        Room.loadCatalogue(context);
        VODActivity tab = songTab();
        TypeActivity classes = classes(tab, R.id.singerLinear, "全部歌手;港台女歌手;", 0);
        SingerNewActivity singers = Room.follow(classes, SingerNewActivity.class);
        ListView groups = singers.findViewById(R.id.list_view);
        // Three groups, headed by Adele, 邓丽君 and 5566.
        Room.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
        assertEquals("Adele", first(groups, 0).SINGER_NAME);
        assertEquals("邓丽君", first(groups, 1).SINGER_NAME);
        assertEquals("5566", first(groups, 2).SINGER_NAME);

        CustomLetterListView letters = singers.findViewById(R.id.LetterListView);
        // Half way down the fourth band: y / height × 27 = 3.5, cut to 3, which gives "D" on the
        // overlay.
        float y = letters.getHeight() * 3.5f / CustomLetterListView.LETTERS.length;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        Field overlay = SingerNewActivity.class.getDeclaredField("overlay");
        overlay.setAccessible(true);
        assertEquals("D", ((TextView) overlay.get(singers)).getText().toString());

        // A fresh row for group 1 is built; its first cell is 邓丽君, and tapping it opens that
        // singer's songs.
        View row = groups.getAdapter().getView(1, null, groups);
        ((android.view.ViewGroup) row.findViewById(R.id.personGridView)).getChildAt(0).performClick();
        SongActivity songs = Room.follow(singers, SongActivity.class);
        waitForNames(songs.findViewById(R.id.song_list), "甜蜜蜜;月亮代表我的心;");

        // Singers found by a keyword keep the ranking: Abba's 9 clicks before Adele's 3.
        Room.loadCatalogue(context, Room.SONGS, Room.SINGERS + "4|Abba|2|2|ABBA|0|9\n");
        assertEquals("Abba", new SingerDal(context).getSingerListByKewords("a", " SINGER_PY like 'A%'", true).get(0).SINGER_NAME);

        // Without a singer class every singer is listed.
        ListView all = Robolectric.buildActivity(SingerNewActivity.class).setup().get().findViewById(R.id.list_view);
        Room.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 3);
    }

    /** Opens a tile's class list, waits for its classes and taps one; returns the class list, whose next screen is the class's. */
    private static TypeActivity classes(VODActivity tab, int tile, String classes, int position) {
        tab.findViewById(tile).performClick();
        TypeActivity activity = Room.follow(tab, TypeActivity.class);
        ListView list = activity.findViewById(R.id.type_list);
        waitForNames(list, classes);
        list.performItemClick(null, position, 0);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static SingerEntity first(ListView groups, int group) {
        // SingerParentAdapter's item is the whole group; its first singer is returned.
        return ((List<SingerEntity>) groups.getAdapter().getItem(group)).get(0);
    }

    @Test
    public void themesAndLanguagesListTheirSongs() throws Exception {
        Room.loadCatalogue(context);
        VODActivity tab = songTab();
        TypeActivity themes = classes(tab, R.id.musicGenersLinear, "情歌;民歌;", 0);
        waitForNames(Room.follow(themes, SongActivity.class).findViewById(R.id.song_list), "月亮代表我的心;Hello;");

        // Position 1 picks 英语, whose only song is Hello.
        TypeActivity languages = classes(tab, R.id.languageLinear, "国语;英语;", 1);
        waitForNames(Room.follow(languages, SongActivity.class).findViewById(R.id.song_list), "Hello;");

        // With no extras the class screen shows the home title.
        TypeActivity untitled = Robolectric.buildActivity(TypeActivity.class).setup().get();
        assertEquals(context.getString(R.string.txt_home_title), ((TextView) untitled.findViewById(R.id.txtAppTitle)).getText().toString());
    }

    @Test
    public void chartsNewAndMovieSongsOpenTheirListsAndOrder() throws Exception {
        Room.loadCatalogue(context);
        VODActivity tab = songTab();
        TypeActivity charts = classes(tab, R.id.topSongLinear, "总排行;", 0);
        TopSongActivity top = Room.follow(charts, TopSongActivity.class);
        ListView topList = top.findViewById(R.id.song_list);
        waitForNames(topList, "甜蜜蜜;月亮代表我的心;");
        // Taps on the header and on the footer's place must not order; the log size check at the
        // end shows none did.
        tapHeaderAndFooter(topList);
        // Position 2 is the second chart song, 月亮代表我的心, and its order is the one logged.
        topList.performItemClick(null, 2, 0);
        Room.waitForToast(context, R.string.lab_order_success);
        assertEquals("APPEND_SONG#1001", server.log().get(0));

        TypeActivity news = classes(tab, R.id.newSongLinear, "新歌;", 0);
        ListView newList = Room.follow(news, NewSongActivity.class).findViewById(R.id.song_list);
        waitForNames(newList, "甜蜜蜜;Hello;");
        tapHeaderAndFooter(newList);

        TypeActivity movies = classes(tab, R.id.movieLinear, "电影;", 0);
        MovieSongActivity movie = Room.follow(movies, MovieSongActivity.class);
        waitForNames(movie.findViewById(R.id.song_list), "月亮代表我的心;Hello;");
        tapHeaderAndFooter(movie.findViewById(R.id.song_list));
        // Across all three lists, only the single chart order reached the server.
        assertEquals(1, server.log().size());
    }

    @Test
    public void chartsKeepTheirClickOrderWhenSongsSortByName() throws Exception {
        // A fourth song, Zebra, is added, and songs are set to sort by name; the chart must still
        // place Zebra by rank, between the two others.
        Room.loadCatalogue(context, Room.SONGS + "1004|Zebra|Band|2|1|ZEBRA|1|0|0|0|0|0|32|0\n", Room.SINGERS);
        context.getSharedPreferences("Setting", 0).edit().putString("sort", "DEFAULT").commit();
        TypeActivity charts = classes(songTab(), R.id.topSongLinear, "总排行;", 0);
        waitForNames(Room.follow(charts, TopSongActivity.class).findViewById(R.id.song_list), "甜蜜蜜;Zebra;月亮代表我的心;");
    }

    /** The pull-to-refresh header and the row after the last song (the load-more footer's place) hold no song. */
    private static void tapHeaderAndFooter(ListView list) {
        list.performItemClick(null, 0, 0);
        // rows + 1 is one past the last song row, counting the header as 0.
        list.performItemClick(null, rows(list) + 1, 0);
    }

    @Test
    public void anOrderAnsweredAfterItsScreenClosedStillToasts() throws Exception {
        Room.loadCatalogue(context);
        orderThenLeave(Robolectric.buildActivity(SongActivity.class, new Intent(context, SongActivity.class).putExtra("id", 1)));
        TypeActivity news = classes(songTab(), R.id.newSongLinear, "新歌;", 0);
        // The new-song screen is built from the intent the class list fired.
        orderThenLeave(Robolectric.buildActivity(NewSongActivity.class, shadowOf(news).getNextStartedActivity()));
    }

    /** Orders the first row and closes the screen; once its cleanup has run, the room's reply arrives. */
    private void orderThenLeave(ActivityController<? extends Activity> controller) throws Exception {
        Activity screen = controller.setup().get();
        ListView list = screen.findViewById(R.id.song_list);
        Room.waitFor(() -> rows(list) > 0);
        list.performItemClick(null, 1, 0);
        // The screen is paused, stopped and destroyed right after the tap, before the reply can
        // arrive.
        controller.pause().stop().destroy();
        Field field = screen.getClass().getField("context");
        // Polls up to 500 × 10 ms = 5 s until teardown clears the screen's public context field,
        // so the reply is checked only after the screen has let go.
        for (int i = 0; i < 500 && field.get(screen) != null; i++) {
            Thread.sleep(10);
        }
        // The success toast must still appear even though its screen is gone.
        Room.waitForToast(context, R.string.lab_order_success);
    }

    @Test
    public void searchesNarrowListsAndOpenKeywordScreens() throws Exception {
        Room.loadCatalogue(context, 2);
        VODActivity tab = songTab();
        tab.findViewById(R.id.musicGenersLinear).performClick();
        TypeActivity themes = Room.follow(tab, TypeActivity.class);
        // An empty search only shows a prompt.
        themes.findViewById(R.id.search_btn).performClick();
        assertEquals(context.getString(R.string.lab_search_song_message), ShadowToast.getTextOfLatestToast());
        ((EditText) themes.findViewById(R.id.txtSearch)).setText("甜蜜");
        themes.findViewById(R.id.search_btn).performClick();
        waitForNames(Room.follow(themes, SongActivity.class).findViewById(R.id.song_list), "甜蜜蜜;");

        tab.findViewById(R.id.singerLinear).performClick();
        TypeActivity singerClasses = Room.follow(tab, TypeActivity.class);
        singerClasses.findViewById(R.id.search_btn).performClick();
        assertEquals(context.getString(R.string.lab_search_singer_message), ShadowToast.getTextOfLatestToast());
        ((EditText) singerClasses.findViewById(R.id.txtSearch)).setText("ade");
        singerClasses.findViewById(R.id.search_btn).performClick();
        SingerNewActivity singers = Room.follow(singerClasses, SingerNewActivity.class);
        ListView groups = singers.findViewById(R.id.list_view);
        Room.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
        assertEquals("Adele", first(groups, 0).SINGER_NAME);

        tab.findViewById(R.id.songNameLinear).performClick();
        SongActivity all = Room.follow(tab, SongActivity.class);
        ListView list = all.findViewById(R.id.song_list);
        // Five songs are listed before any filter.
        Room.waitFor(() -> rows(list) == 5);
        ((EditText) all.findViewById(R.id.txtSearch)).setText("tmm");
        // Typing filters without pressing search, both by initials such as "tmm" and by a plain
        // name.
        waitForNames(list, "甜蜜蜜;");
        ((EditText) all.findViewById(R.id.txtSearch)).setText("Song 2");
        waitForNames(list, "Song 2;");
    }

    @Test
    public void rowPanelMovesFirstAndLikes() throws Exception {
        Room.loadCatalogue(context);
        SongActivity songs = Robolectric.buildActivity(SongActivity.class, new Intent(context, SongActivity.class).putExtra("id", 1)).setup().get();
        ListView list = songs.findViewById(R.id.song_list);
        Room.waitFor(() -> rows(list) == 3);
        // The row for the first song, at position 1 behind the header.
        View row = list.getAdapter().getView(1, null, list);
        // A rebound row keeps only the photo that it shows.
        int kept = Config.SONG_BITMAPS.size();
        // Rebinding the same row must not grow the kept-bitmap count.
        list.getAdapter().getView(1, row, list);
        assertEquals(kept, Config.SONG_BITMAPS.size());
        row.findViewById(R.id.moreBtn).performClick();
        // A new row built for the same position shows the panel open, so the panel state follows
        // the position, not the row view.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.opRela).getVisibility());

        row.findViewById(R.id.upBtn).performClick();
        // The rows' buttons rest for 1.5 s after an order.
        assertFalse(list.findViewWithTag(0).isEnabled());
        Room.waitForToast(context, R.string.lab_order_success_top);
        // Advances the main looper by 1.5 s to end the pause without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(list.findViewWithTag(0).isEnabled());
        assertEquals("APPTOP_SONG#1002", server.log().get(0));
        row.findViewById(R.id.likeBtn).performClick();
        assertEquals(context.getString(R.string.lab_like_success), ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.likeBtn).performClick();
        // A second like of the same song is refused with lab_like_exists.
        assertEquals(context.getString(R.string.lab_like_exists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesListSearchOrderAndRemove() throws Exception {
        Room.loadCatalogue(context);
        VODActivity tab = songTab();
        tab.findViewById(R.id.favoriteLinear).performClick();
        FavoriteActivity empty = Room.follow(tab, FavoriteActivity.class);
        // With no favourites, the sync button only shows fav_not_data.
        empty.findViewById(R.id.drinks_synchro_btn).performClick();
        assertEquals(context.getString(R.string.fav_not_data), ShadowToast.getTextOfLatestToast());

        SongActivity songs = Robolectric.buildActivity(SongActivity.class, new Intent(context, SongActivity.class).putExtra("id", 1)).setup().get();
        ListView songList = songs.findViewById(R.id.song_list);
        Room.waitFor(() -> rows(songList) == 3);
        songList.getAdapter().getView(1, null, songList).findViewById(R.id.likeBtn).performClick();
        // Likes the first and third songs, at positions 1 and 3 behind the header.
        songList.getAdapter().getView(3, null, songList).findViewById(R.id.likeBtn).performClick();

        tab.findViewById(R.id.favoriteLinear).performClick();
        FavoriteActivity favourites = Room.follow(tab, FavoriteActivity.class);
        ListView list = favourites.findViewById(R.id.song_list);
        waitForNames(list, "甜蜜蜜;Hello;");

        list.performItemClick(null, 1, 0);
        Room.waitForToast(context, R.string.lab_order_success);
        favourites.findViewById(R.id.drinks_synchro_btn).performClick();
        // Waits for both the order and the sync command to be logged.
        Room.waitFor(() -> server.log().size() == 2);
        assertEquals("APPEND_SONG#1003", server.log().get(0));
        assertEquals("APPEND_FAVLIST#2#1002,1003#", server.log().get(1));

        // Focus is placed on the search field before typing.
        shadowOf(favourites).setCurrentFocus(favourites.findViewById(R.id.txtSearch));
        ((EditText) favourites.findViewById(R.id.txtSearch)).setText("hel");
        favourites.findViewById(R.id.search_btn).performClick();
        waitForNames(list, "Hello;");

        list.getAdapter().getView(0, null, list).findViewById(R.id.unLikeBtn).performClick();
        assertEquals(context.getString(R.string.lab_like_delete_success), ShadowToast.getTextOfLatestToast());
        // Removing the only match empties the filtered list; the other favourite shows again once
        // "tmm" is typed.
        waitForNames(list, "");
        ((EditText) favourites.findViewById(R.id.txtSearch)).setText("tmm");
        waitForNames(list, "甜蜜蜜;");
        ((EditText) favourites.findViewById(R.id.txtSearch)).setText("zzz");
        waitForNames(list, "");

        // A favourite added after the list was read with the same store is stored.
        FavoriteDal store = new FavoriteDal(context);
        // Reading the list first makes the insert run on a store that has already been read.
        store.getAllFavoriteSongs();
        assertTrue(store.InsertLikeSongData("1001") > 0);
    }
}
