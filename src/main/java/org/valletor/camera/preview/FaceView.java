/*
 * Keeps the last face rectangles it was given and outlines each one with a 4-pixel green stroke on
 * every draw. setFaces asks for a redraw, so a new array, or null, appears at once.
 */
package org.valletor.camera.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 在预览上画人脸框，null时清除
 */
public class FaceView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF[] faces;

    public FaceView(Context context) {
        super(context);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setFaces(RectF[] faces) {
        this.faces = faces;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (faces != null) {
            for (RectF face : faces) {
                canvas.drawRect(face, paint);
            }
        }
    }
}
