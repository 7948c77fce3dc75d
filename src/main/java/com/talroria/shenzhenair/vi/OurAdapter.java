/*
 * Builds one full-size, centre-cropped ImageView per banner entry. The image comes from base64
 * data when resType is 1 and from a resource id otherwise.
 */
package com.talroria.shenzhenair.vi;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talroria.shenzhenair.vo.DataBean;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import java.util.List;

/**
 * 首页轮播图：resType为1时显示imageResStr中的base64图片，否则显示imageRes资源
 */
public class OurAdapter extends StaticPagerAdapter {
    private List<DataBean> data;

    public OurAdapter(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        DataBean bean = data.get(position);
        // A new ImageView is created for every call, and none is reused.
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (bean.resType == 1) {
            // Invalid base64 makes Base64.decode throw IllegalArgumentException.
            byte[] image = Base64.decode(bean.imageResStr, Base64.DEFAULT);
            // If the bytes are not an image, decodeByteArray returns null and the page shows
            // nothing.
            view.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        } else {
            // Any resType other than 1, including 0, takes this branch.
            view.setImageResource(bean.imageRes);
        }
        return view;
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
