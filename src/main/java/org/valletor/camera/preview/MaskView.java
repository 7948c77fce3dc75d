/*
 * Behaves exactly like ImageView; it only gives the mask overlay its own type.
 */
package org.valletor.camera.preview;

import android.content.Context;
import android.widget.ImageView;

/**
 * 预览上方的人形遮罩图
 */
public class MaskView extends ImageView {

    public MaskView(Context context) {
        super(context);
    }
}
