/*
 * Checks the order screen against the room server's queue. Songs are queued by sending the app's
 * own append requests, and the list must show them in queue order with names from the imported
 * catalogue. setUp loads the catalogue before binding, and rows are read back through names, which
 * joins each row's song and singer. The tests cover unknown ids, an empty queue, an unbound app,
 * the row buttons, and two row requests in flight at once.
 */
package com.melmelia.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmelia.vod.activity.order.OrderActivity;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.dal.SongDal;
import com.melmelia.vod.web.UDPService;
import com.melmelia.vod.web.UDPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The order tab: the room's queue as the app lists and changes it. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends RoomTest {

    @Before
    public void setUp() throws Exception {
        Room.loadCatalogue(context);
        Room.bind(context);
    }

    /**
     * Queues each id by sending the app's own append request, one call per id in argument order,
     * outside any screen.
     */
    private static void queue(String... ids) {
        for (String id : ids) {
            new UDPUtils().sendAndRec(new UDPService().appendSong(id), true, 2000, 0);
        }
    }

    private static ListView list(OrderActivity activity) {
        return activity.findViewById(R.id.order_list);
    }

    /**
     * Gives name/singer; for each row, e.g. Hello/Adele;, and an empty string when the list has no
     * adapter or no rows.
     */
    private static String names(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            names.append(((TextView) row.findViewById(R.id.songNameText)).getText()).append('/')
                    .append(((TextView) row.findViewById(R.id.singerNameText)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void listsTheQueuedSongsTheCatalogueKnowsInQueueOrder() {
        // 9999 is not in the catalogue, so only two of the three queued songs are listed, keeping
        // the order 1003 then 1001.
        queue("1003", "9999", "1001");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        Room.waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 2);
        assertEquals("Hello/Adele;月亮代表我的心/邓丽君;", names(list(activity)));
        assertNull(new SongDal(context).getOrderSongById("9999"));

        queue("1002");
        activity.findViewById(R.id.order_refresh_btn).performClick();
        // Refreshing fetches the queue again; the newly appended 1002 comes last.
        Room.waitFor(() -> list(activity).getAdapter().getCount() == 3);
        assertTrue(names(list(activity)).endsWith("甜蜜蜜/邓丽君;"));
    }

    @Test
    public void anEmptyQueueShowsNoRowsAndAnUnboundAppSendsNothing() {
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Waiting for the playlist request ensures the empty queue was asked for before the list
        // is read.
        Room.waitFor(() -> server.log().contains("GET_PLAYLIST"));
        assertEquals("", names(list(activity)));

        Config.IS_BIND = false;
        int sent = server.log().size();
        Robolectric.buildActivity(OrderActivity.class).setup();
        assertEquals(context.getString(R.string.com_btn_notbind), ShadowToast.getTextOfLatestToast());
        // The first screen was built while bound, yet its refresh now sends nothing, so the flag
        // is checked when the button is clicked.
        activity.findViewById(R.id.order_refresh_btn).performClick();
        assertEquals(sent, server.log().size());
    }

    @Test
    public void rowButtonsDeleteMoveFirstAndLike() {
        queue("1001", "1002", "1003");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ListView listView = list(activity);
        Room.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 3);

        // Row 1 is 1002; deleting it leaves 1001 and 1003 in the room's queue and two rows in the
        // list.
        listView.getAdapter().getView(1, null, listView).findViewById(R.id.deleteBtn).performClick();
        Room.waitForToast(context, R.string.lab_order_del_success);
        assertEquals(Arrays.asList("1001", "1003"), server.queue());
        assertEquals(2, listView.getAdapter().getCount());

        // Row 1 is now 1003 (Hello); moving it up makes it the head of the queue.
        listView.getAdapter().getView(1, null, listView).findViewById(R.id.upBtn).performClick();
        Room.waitFor(() -> names(listView).startsWith("Hello/"));
        assertEquals(Arrays.asList("1003", "1001"), server.queue());

        View like = listView.getAdapter().getView(0, null, listView).findViewById(R.id.likeBtn);
        // Liking twice gives success and then already liked, and no LIKE request is ever sent, so
        // likes stay within the app.
        like.performClick();
        assertEquals(context.getString(R.string.lab_like_success), ShadowToast.getTextOfLatestToast());
        like.performClick();
        assertEquals(context.getString(R.string.lab_like_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(server.log().stream().anyMatch(r -> r.startsWith("LIKE")));
    }

    @Test
    public void aDeleteAndATopSentTogetherEachAnswerTheirOwnSong() {
        queue("1001", "1002", "1003");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ListView listView = list(activity);
        Room.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 3);
        View delete = listView.getAdapter().getView(1, null, listView).findViewById(R.id.deleteBtn);
        View up = listView.getAdapter().getView(2, null, listView).findViewById(R.id.upBtn);
        // Both clicks go out before either reply returns: delete targets 1002 and up targets 1003.
        // The final list, Hello then 月亮代表我的心, comes out only if each reply updated its own song.
        delete.performClick();
        up.performClick();
        Room.waitFor(() -> ShadowToast.showedToast(context.getString(R.string.lab_order_del_success)));
        Room.waitFor(() -> names(listView).equals("Hello/Adele;月亮代表我的心/邓丽君;"));
    }
}
