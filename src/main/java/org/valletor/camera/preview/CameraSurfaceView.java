/*
 * Ties the camera's lifecycle to the surface. Creating the surface opens the camera, and once the
 * camera reports it is open, preview starts on this holder. Size changes are recorded in
 * CameraInterface, and destroying the surface stops the camera. All camera state lives in the
 * CameraInterface singleton.
 */
package org.valletor.camera.preview;

import android.content.Context;
import android.graphics.Point;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valletor.utils.DisplayUtil;

import org.valletor.camera.CameraInterface;

/**
 * 摄像头预览：画面创建时打开摄像头并开始预览，销毁时停止。预览尺寸和画面尺寸交给CameraInterface
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, CameraInterface.CamOpenOverCallback {

    public CameraSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CameraInterface.getInstance().doOpenCamera(this, CameraInterface.getInstance().getCameraId());
    }

    /**
     * 按屏幕的长宽比选择预览尺寸，检测线程按预览尺寸处理帧
     */
    @Override
    public void cameraHasOpened() {
        Point screen = DisplayUtil.getScreenMetrics(getContext());
        // The ratio is the long side over the short side, so a 1080x1920 screen gives about 1.78
        // in either orientation.
        float rate = (float) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
        // The width and height the callback receives are stored back as CameraInterface's rect
        // picture size.
        CameraInterface.getInstance().doStartPreview(getHolder(), rate,
                (width, height) -> CameraInterface.getInstance().setRectPictureSize(new Point(width, height)));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CameraInterface.getInstance().setSurfaceWidth(width);
        CameraInterface.getInstance().setSurfaceHeight(height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraInterface.getInstance().doStopCamera();
    }
}
