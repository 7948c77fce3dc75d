/*
 * Robolectric tests for the all-apps screen: setup builds the home tab, pauses it and starts
 * AllResActivity on top, then keeps the "my apps" list and the grouped all-apps list. Helpers read
 * either list's adapter data, find an app row by name, lay a list out so its view holders exist,
 * and fetch a row's R.id.btn image. Whether that image has a drawable shows if an add or delete
 * icon is offered. The tests cover the selection marks and edit mode (add, remove, drag-reorder
 * through the ItemTouchHelper callback). They also check that the stored order reaches the home
 * grid and that a tapped app opens a link.
 */
package com.talroria.shenzhenair.vi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.shenzhenair.App;
import com.talroria.shenzhenair.R;
import com.talroria.shenzhenair.util.allres.FunctionAdapter;
import com.talroria.shenzhenair.util.allres.FunctionBlockAdapter;
import com.talroria.shenzhenair.util.allres.FunctionItem;
import com.talroria.shenzhenair.util.allres.SFUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllResActivityTest {
    /**
     * Kept as a controller, not just an activity, so the editing test can resume the home tab
     * after pressing back and then read its grid.
     */
    private ActivityController<TabActivity> tabs;
    private AllResActivity activity;
    private RecyclerView myApps;
    private RecyclerView allApps;

    /** Signs in, lets the home tab store the apps and groups, then opens "全部应用" over it. */
    @Before
    public void open() {
        App.freshProcess();
        tabs = App.homeScreen();
        // Paused before AllResActivity starts so that tabs.resume() later drives the home tab back
        // through resume and it shows the edited list.
        tabs.pause();
        activity = App.start(AllResActivity.class, null);
        myApps = activity.findViewById(R.id.all_res_my);
        allApps = activity.findViewById(R.id.all_res_all);
    }

    /**
     * The two lists use different adapter types; myApps is cast to FunctionBlockAdapter later in
     * this file, so the instanceof check lets one helper serve both. Any third adapter type would
     * throw ClassCastException.
     */
    private static List<FunctionItem> items(RecyclerView view) {
        RecyclerView.Adapter<?> adapter = view.getAdapter();
        return adapter instanceof FunctionAdapter ? ((FunctionAdapter) adapter).getData() : ((FunctionBlockAdapter) adapter).getData();
    }

    /**
     * Returns the first non-title row with that name, skipping group headers in the all-apps list.
     * -1 means absent, which the tests assert after a delete.
     */
    private static int position(RecyclerView view, String name) {
        List<FunctionItem> items = items(view);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).name.equals(name) && !items.get(i).isTitle) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> names(JSONArray apps) {
        List<String> names = new ArrayList<>();
        for (Object app : apps) {
            names.add(((JSONObject) app).getString("name"));
        }
        return names;
    }

    /**
     * Measuring and laying out at fixed 1080×4000 bounds makes the RecyclerView bind rows, so
     * findViewHolderForAdapterPosition returns a holder. Without a layout pass none exist, and a
     * row outside the bounds or position -1 gives null.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView view, int position) {
        view.measure(0, 0);
        view.layout(0, 0, 1080, 4000);
        return view.findViewHolderForAdapterPosition(position);
    }

    private static ImageView button(RecyclerView view, String name) {
        return holder(view, position(view, name)).itemView.findViewById(R.id.btn);
    }

    @Test
    public void allAppsByGroupMarkWhatIsInMyApps() {
        // Built fresh from SFUtils but indexed with positions from the allApps adapter, so both
        // must list the same order: seven entries including title rows, the first a title "办公"
        // heading three items.
        List<FunctionItem> all = new SFUtils(activity).getAllFunctionWithState();
        assertEquals(7, all.size());
        assertTrue(all.get(0).isTitle);
        assertEquals("办公", all.get(0).name);
        assertEquals(3, all.get(0).subItemCount);
        assertFalse(all.get(position(allApps, "知识库")).isSelect);
        assertTrue(all.get(position(allApps, "OA办公")).isSelect);
        assertEquals(4, items(myApps).size());
    }

    @Test
    public void editingAddsRemovesReordersAndStores() {
        // Entering edit mode: an app already in my apps shows no button in either list, as the two
        // null drawables for OA办公 show.
        activity.findViewById(R.id.all_res_edit).performClick();
        assertNull(button(allApps, "OA办公").getDrawable());
        assertNull(button(myApps, "OA办公").getDrawable());
        // Adding 知识库 grows my apps from 4 to 5 and marks the same app selected in the all-apps
        // list.
        button(allApps, "知识库").performClick();
        assertEquals(5, items(myApps).size());
        assertTrue(items(allApps).get(position(allApps, "知识库")).isSelect);

        // Deleting 邮件 takes my apps back to 4 and clears its mark in the all-apps list.
        button(myApps, "邮件").performClick();
        assertEquals(-1, position(myApps, "邮件"));
        assertFalse(items(allApps).get(position(allApps, "邮件")).isSelect);

        // The drag helper is the list's first item decoration; its callback is read from the
        // private mCallback field so drag steps can be driven without touch events.
        ItemTouchHelper helper = (ItemTouchHelper) myApps.getItemDecorationAt(0);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        // With four items left, positions 0 and 3 are the first and last cells.
        RecyclerView.ViewHolder first = holder(myApps, 0);
        RecyclerView.ViewHolder last = holder(myApps, 3);
        assertTrue(callback.getMovementFlags(myApps, first) != 0);
        // Starting a drag shrinks the cell to 0.8 scale; clearView must put it back to 1.
        callback.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG);
        assertEquals(0.8f, first.itemView.getScaleX(), 0.001);
        // After dragging position 0 onto 3, the asserts expect 知识库 at index 0.
        callback.onMove(myApps, first, last);
        callback.clearView(myApps, first);
        assertEquals(1f, first.itemView.getScaleX(), 0.001);
        assertEquals("知识库", items(myApps).get(0).name);

        // Leaving edit mode stores the list as a JSON array of objects with a "name" key. It also
        // makes getMovementFlags return 0, so dragging is off outside edit mode.
        activity.findViewById(R.id.all_res_edit).performClick();
        JSONArray stored = JSONArray.parseArray(CommonUtils.getSelData());
        assertEquals(4, stored.size());
        assertEquals("知识库", stored.getJSONObject(0).getString("name"));
        assertEquals("掌上深航(新）", stored.getJSONObject(3).getString("name"));
        assertEquals(0, callback.getMovementFlags(myApps, first));

        // back on the home tab, the grid and the stored list follow the edit
        List<String> edited = names(stored);
        activity.findViewById(R.id.all_res_back).performClick();
        tabs.resume();
        App.idle();
        assertEquals(edited, names(JSONArray.parseArray(CommonUtils.getSelData())));
        // The home grid shows the stored apps in stored order, then one trailing 全部应用 tile.
        edited.add("全部应用");
        ViewGroup grid = tabs.get().findViewById(R.id.index_res_list);
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each grid tile is a ViewGroup whose child 1 is the label TextView.
            tiles.add(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        assertEquals(edited, tiles);
    }

    @Test
    public void aDraggedCellDeletesItsOwnAppAndASystemAppShowsNoDelete() {
        activity.findViewById(R.id.all_res_edit).performClick();
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(myApps.getItemDecorationAt(0), "mCallback");
        // 邮件's cell is first moved onto 報销小程序's position, then the button inside that same cell is
        // clicked. 邮件 vanishing (and the count going from 4 to 3) shows the button removes the app
        // the cell holds after the move.
        RecyclerView.ViewHolder mail = holder(myApps, position(myApps, "邮件"));
        callback.onMove(myApps, mail, holder(myApps, position(myApps, "报销小程序")));
        mail.itemView.findViewById(R.id.btn).performClick();
        assertEquals(-1, position(myApps, "邮件"));
        assertEquals(3, items(myApps).size());

        FunctionBlockAdapter adapter = (FunctionBlockAdapter) myApps.getAdapter();
        // Rebinding the cell that shows 报销小程序 (with a delete icon) to OA办公's position clears the
        // icon. Binding therefore resets the button per app, and OA办公 offers none.
        FunctionBlockAdapter.ViewHolder cell = (FunctionBlockAdapter.ViewHolder) holder(myApps, position(myApps, "报销小程序"));
        assertNotNull(((ImageView) cell.itemView.findViewById(R.id.btn)).getDrawable());
        adapter.onBindViewHolder(cell, position(myApps, "OA办公"));
        assertNull(((ImageView) cell.itemView.findViewById(R.id.btn)).getDrawable());
    }

    @Test
    public void anAppInMyAppsOpensItsLink() {
        // Outside edit mode a tap on the cell starts WebViewActivity.
        holder(myApps, position(myApps, "OA办公")).itemView.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
    }
}
