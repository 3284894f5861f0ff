/*
 * Exercises the drinks screens: the class grid, one class's drinks and the ordered-drinks bill.
 * Each screen's request is first seen to reach the room server and be refused, which shows the MAC
 * dialog (Room.refused). Replies are then fed straight to the screen's handler with Room.grant, so
 * parsing and display are tested without a real grant. Room.follow moves from one screen to the
 * next through the intent that the click started.
 */
package com.melmelia.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmelia.vod.activity.drink.DrinksActivity;
import com.melmelia.vod.activity.drink.DrinksDetailActivity;
import com.melmelia.vod.activity.drink.OrderedDrinksActivity;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The drinks tab. The room's server grants drinks by the phone's MAC and its stand-in always refuses, so
 * each screen is tried through the stand-in (the MAC dialog) and then from behind that check: a granted
 * reply handed to the screen's handler as VODThread hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinksTest extends RoomTest {

    private String mac;

    @Before
    public void setUp() throws Exception {
        Room.bind(context);
        // The phone's own MAC ends every drinks request, so it is read once here.
        mac = Tools.getLocalMac(context);
    }

    @Test
    public void classesFillTheGridAndACellOpensItsDrinks() throws Exception {
        DrinksActivity drinks = Robolectric.buildActivity(DrinksActivity.class).setup().get();
        String request = "DRINK#GET_CLASS#" + mac;
        Room.refused(request);
        // Opening the screen leads to two class requests; the selected button then sends a third.
        Room.waitFor(() -> Collections.frequency(server.log(), request) == 2);
        drinks.findViewById(R.id.drinks_selected_btn).performClick();
        Room.waitFor(() -> Collections.frequency(server.log(), request) == 3);
        GridView grid = drinks.findViewById(R.id.drinks_list);
        // -100 is the negated opcode that Room.grant expects; an error reply leaves the grid with
        // no adapter.
        Room.grant(drinks, "handler", -100, "VOD#ERROR");
        assertNull(grid.getAdapter());

        // After the third field each #-separated entry is id*name, so 1*Beer and 2*Tea give two
        // cells, the second named Tea.
        Room.grant(drinks, "handler", -100, "DRINK#OK#x#1*Beer#2*Tea");
        assertEquals(2, grid.getAdapter().getCount());
        TextView name = grid.getAdapter().getView(1, null, grid).findViewById(R.id.name);
        assertEquals("Tea", name.getText().toString());

        // A refused reload keeps the classes that the grid shows.
        Room.grant(drinks, "handler", -100, "DRINK#FAIL");
        // Cell 0 opens the detail screen, whose request carries that cell's id*name, 1*Beer, and
        // whose title is the name.
        grid.performItemClick(null, 0, 0);
        DrinksDetailActivity detail = Room.follow(drinks, DrinksDetailActivity.class);
        Room.refused("DRINK#GET_DETAIL#1*Beer#" + mac);
        // Detail entries are id*name!unit!price, so 12*Stout!can!15 shows as ￥ 15 / can.
        Room.grant(detail, "handler", -112, "DRINK#OK#x#11*Lager!bottle!12#12*Stout!can!15");
        ListView list = detail.findViewById(R.id.drinks_detail_list);
        assertEquals(2, list.getAdapter().getCount());
        TextView price = list.getAdapter().getView(1, null, list).findViewById(R.id.item_title_value);
        assertEquals("￥ 15 / can", price.getText().toString());
        assertEquals("Beer", ((TextView) detail.findViewById(R.id.txtAppTitle)).getText().toString());
    }

    @Test
    public void orderedDrinksListTheBillWithItsTotal() throws Exception {
        DrinksActivity drinks = Robolectric.buildActivity(DrinksActivity.class).setup().get();
        drinks.findViewById(R.id.orderedDrinksBtn).performClick();
        OrderedDrinksActivity bill = Room.follow(drinks, OrderedDrinksActivity.class);
        // The bill request carries the bound IP and MAC stored by Room.bind, then the phone's MAC.
        Room.refused("DRINK#GET_CONSUME#127.0.0.1#00:11:22:33:44:55#" + mac);
        // Bill entries add a quantity after the price; 13*Bad!entry lacks those fields and gives
        // no row. The total is 12.8 × 3 + 15 × 1 = 53.4.
        Room.grant(bill, "handler", -144, "DRINK#OK#x#11*Lager!bottle!12.8!3#12*Stout!can!15!1#13*Bad!entry");
        ListView list = bill.findViewById(R.id.drinks_detail_list);
        assertEquals(2, list.getAdapter().getCount());
        TextView quantity = list.getAdapter().getView(0, null, list).findViewById(R.id.item_title_value);
        assertEquals("￥ 12.8 / bottle X 3", quantity.getText().toString());
        assertEquals("￥53.4", ((TextView) bill.findViewById(R.id.priceText)).getText().toString());
    }

    @Test
    public void anUnboundAppAsksToBindBeforeTheBill() {
        Config.IS_BIND = false;
        DrinksActivity drinks = Robolectric.buildActivity(DrinksActivity.class).setup().get();
        // Earlier started activities are cleared so the null check below sees only what this click
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        drinks.findViewById(R.id.orderedDrinksBtn).performClick();
        assertEquals(context.getString(R.string.com_btn_notbind), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(drinks).getNextStartedActivity());
    }
}
