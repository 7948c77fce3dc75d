/*
 * A RadioButton that draws a red circle holding a white number at its top-right corner.
 * setBadgeNumber stores the number and triggers a redraw, and onDraw draws the badge over the
 * normal button.
 */
package com.talroria.shenzhenair.commonView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 右上角带红色数字角标的RadioButton，数字为-1时不显示角标
 */
public class BadgeRadioButton extends RadioButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeNumber = -1;

    public BadgeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBadgeNumber(int number) {
        badgeNumber = number;
        invalidate();
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any negative number hides the badge, while 0 is still drawn.
        if (badgeNumber < 0) {
            return;
        }
        // The radius comes from the button's text size, so the badge scales with it. For example,
        // a text size of 40 gives a radius of 24 and a centre at (width - 24, 24), touching the
        // top and right edges.
        float radius = getTextSize() * 0.6f;
        float x = getWidth() - radius;
        paint.setColor(Color.RED);
        canvas.drawCircle(x, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getTextSize() * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Moving the baseline down by half of ascent plus descent centres the digits vertically on
        // the circle's centre.
        canvas.drawText(String.valueOf(badgeNumber), x, radius - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
