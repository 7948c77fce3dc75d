/*
 * Shows a grid of FunctionItem entries that mixes section titles with app cells, and in edit mode
 * lets the user add cells through OnItemAddListener. getItemViewType picks a title row (0) or a
 * cell (1) from isTitle, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it. The isShow flag switches between edit mode, where cells show an add badge and ignore
 * taps, and normal mode, where a tap opens the cell's target according to its linktype. The data
 * list is shared with callers through getData and setData, and neither setShow nor setData
 * notifies, so the caller must trigger a rebind.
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
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FunctionAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * True means edit mode; only onBindViewHolder reads it, so a change takes effect once rows are
     * rebound.
     */
    private boolean isShow = false;
    private OnItemAddListener listener;

    /**
     * Starts empty so that a null list given to the constructor still gives zero rows instead of
     * failing in getItemCount.
     */
    private List<FunctionItem> data = new ArrayList<>();

    /**
     * @param context
     * @param data    默认的nav item的list集合
     */
    public FunctionAdapter(Context context, List<FunctionItem> data) {
        this.context = context;
        if (data != null) {
            this.data = data;
        }
        inflater = LayoutInflater.from(context);
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a title row inflated from layout_function_text; every other value gets a
        // grid cell from layout_grid_item.
        return viewType == 0 ? new TitleViewHolder(inflater.inflate(R.layout.layout_function_text, parent, false)) : new FunctionViewHolder(inflater.inflate(R.layout.layout_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.text.setText(data.get(position).name);
            viewHolder.text.getPaint().setFakeBoldText(true);
        } else {
            FunctionViewHolder functionViewHolder = (FunctionViewHolder) holder;
            final FunctionItem fi = data.get(position);
            setImage(fi.imageUrl,functionViewHolder.iv);
            functionViewHolder.text.setText(fi.name);
            // In edit mode the add badge appears only on cells not yet selected, and the cell's
            // click listener is cleared so that tapping a cell cannot open its target while
            // editing.
            if (isShow) {
                functionViewHolder.btn.setImageResource(!fi.isSelect ? R.mipmap.ic_block_add : 0);
                functionViewHolder.itemView.setOnClickListener(null);
            } else {
                functionViewHolder.btn.setImageResource(0);
                functionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // openType is read when the cell is tapped, not when it is bound.
                        String openType = CommonUtils.getOpenType();
                        // linktype 4 treats url as an installed package name, and linktype 5 hands
                        // url to SdpUtils.openWXApplet; any other value treats url as a web
                        // address.
                        if( fi.linktype == 4 || fi.linktype == 5 ) {
                            if (fi.linktype == 4) {
                                //启动本地包名
                                Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(fi.url);

                                // getLaunchIntentForPackage returns null when no launchable app
                                // has that package. In that case only the one hard-coded package
                                // falls back to opening the sHAppsUrl global parameter with
                                // ACTION_VIEW, and a toast is shown if that parameter is empty;
                                // any other package only logs and shows a toast.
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
                                    // Every successful launch passes the "openRlt" extra with the
                                    // value "success" to the started app.
                                    appIntent.putExtra("openRlt","success");
                                    context.startActivity(appIntent);
                                }
                            }
                            if (fi.linktype == 5) {
                                //跳转到小程序
                                SdpUtils.openWXApplet(context, fi.url);
                            }
                        }else {
                            // openType "0" opens the system browser; any other value, null
                            // included, opens WebViewActivity. The try block turns any failure
                            // while parsing or starting, such as no app handling the URI, into a
                            // toast.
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
            // The add button listener is attached in both modes and reads the item at the position
            // captured at bind time. For an unselected item it asks the listener; only when add
            // returns true is the item marked selected and the whole list rebound, which hides its
            // badge. With no listener set, nothing changes.
            functionViewHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final FunctionItem nav = data.get(position);
                    if (!nav.isSelect) {
                        if (listener != null) {
                            if (listener.add(nav)) {
                                nav.isSelect = true;
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Resolves a cell icon by name from the app's mipmap resources. A leading "#" is dropped and
     * hyphens become underscores, because resource names cannot contain hyphens: "#ic-flight"
     * looks up mipmap "ic_flight". An empty or null name shows sdp_other_app. If no mipmap
     * matches, getIdentifier returns 0 and setImageResource(0) leaves the view without an image.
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
    public int getItemViewType(int position) {
        // 0 marks a title row and 1 an app cell; onCreateViewHolder and onBindViewHolder both
        // branch on these two values.
        return data.get(position).isTitle ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemAddListener(OnItemAddListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller's edits change what is shown
     * after the next notify.
     */
    public List<FunctionItem> getData() {
        return data;
    }

    /**
     * Replaces the list without any notify call, so the caller must notify; unlike the
     * constructor, it stores a null list as given.
     */
    public void setData(List<FunctionItem> data) {
        this.data = data;
    }

    /**
     * Called from the add button; returning true marks the item selected, and returning false
     * leaves it unselected with its add badge still shown.
     */
    public interface OnItemAddListener {
        boolean add(FunctionItem function);
    }

    private class FunctionViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;
        private TextView text;
        private ImageView btn;
        private SquareRelativeLayout squareRelativeLayout;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            text = itemView.findViewById(R.id.text);
            btn = itemView.findViewById(R.id.btn);
            squareRelativeLayout = itemView.findViewById(R.id.item);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public TitleViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }
}
