/*
 * Shows the user's selected applications in one four-column grid and all applications, grouped
 * under full-width headers, in another. The edit button toggles an edit mode on both adapters.
 * While editing, adding from the lower grid appends to selData and removing from the upper grid
 * clears the matching isSelect flags below, and the upper items can be dragged. Leaving edit mode
 * saves selData as JSON and sends its resIds to the controller.
 */
package com.talroria.shenzhenair.vi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talroria.sdp.api.ControllerInterfaceV2;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.shenzhenair.R;
import com.talroria.shenzhenair.util.ActivityCollector;
import com.talroria.shenzhenair.util.SdpUtils;
import com.talroria.shenzhenair.util.allres.DefaultItemTouchHelper;
import com.talroria.shenzhenair.util.allres.FunctionAdapter;
import com.talroria.shenzhenair.util.allres.FunctionBlockAdapter;
import com.talroria.shenzhenair.util.allres.FunctionItem;
import com.talroria.shenzhenair.util.allres.SFUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部应用：上方为我的应用（编辑时可删除、拖动排序），下方为按分组的全部应用（编辑时可添加）
 */
public class AllResActivity extends Activity implements View.OnClickListener {
    private static final int SPAN = 4;
    private TextView all_res_edit;
    private FunctionBlockAdapter blockAdapter;
    private FunctionAdapter functionAdapter;
    /**
     * This is the list handed to blockAdapter, so both listeners below change it and then refresh.
     */
    private List<FunctionItem> selData;
    private List<FunctionItem> allData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_res);
        SdpUtils.transparentStatusBar(this);
        ActivityCollector.addActivity(this);
        findViewById(R.id.all_res_back).setOnClickListener(this);
        all_res_edit = findViewById(R.id.all_res_edit);
        all_res_edit.setOnClickListener(this);

        // Both lists are loaded once here and are not reloaded while the activity is alive.
        selData = SFUtils.getSelData();
        allData = new SFUtils(this).getAllFunctionWithState();

        RecyclerView myApps = findViewById(R.id.all_res_my);
        myApps.setLayoutManager(new GridLayoutManager(this, SPAN));
        blockAdapter = new FunctionBlockAdapter(this, selData);
        myApps.setAdapter(blockAdapter);

        RecyclerView allApps = findViewById(R.id.all_res_all);
        GridLayoutManager allLayout = new GridLayoutManager(this, SPAN);
        //分组标题占满一行
        allLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, in [header, a, b, c, d, e, header, f], row 1 is the first header,
                // row 2 is a to d, row 3 is e, row 4 is the second header and row 5 is f.
                return allData.get(position).isTitle ? SPAN : 1;
            }
        });
        allApps.setLayoutManager(allLayout);
        functionAdapter = new FunctionAdapter(this, allData);
        allApps.setAdapter(functionAdapter);

        //添加到我的应用
        functionAdapter.setOnItemAddListener(function -> {
            // The add listener returns true after appending.
            selData.add(function);
            blockAdapter.notifyDataSetChanged();
            return true;
        });
        //从我的应用删除后，全部应用中的同一应用可再添加
        blockAdapter.setOnItemRemoveListener(function -> {
            for (FunctionItem item : allData) {
                // All matching non-header items are cleared, not just the first. Items with a null
                // resId never match.
                if (!item.isTitle && item.resId != null && item.resId.equals(function.resId)) {
                    item.isSelect = false;
                }
            }
            functionAdapter.notifyDataSetChanged();
        });

        //编辑时拖动我的应用排序
        new DefaultItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                // Dragging works in all four directions, but only while the block adapter is in
                // edit mode. The swipe flags are always 0.
                return makeMovementFlags(blockAdapter.isShow() ? dragFlags : 0, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The move is reported to blockAdapter with both adapter positions, and returning
                // true accepts it.
                blockAdapter.onItemMove(viewHolder, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                blockAdapter.onItemDismiss(viewHolder);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // onItemSelect is skipped when the drag or swipe state returns to idle or there is
                // no holder.
                if (viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    blockAdapter.onItemSelect(viewHolder);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                blockAdapter.onItemClear(viewHolder);
            }
        }).attachToRecyclerView(myApps);
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the edit button are registered, so any other click here is the
        // edit button.
        if (v.getId() == R.id.all_res_back) {
            finish();
            return;
        }
        // Both adapters must switch together, so the lower grid's add controls follow the upper
        // grid's state.
        boolean edit = !blockAdapter.isShow();
        blockAdapter.setShow(edit);
        functionAdapter.setShow(edit);
        blockAdapter.notifyDataSetChanged();
        functionAdapter.notifyDataSetChanged();
        all_res_edit.setText(edit ? "完成" : "编辑");
        //完成编辑时保存我的应用，并告知控制器（首页按控制器返回的常用应用显示）
        if (!edit) {
            // This is stored in the form SFUtils.getSelData parses, so the next load sees the new
            // order and contents.
            CommonUtils.setSelData(JSONObject.toJSONString(selData));
            List<String> resids = new ArrayList<>();
            for (FunctionItem item : selData) {
                resids.add(item.resId);
            }
            // The resIds are sent in the same order as selData.
            ControllerInterfaceV2.getInstance().savecommonres(resids);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing itself here balances addActivity in onCreate.
        ActivityCollector.removeActivity(this);
    }
}
