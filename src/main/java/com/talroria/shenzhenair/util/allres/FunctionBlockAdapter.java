/*
 * Shows the user's chosen app cells in a grid that can be reordered by dragging and trimmed in
 * edit mode. onBindViewHolder fills each cell; outside edit mode a tap opens the cell's target
 * according to its linktype, and in edit mode only non-system items show a delete badge. The
 * ItemTouchHelperAdapter methods run during a drag: onItemSelect shrinks the held cell, onItemMove
 * swaps list entries, and onItemClear restores the scale. Callers get the same list through
 * getData, so reordering and removals made here are visible to whoever holds it.
 */
package com.talroria.shenzhenair.util.allres;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.vo.ResourceInfo;
import com.talroria.shenzhenair.R;
import com.talroria.shenzhenair.util.SdpUtils;
import com.talroria.shenzhenair.vi.WebViewActivity;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FunctionBlockAdapter extends RecyclerView.Adapter<FunctionBlockAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Begins empty so that a null constructor argument still yields zero cells.
     */
    private List<FunctionItem> data = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Edit-mode flag; only onBindViewHolder reads it, so it takes effect when rows are rebound.
     */
    private boolean isShow = false;
    private OnItemRemoveListener listener;

    public FunctionBlockAdapter(Context context, List<FunctionItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (data !=null) {
            this.data = data;
        }

    }


    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.layout_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final FunctionItem fi = data.get(position);
        setImage(fi.imageUrl,holder.iv);
        holder.text.setText(fi.name);
        // In edit mode, items with syscom true get no badge, so only user-added items look
        // removable, and taps on the cell itself do nothing.
        if (isShow) {
            if (!fi.syscom) {
                holder.btn.setImageResource(R.mipmap.ic_block_delete);
            } else {
                holder.btn.setImageResource(0);
            }
            holder.itemView.setOnClickListener(null);
        } else {
            holder.btn.setImageResource(0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The open type is fetched on each tap, so its current value decides between
                    // the browser and the in-app WebView.
                    String openType = CommonUtils.getOpenType();
                    // linktype 4 launches the installed package named by url, 5 passes url to
                    // SdpUtils.openWXApplet, and any other value opens url as a web page.
                    if( fi.linktype == 4 || fi.linktype == 5 ) {
                        if (fi.linktype == 4) {
                            //启动本地包名
                            Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(fi.url);

                            // When the package has no launch intent, only the one hard-coded
                            // package falls back to the sHAppsUrl global parameter; every other
                            // package logs an error and shows a not-found toast.
                            if ( appIntent == null ) {
                                if (StringUtils.equals(fi.url, "org.zywx.wbpalmstar.widgetone.uexSZPortal")) {
                                    //如果为集团包名
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    String sHAppsUrl = CommonUtils.getGlobalParameterStr("sHAppsUrl");
                                    if (StringUtils.isNotEmpty(sHAppsUrl)) {
                                        intent.setData(Uri.parse(sHAppsUrl));
                                        context.startActivity(intent);
                                    }else{
                                        CommonUtils.showToast("包名【" + fi.url + "】的应用下载页未配置请检查！");
                                    }
                                } else {
                                    LogUtils.e("操作有误","包名为空或不正确");
                                    CommonUtils.showToast("未找到包名【" + fi.url + "】应用");
                                }
                            } else {
                                appIntent.putExtra("openRlt","success");
                                context.startActivity(appIntent);
                            }
                        }
                        if (fi.linktype == 5) {
                            //跳转到小程序
                            SdpUtils.openWXApplet(context, fi.url);
                        }
                    }else {
                        // "0" means the system browser, with any failure shown as a toast; any
                        // other openType value, null included, goes to WebViewActivity with a
                        // ResourceInfo JSON extra.
                        if ("0".equals(openType)) {
                            //用系统浏览器打开链接地址
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri url = Uri.parse(fi.url);
                                intent.setData(url);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                CommonUtils.showToast("无法访问该地址");
                            }
                        } else {
                            //在内置WebView中打开链接地址
                            ResourceInfo resourceInfo = new ResourceInfo();
                            resourceInfo.setName(fi.name);
                            resourceInfo.setLink(fi.url);
                            Intent intent = new Intent();
                            intent.setClass(context, WebViewActivity.class);
                            intent.putExtra("resourceInfoStr", JSONObject.toJSONString(resourceInfo));
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }
        // The item at the holder's current position (it changes when a cell is dragged) is removed
        // from data even when no listener is set. The listener only receives the removed item. A
        // full rebind follows, so later positions shift down by one.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionItem nav = data.remove(holder.getAdapterPosition());
                if (listener != null) {
                    holder.btn.setImageResource(0);
                    listener.remove(nav);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Maps an icon name to a mipmap id: the "#" prefix is dropped and "-" becomes "_", so
     * "#my-app" becomes "my_app". A blank name uses sdp_other_app, and an unknown name resolves to
     * id 0, which clears the image.
     */
    public void setImage(String iconName,ImageView imageView){
        try {
            //如果图片为空，显示默认的其他应用图片
            if (!TextUtils.isEmpty(iconName)){
                if (iconName.startsWith("#")){
                    iconName = iconName.substring(1);
                }
                int resourceId = context.getResources().getIdentifier(iconName.replaceAll("-", "_"), "mipmap", context.getPackageName());
                imageView.setImageResource(resourceId);
            }else {
                imageView.setImageResource(R.mipmap.sdp_other_app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public void onItemMove(RecyclerView.ViewHolder holder, int fromPosition, int toPosition) {
        // Both positions must be below data.size(); otherwise neither the list nor the view
        // changes. Collections.swap exchanges the two entries, so for [A, B, C] a move from 1 to 2
        // gives [A, C, B], and notifyItemMoved animates that step.
        if (fromPosition < data.size() && toPosition < data.size()) {
            Collections.swap(data, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * Left empty, so a dismiss callback changes neither data nor the view; items leave the list
     * only through the delete button.
     */
    @Override
    public void onItemDismiss(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder holder) {
        // Shrinks the held cell to 80% on both axes while it is dragged. onItemClear must follow
        // to reset it, because a view keeps its scale when its holder is reused.
        holder.itemView.setScaleX(0.8f);
        holder.itemView.setScaleY(0.8f);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder holder) {
        holder.itemView.setScaleX(1f);
        holder.itemView.setScaleY(1f);
    }

    public void setOnItemRemoveListener(OnItemRemoveListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, so a caller reading it after a drag sees the new order, without the
     * removed items.
     */
    public List<FunctionItem> getData() {
        return data;
    }

    /**
     * Swaps in a new list without any notify call and keeps a null list as given, unlike the
     * constructor.
     */
    public void setData(List<FunctionItem> data) {
        this.data = data;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;
        private TextView text;
        private ImageView btn;

        public ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            text = itemView.findViewById(R.id.text);
            btn = itemView.findViewById(R.id.btn);
        }
    }

    /**
     * The item passed has already been taken out of data, so the listener cannot prevent the
     * removal.
     */
    public interface OnItemRemoveListener {
        void remove(FunctionItem function);
    }


}
