/*
 * Runs a legacy Android camera for face liveness checks. The preview callback turns each frame
 * into a bitmap and puts it in a one-slot queue. A background worker crops each frame to 4:3,
 * scales it to 640x480 and rotates it upright. It then runs either a timed silent check, when no
 * action list is set, or a pre-check followed by the configured actions. It reports faces, steps
 * and voice prompts through listeners that it installs on the shared HJMatch engine. Kept face
 * images are compressed, Base64-encoded and delivered through the living callback, together with a
 * JSON record of each step. State lives in the single getInstance object and is used in this
 * order: initHJMatch, then camera open and preview, action setup, and startLive.
 */
package org.valletor.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;

import com.valletor.face.FaceImage;
import com.valletor.match.HJMatch;
import com.valletor.socialface.LvingHelper;
import com.valletor.utils.CamParaUtil;
import com.valletor.utils.DataEnvelopeUtils;
import com.valletor.utils.FastYUVtoRGB;
import com.valletor.utils.FileUtil;
import com.valletor.utils.ImageBase64Util;
import com.valletor.utils.ImageUtil;
import com.valletor.utils.MyLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraInterface {
    private final static String TAG = "HJSoft";
    /**
     * Shared engine. It stays null until initHJMatch creates it, and goes back to null after a
     * non-zero init status or destroyEngine.
     */
    public static HJMatch hjMatch = null;
    private Camera mCamera;
    private Camera.Parameters mParams;
    private boolean isPreviewing = false;
    private Context mContext;
    private List<Camera.Size> previewSizeList;
    /**
     * Camera id 1 is treated as the mirrored camera: frames are rotated by -90 instead of 90, and
     * face x coordinates are flipped in getRectF.
     */
    private int mCameraId = 1;
    private SurfaceHolder mSurfaceHolder;
    private VoiceTextCallback mVoiceTextCallback;
    /**
     * The callback receives voice text from the engine's voiceTextListener during action checks.
     * It must be set before an action check runs.
     */
    public void setVoiceTextCallback(VoiceTextCallback voiceTextCallback) {
        mVoiceTextCallback = voiceTextCallback;
    }

    private FaceDetectionListener mFaceDetectionListener;
    private CamerraLivingCallback mLivingCallback;
    /**
     * Static and shared by all instances. The worker only processes a frame when both x and y are
     * positive; otherwise it drops the frame.
     */
    private static Point rectPictureSize = new Point();
    public void setRectPictureSize(Point rectPictureSize) {
        // Writes the static field through this, so the value applies to every user of the class.
        this.rectPictureSize = rectPictureSize;
    }

    public int screenWidth, screenHeight;
    private int resultShowTime = 2;
    private FastYUVtoRGB fastYUVtoRGB;

    public void showSwitchCamera(boolean show) {
        this.show = show;
    }

    public boolean isShowSwitchCamera() {
        return show;
    }

    private boolean show = true;
    /**
     * In seconds. The silent check times out after waitingTime * 1000 ms, so 15 gives 15000 ms.
     * The value is also passed to the engine when initialisation completes.
     */
    private int waitingTime = 15;
    /**
     * In seconds. It is copied to the engine as milliseconds only inside initComplete, so a later
     * change reaches the engine only through a new initialisation.
     */
    private int time = 10;
    /**
     * Becomes the file name prefix of the recorded video, as code_temp.mp4. A null code produces
     * the name null_temp.mp4.
     */
    private String code;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public Handler getFaceHandler() {
        return faceHandler;
    }

    public void setFaceHandler(Handler faceHandler) {
        this.faceHandler = faceHandler;
    }

    private static Handler faceHandler;


    public int getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(int waitingTime) {
        this.waitingTime = waitingTime;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getResultShowTime() {
        return resultShowTime;
    }

    public void setResultShowTime(int resultShowTime) {
        this.resultShowTime = resultShowTime;
    }

    /**
     * Rebuilt by launchBitmap, with one encoded string for each kept image.
     */
    CopyOnWriteArrayList<String> bestImageList;

    /**
     * Static loop condition of the worker. initLivingParam sets it true. stopCheck, a full pass
     * and a failed action set it false.
     */
    private static boolean startThread = false;

    /**
     * Gates setRamActions. setActions clears it, so a random sequence is used only if
     * setStartRam(true) comes after setActions.
     */
    private boolean startRam = false;

    /**
     * Reset to true on every action-mode pass. The failure branch of the detection listener clears
     * it, which stops sendFace from posting a face box for that frame.
     */
    private boolean checkPass = true;

    /**
     * Becomes true when the engine reports a successful action -1. Until then, every pass runs the
     * pre-check path.
     */
    private static boolean startLiving;


    private Bitmap bitmap = null;
    /**
     * Images kept for the result. setBestImg caps the list at rePhotoNum by evicting the
     * lowest-confidence entry.
     */
    private CopyOnWriteArrayList<BestBitmapModel> bitmaps = new CopyOnWriteArrayList<BestBitmapModel>();

    /**
     * Pairs a kept image with the face model that ranks it. The silent path stores only the
     * bitmap.
     */
    public class BestBitmapModel {

        private Bitmap bitmap;
        private FaceImage.YYLFaceModel faceModel;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public FaceImage.YYLFaceModel getFaceModel() {
            return faceModel;
        }

        public void setFaceModel(FaceImage.YYLFaceModel faceModel) {
            this.faceModel = faceModel;
        }
    }

    /**
     * The confidence that a new face must exceed once the list is full. A scan sets it to the
     * lowest kept confidence. After an eviction it still holds the evicted image's value.
     */
    private float bestConfidence;
    private FaceImage.YYLFaceModel bestFaceModel;
    private float bestQu;

    /**
     * Index of the lowest-confidence kept image. A value of -1 makes the next scan restart from
     * the first entry.
     */
    int lowIndex = -1;

    private Bitmap bestBitmap;

    private final int PHOTO_CNT = 1;

    public void setIsFrontage(int isFrontage) {
        this.isFrontage = isFrontage;
    }

    /**
     * Upper width passed to the preview size choice in doStartPreview. setPreviewWidth changes it.
     */
    private int maxWidth = 1920;

    public void setSurfaceWidth(int surfaceWidth) {
        this.surfaceWidth = surfaceWidth;
    }

    public void setSurfaceHeight(int surfaceHeight) {
        this.surfaceHeight = surfaceHeight;
    }

    private int surfaceWidth;
    /**
     * surfaceHeight scales face boxes from frame coordinates to view coordinates in getRectF. It
     * has to be set before tracking gives useful boxes.
     */
    private int surfaceHeight;
    /**
     * Action type passed to CheckLiving. It is -1 until an action is chosen, and type 0 is sent as
     * 4.
     */
    private int currentType = -1;

    static long sTime = 0;

    /**
     * Identity of the current worker. Setting it to null makes a running loop exit at its next
     * check, and the preview callback starts a new worker when it sees null.
     */
    volatile Thread faceEyeThread;
    /**
     * The preview callback adds a frame only when the queue is empty. While one frame waits, later
     * frames are dropped, so the worker receives at most one pending frame.
     */
    private ConcurrentLinkedQueue<Bitmap> queue= new ConcurrentLinkedQueue<Bitmap>();

    Runnable eyeRunnable = new Runnable() {
        @Override
        public void run() {
            // overMatch is set false while the worker runs and true at the end of each pass that
            // reaches the bottom of the loop.
            overMatch = false;
            Bitmap cut = null;
            // Worker loop: takes the newest preview frame, crops, scales and rotates it, then runs
            // silent or action checks. It runs while the static startThread is true and it is still
            // faceEyeThread, so stopCheck, a finished run or a new run's initLivingParam ends it.
            while (startThread && faceEyeThread == Thread.currentThread()) {
                if (startThread) {
                    System.gc();
                    // The previous pass's frame is released only here, because the checks below
                    // still read cut after they run.
                    if (cut != null && !cut.isRecycled()) {
                        cut.recycle();
                    }
                    cut = queue.poll();
                    if (cut != null && startThread) {
                        // 裁剪为4:3后缩放到640x480
                        Bitmap crop = cropBitmap(cut);
                        Bitmap zoom = zoomImg(crop, 640, 480);

                        // crop is released once it has been scaled, except when zoomImg returned
                        // the same object.
                        if(crop != null && crop != zoom && !crop.isRecycled()) {
                            crop.recycle();
                        }

                        try {
                            // rectPictureSize only gates processing; its values are not used for
                            // any size below.
                            int picWidth = rectPictureSize.x;
                            int picHeight = rectPictureSize.y;

                            if (picWidth > 0 && picHeight > 0) {
                                // Preview data is in sensor orientation whatever the display
                                // orientation is, so every frame is turned upright here. For a
                                // 640x480 input the result is 480x640.
                                int angle = 90;
                                if (CameraInterface.getInstance().getCameraId() == 1) {
                                    angle = -90;
                                }
                                Bitmap map = CameraInterface.rotaingImageView(angle, zoom);
                                // 检测区域：图像中央，宽为图像宽度的0.6，高为图像高度的2/3
                                int rectWidth = (int) (map.getWidth() * 1.2) / 2;
                                int rectheight = map.getHeight() * 2 / 3;
                                int left = map.getWidth()/2 - rectWidth/2;
                                int top = (map.getHeight() - rectheight)/2;
                                // For a 480x640 map: rectWidth = (int)(576.0)/2 = 288, rectheight
                                // = 426, left = 240 - 144 = 96, top = 107. The rect is therefore
                                // 96,107 to 384,533.
                                Rect rect = new Rect(left, top, left + rectWidth, top + rectheight);

                                if(zoom != null) {
                                    zoom.recycle();
                                }

                                // No action list means silent mode. Timing starts at the first
                                // processed frame, and checkLivingTime = 0 means timing has not
                                // started.
                                if (mTypeGroup == null) {
                                    if (checkLivingTime == 0) {
                                        checkLivingTime = System.currentTimeMillis();
                                    }
                                    if (System.currentTimeMillis() - checkLivingTime >= waitingTime * 1000) {
                                        // On timeout the failure record is reported and the worker
                                        // returns. startThread stays true and faceEyeThread still
                                        // points at this finished thread, so no new worker starts
                                        // until initLivingParam resets it.
                                        JSONObject o = new JSONObject();
                                        o.put("actionId", -1);
                                        o.put("success", false);
                                        o.put("errorMsg", "检测超时，静默活体检测失败");
                                        jsonArray.put(o);
                                        result.put("result", jsonArray);
                                        mLivingCallback.livingCallback(false,"", result);
                                        map.recycle();
                                        checkLivingTime = 0;
                                        return;
                                    } else {
                                        // The engine fills this single face slot during
                                        // checkLiving.
                                        FaceImage.YYLFaceModel faceRects[]  = new FaceImage.YYLFaceModel[1];
                                        for (int iLoop = 0; iLoop < 1; iLoop++) {
                                            faceRects[iLoop] = hjMatch.feImage.new YYLFaceModel();
                                        }

                                        float confidences = hjMatch.checkLiving(map, faceRects, 1, rect);

                                        float confMin = 80f;

                                        // A frame succeeds only if its confidence is at least 80
                                        // and the face passes the size and pose rules. The rotated
                                        // map then becomes the only kept image, launchBitmap
                                        // delivers it, and the worker ends.
                                        if(confidences >= confMin && checkBestImg(faceRects[0], map, cut)) {
                                            BestBitmapModel model = new BestBitmapModel();

                                            JSONObject o = new JSONObject();
                                            o.put("actionId", -1);
                                            o.put("success", true);
                                            jsonArray.put(o);
                                            result.put("result", jsonArray);
                                            model.setBitmap(map);
                                            bitmaps.add(model);
                                            launchBitmap();
                                            checkLivingTime = 0;
                                            return;
                                        }
                                        // A frame that fails is released, and the timeout clock
                                        // keeps running.
                                        map.recycle();
                                    }
                                    continue;
                                }
                                int passedCount = 0;
                                for (int i = 0; i < mTypeGroup.length; i++) {
                                    if (mPassMark[i]) {
                                        passedCount++;
                                    }
                                }

                                // All actions are marked and the list holds exactly rePhotoNum
                                // images. The images are delivered, the worker is stopped, the
                                // marks are cleared and the face overlay is removed.
                                if (passedCount == mTypeGroup.length && bitmaps != null && bitmaps.size() == rePhotoNum) {
                                    MyLog.e(TAG, "***** sucess **  活体检测成功 *********");
                                    launchBitmap();
                                    startThread = false;
                                    faceEyeThread = null;
                                    hjMatch.clearVoice();
                                    for(int j = 0; j < mPassMark.length; j++){
                                        mPassMark[j] = false;
                                    }
                                    sendFace(null, 0, 0, 0, 0);
                                    return;
                                } else if (passedCount == mTypeGroup.length && bitmaps != null && bitmaps.size() < rePhotoNum) {
                                    HJMatch.FeatResult result = CameraInterface.hjMatch.CheckLiving(map, currentType, rect);
                                    setBestImg(map, cut, result);
                                }

                                checkPass = true;

                                // The listeners are reassigned on every pass. They read and write
                                // process, mPassMark, jsonArray and result, which the loop below
                                // relies on.
                                hjMatch.mLivingListener = new HJMatch.livingListener() {
                                    @Override
                                    public void onResult(int actionId, boolean success, String errorMsg) {
                                        JSONObject o = new JSONObject();
                                        try {
                                            o.put("actionId", actionId);
                                            o.put("success", success);
                                            if(!success){
                                                o.put("errorMsg", "静默活体失败");
                                            }
                                            jsonArray.put(o);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                hjMatch.mDetectListener = new HJMatch.detectionListener() {
                                    @Override
                                    public void actionCallback(int action) {
                                        mLivingCallback.actionCallback(action);
                                    }

                                    @Override
                                    public void onResult(int action, boolean success, String errorMsg) {
                                        JSONObject o = new JSONObject();
                                        // A successful action -1 (the pre-check) is not recorded;
                                        // every other outcome is appended.
                                        if (action != -1 ||  !success) {
                                            try {
                                                o.put("actionId", action);
                                                o.put("success", success);
                                                if (!success) {
                                                    o.put("errorMsg", errorMsg);
                                                }
                                                jsonArray.put(o);
                                                result.put("result", jsonArray);
                                            } catch (JSONException e) {
                                                e.fillInStackTrace();
                                            }
                                        }

                                        MyLog.e("CameraInterface", "*** devuser ** order: " + action + " ** isPass: " + success);
                                        // Action -1 starts the action stage at index 0. Any other
                                        // success marks mPassMark[process], advances process and
                                        // then sleeps the calling thread for 500 ms.
                                        if (success) {
                                            boolean beforeFirstAction = false;
                                            if (process == -1) {
                                                beforeFirstAction = true;
                                            }
                                            if(action == -1){
                                                startLiving = true;
                                                process = 0;
                                            } else {
                                                mPassMark[process] = success;
                                                process++;

                                                try {
                                                    Thread.sleep(500);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (beforeFirstAction || process > 0 && mTypeGroup.length > process) {
                                                int type = mTypeGroup[process];
                                            }
                                        } else {
                                            // On any failure the run ends. Marks and process are
                                            // reset, the worker is told to stop after this pass,
                                            // the accumulated result is reported with empty data,
                                            // and the overlay is cleared.
                                            checkPass = false;
                                            MyLog.e(TAG, "********  playVoic ***** 验证失败 *****");
                                            process = -1;
                                            startThread = false;
                                            faceEyeThread = null;
                                            hjMatch.clearVoice();
                                            for(int j = 0; j < mPassMark.length; j++){
                                                mPassMark[j] = false;
                                            }
                                            mLivingCallback.livingCallback(false, "", result);
                                            sendFace(null, 0, 0, 0, 0);
                                        }
                                    }

                                };

                                // Only logs the engine's verification result.
                                hjMatch.verifyLivingInterface = new HJMatch.VerifyLivingInterface() {
                                    @Override
                                    public void onLivingResult(boolean b) {
                                        MyLog.e("CameraInterface", "verifyLivingInterface" + b);
                                    }
                                };

                                hjMatch.mVoiceTextListener = new HJMatch.voiceTextListener() {
                                    @Override
                                    public void onResult(String voice) {
                                        mVoiceTextCallback.voiceTextCallback(voice);
                                    }
                                };

                                // Frames go through the pre-check with currentType until the
                                // engine reports action -1 and exactly rePhotoNum images are kept.
                                // Actions are therefore checked only after the image list is full.
                                if(!startLiving || bitmaps == null || bitmaps.size() != rePhotoNum) {
                                    MyLog.e("HJSoft", "***** bitmaps  size **  " + (bitmaps != null? bitmaps.size(): 0));

                                    // sendFace runs before setBestImg here, so on camera 1 the
                                    // face model already holds the mirrored x values written by
                                    // getRectF.
                                    HJMatch.FeatResult result = CameraInterface.hjMatch.CheckLiving(map, currentType, rect);
                                    if (checkPass) {
                                        sendFace(result, cut.getWidth(), cut.getHeight(), map.getWidth(),map.getHeight());
                                    }
                                    setBestImg(map, cut, result);
                                    continue;
                                }
                                for (int i = 0; i < mPassMark.length; i++) {
                                    MyLog.e("HJSoft", "***** sucess ** mPassMark ** [" + i + "]: " + mPassMark[i]);
                                }
                                MyLog.e("HJSoft", "***** sucess ** process ** [" + process + "]");
                                // The pending action is taken from mTypeGroup[process]. When that
                                // action is already marked, or process has run past the list, the
                                // pass falls through to the end of the loop, and the next pass
                                // reaches the all-passed check.
                                if (mTypeGroup.length > process) {
                                    currentType = mTypeGroup[process];
                                    if (currentType == 0) {
                                        currentType = 4;
                                    }
                                    MyLog.e("HJSoft", "***** sucess ** mPassMark ** [" + mPassMark[process] + "]");

                                    if (!mPassMark[process]) {
                                        MyLog.e("HJSoft", "***** sucess ** type ** [" + currentType + "]");

                                        HJMatch.FeatResult result = CameraInterface.hjMatch.CheckLiving(map, currentType, rect);

                                        setBestImg(map, cut, result);
                                        if (checkPass) {
                                            sendFace(result, cut.getWidth(), cut.getHeight(), map.getWidth(),map.getHeight());
                                        }
                                        continue;
                                    }
                                }
                            } else {
                                // Without a picture size the frame is discarded.
                                zoom.recycle();
                                continue;
                            }
                        } catch (Exception e) {
                            // An exception only drops this frame. cut is released at the start of
                            // the next pass.
                            e.printStackTrace();
                            continue;

                        }
                    } else {
                        try {
                            // Idle wait while the queue is empty.
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }
                }
                // Reached after an idle wait or a fall-through pass. It clears the face overlay.
                sendFace(null, 0,0,0,0);
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                overMatch = true;
            }
        }
    };

    private boolean mStartedFlg = false;    //是否正在录像
    private boolean mIsPlay = false;        //是否正在播放
    private MediaRecorder mRecorder;        //录制视频的类
    /**
     * Records MPEG-4 at 640x480 and 30 fps, at 3 * 1024 * 1024 = 3145728 bits per second with
     * orientation hint 270, for at most 30 s. The output file is path/code_temp.mp4. MediaRecorder
     * requires the sources, then the output format, then the encoders before prepare, which is why
     * the setters come in this order. With a null path nothing is started.
     */
    public void Videotape() {
        if (!mStartedFlg) {
            if (mRecorder == null)
                mRecorder = new MediaRecorder();    //创建mediarecorder对象
            try {
                // The app's open camera is handed over; without one the recorder opens its own.
                if (mCamera != null) {
                    // A camera must be unlocked before MediaRecorder can use it.
                    mCamera.unlock();
                    mRecorder.setCamera(mCamera);
                }
                // 设置麦克风
                mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
                mRecorder.setVideoSize(640,480);
                mRecorder.setVideoFrameRate(30);
                mRecorder.setVideoEncodingBitRate(3 * 1024 * 1024);
                mRecorder.setOrientationHint(270);
                mRecorder.setMaxDuration(30 * 1000);
                if (path != null) {
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Concatenating dir uses its path string, so the output file becomes path +
                    // "/" + code + "_temp.mp4".
                    mRecorder.setOutputFile(dir + "/" + getCode()+"_temp.mp4");
                    mRecorder.prepare();
                    mRecorder.start();
                    mStartedFlg = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void StopVideotape()
    {
        // Stop is attempted only when a recording was started.
        if(mStartedFlg){
            try {
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
            }
        }
        // The flag is cleared and the recorder released even if stop throws, so the next Videotape
        // call can start again.
        mStartedFlg = false;
    }

    /**
     * Base folder for recorded video. Videotape creates it when it is missing.
     */
    public String path = "/sdcard/SocialFace";

    private boolean living = false;


    private static CameraInterface mCameraInterface;

    /**
     * Called from doOpenCamera right after the camera opens.
     */
    public interface CamOpenOverCallback{

        void cameraHasOpened();
    }

    /**
     * Receives the chosen preview size from doStartPreview.
     */
    public interface CamInitCallback{

        void cameraInitCallback(int with, int height);
    }


    /**
     * actionCallback forwards action ids from the engine. livingCallback carries success, the
     * comma-joined Base64 images (empty on failure) and the result object, whose "result" array
     * holds actionId, success and an optional errorMsg per step.
     */
    public interface CamerraLivingCallback{

        void actionCallback(int actionId);

        void livingCallback(boolean success, String data, JSONObject jsonObject);
    }

    public interface VoiceTextCallback {

        void voiceTextCallback(String voice);
    }

    public interface CamPreviewCallback{

        void previewCallback(int with, int height);
    }

    /**
     * Receives face boxes in view coordinates, or null to clear the overlay.
     */
    public interface FaceDetectionListener {

        void faceDetectionListener(RectF[] rect);
    }

    public void setCamPreviewCallback(CamPreviewCallback camPreviewCallback) {
        this.camPreviewCallback = camPreviewCallback;
    }
    private CamPreviewCallback camPreviewCallback;

    public void setFaceDetectionListener(FaceDetectionListener faceDetectionListener) {
        this.mFaceDetectionListener = faceDetectionListener;
    }

    /**
     * Lazily creates the shared instance. The method is synchronized, so concurrent first calls
     * make one object.
     */
    public static synchronized CameraInterface getInstance(){
        if(mCameraInterface==null){
            mCameraInterface =new CameraInterface();
        }
        return mCameraInterface;
    }

    public int initHJMatch(Context context, String appId, final String secretId, String licServerHost, final HJMatch.CallBack callBack) {
        // Uses default verify confidence 75 and quality 80.
        return initHJMatch(context, appId, secretId, licServerHost, 75, 80, callBack);
    }

    public int initHJMatch(Context context, String appId, final String secretId, String licServerHost, int verifyConf, int quality, final HJMatch.CallBack callBack) {
        // The engine is built only once. A later call skips initialisation and reports status 0 at
        // once.
        if(hjMatch == null) {
            this.mContext = context;
            fastYUVtoRGB = new FastYUVtoRGB(context);
            hjMatch = new HJMatch(context);
            hjMatch.setConfidence(verifyConf);
            hjMatch.setQuality(quality);
            hjMatch.initHJMatch(appId, secretId, licServerHost, new HJMatch.CallBack() {
                @Override
                public void initComplete(int status) {

                    // A non-zero status destroys the engine and nulls the static field, so the
                    // next call builds a new one.
                    if (status != 0) {
                        hjMatch.destroyEngine();
                        hjMatch = null;
                    }

                    if (hjMatch != null) {
                        hjMatch.setnLivenessTimeOut(getTime() * 1000);
                        hjMatch.setWaitingTime(getWaitingTime());
                    }
                    callBack.initComplete(status);
                    Log.i(TAG, "算法初始化完成" + status);
                }

                @Override
                public void initError(String errorMsg) {
                    callBack.initError(errorMsg);

                }
            });
            Log.i(TAG, "获取算法成功");
        } else {
            callBack.initComplete(0);
        }
        // The return value is always 0; the real status arrives through callBack.
        hjMatch.playErrorVoice = true;
        return 0;
    }

    public boolean cameraHasOpened = false;
    /**
     * Camera.open throws when the camera cannot be opened. cameraHasOpened is set here only when a
     * callback is given, but doStartPreview also sets it.
     */
    public void doOpenCamera(CamOpenOverCallback callback, int cameraID){
        MyLog.i(TAG, "Camera open....");
        mCamera = Camera.open(cameraID);
        mCameraId = cameraID;
        if(callback!=null){
            callback.cameraHasOpened();
            cameraHasOpened = true;
        }
    }


    /**
     * Picks the picture size (width limit 1280) and the preview size (limit maxWidth) from the
     * supported lists for previewRate. It records the preview size as screenWidth and screenHeight
     * in sensor orientation, then starts the preview with the frame callback attached.
     */
    public void doStartPreview(SurfaceHolder holder, float previewRate, CamInitCallback camInitCallback){
        previewSizeList = new ArrayList<Camera.Size>();
        this.mSurfaceHolder = holder;
        MyLog.i(TAG, "doStartPreview...");

        if(mCamera!=null){
            mParams = mCamera.getParameters();
            mParams.setPictureFormat(ImageFormat.JPEG);//设置拍照后存储的图片格式
            CamParaUtil.getInstance().printSupportPictureSize(mParams);
            CamParaUtil.getInstance().printSupportPreviewSize(mParams);

            //根据当前窗体大小和图片分辨率做出最适合的选择。
            Camera.Size picSize = CamParaUtil.getInstance().getPropPictureSize(
                    mParams.getSupportedPictureSizes(), previewRate, 1280);
            mParams.setPictureSize(picSize.width, picSize.height);
            Camera.Size preSize = CamParaUtil.getInstance().getPropPreviewSize(
                    mParams.getSupportedPreviewSizes(), previewRate, maxWidth);
            mParams.setPreviewSize(preSize.width, preSize.height);
            screenWidth = preSize.width;
            screenHeight = preSize.height;

            // This turns only the on-screen preview; callback frame data stays in sensor
            // orientation, so the worker rotates frames itself.
            mCamera.setDisplayOrientation(90);

            CamParaUtil.getInstance().printSupportFocusMode(mParams);
            List<String> focusModes = mParams.getSupportedFocusModes();
            // Continuous focus is used only if the camera lists it; otherwise the default focus
            // mode stays.
            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);//连续对焦
            }
            // An IOException from setPreviewDisplay skips the start and the callback registration,
            // but isPreviewing is still set below.
            try {
                mCamera.setParameters(mParams);
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
                mCamera.setPreviewCallback(previewCallback);
            } catch (IOException e) {
                e.printStackTrace();
            }
            isPreviewing = true;
            mPreviwRate = screenWidth / screenHeight;
            // Parameters are read again so the log shows the sizes the camera actually accepted.
            mParams=mCamera.getParameters();
            MyLog.i(TAG, "最终设置:PreviewSize--With = " + mParams.getPreviewSize().width
                    + "Height = " + mParams.getPreviewSize().height);
            MyLog.i(TAG, "最终设置:PictureSize--With = " + mParams.getPictureSize().width
                    + "Height = " + mParams.getPictureSize().height);
            MyLog.i(TAG, "最终设置:Zoom-- = " + mParams.getZoom());


            if(camInitCallback!=null){
                camInitCallback.cameraInitCallback(screenWidth, screenHeight);
            }
            cameraHasOpened = true;

            if(camPreviewCallback!=null){
               camPreviewCallback.previewCallback(screenWidth, screenHeight);
            }
        }

    }

    long currentTime = System.currentTimeMillis();

    /**
     * Runs for every preview frame. It does nothing until initHJMatch has created the converter
     * and a camera is open.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // getCameraParams asks the camera on every frame and returns null once the camera is
            // closed, which ends handling for that frame.
            Camera.Parameters parameters = getCameraParams();

            if (parameters == null) {
                return;
            }

            Bitmap  mBitmap = null;
            int format = parameters.getPreviewFormat();
            int w = parameters.getPreviewSize().width;
            int h = parameters.getPreviewSize().height;

            Rect rect = new Rect(0, 0, w, h);
            YuvImage yuvImage = new YuvImage(data, format, w, h, null);
            try {
                if (fastYUVtoRGB != null) {
                    mBitmap = fastYUVtoRGB.convertYUVtoRGB(data,w,h);
                    if(living) {
                        queue.clear();
                        living = false;
                    } else {
                        // Starts a worker lazily when none is recorded. A worker started while
                        // startThread is false exits at once but stays recorded.
                        if (faceEyeThread == null) {
                            faceEyeThread = new Thread(eyeRunnable);
                            faceEyeThread.start();
                        }
                        // Single-slot hand-off: a frame is queued only when nothing is waiting.
                        if (queue.size() < 1) {
                            queue.add(mBitmap);
                        }
                    }
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    };
    private boolean overMatch = true;
    private long matchTime = 0;

    /**
     * The frame callback is removed before stopping and releasing, so no frame arrives for a
     * released camera. Nothing happens unless the camera is both present and marked open.
     */
    public void doStopCamera(){
        if(null != mCamera && cameraHasOpened)
        {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            isPreviewing = false;
            mPreviwRate = -1f;
            mCamera.release();
            mCamera = null;
            cameraHasOpened = false;

        }
    }

    /**
     * 获取Camera参数
     */
    public Camera.Parameters getCameraParams(){
        // Refreshes mParams from the camera on every call.
        if (mCamera != null) {
            mParams = mCamera.getParameters();
            return mParams;
        }
        return null;
    }

    public Camera getCameraDevice(){
        return mCamera;
    }

    public int getCameraId(){
        return mCameraId;
    }

    public boolean isStartRam() {
        return startRam;
    }

    public void setStartRam(boolean startRam) {
        this.startRam = startRam;
    }

    private float mPreviwRate = -1f;

    /**
     * Rotates with filtering and recycles the input whenever a new bitmap is produced, so callers
     * must not use the input afterwards. A 640x480 bitmap turned by ±90 becomes 480x640.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if(resizedBitmap!= bitmap && bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    /**
     * 拍照瞬间调用
     */
    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback()
    {
        public void onShutter()
        {
            MyLog.i(TAG, "myShutterCallback:onShutter...");
        }
    };
    /**
     * 获得没有压缩过的图片数据
     */
    Camera.PictureCallback mRawCallback = new Camera.PictureCallback()
    {
        public void onPictureTaken(byte[] data, Camera camera)
        {
            MyLog.i(TAG, "myRawCallback:onPictureTaken...");

        }
    };
    /**
     * 创建jpeg图片回调数据对象
     */
    Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback()
    {
        // Decodes the JPEG into the bitmap field. Preview stops after takePicture, so it is
        // restarted here and isPreviewing is set again.
        public void onPictureTaken(byte[] data, Camera camera)
        {
            MyLog.i(TAG, "myJpegCallback:onPictureTaken...");
            if(null != data){
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);//data是字节数据，将其解析成位图
                mCamera.stopPreview();
            }
            if(bitmap != null) {
                getInstance().getCameraId();
            }
            mCamera.startPreview();//开始预览
            isPreviewing = true;
        }
    };
    private String tarPath = "/living/";

    /**
     * Lists camera ids 0 to count - 1, so two cameras give [0,1].
     */
    public JSONArray getCameraList(){
        JSONArray jsonArray = new JSONArray();
        int count = Camera.getNumberOfCameras();//返回设备上可用的摄像头数量

        for(int i = 0; i < count; i++){
            jsonArray.put(i);
        }
        return jsonArray;
    }

    /**
     * Closes the current camera and reopens id only if a surface was given before. It restarts the
     * preview with the current aspect ratio, for example 1920/1080 ≈ 1.778. Success is reported
     * even when no surface exists and the camera stays closed; null is returned only if writing
     * the result fails.
     */
    public JSONObject setCamera(int id){
        try {
            JSONObject result = new JSONObject();
            try {
                doStopCamera();
                MyLog.i(TAG, "Camera open....");
                mCameraId = id;
                if(mSurfaceHolder != null) {
                    mCamera = Camera.open(id);
                    isPreviewing = false;
                    getInstance().doStartPreview(mSurfaceHolder, (float) screenWidth / screenHeight, null);
                }

                result.put("success", true);
                result.put("msg", "摄像头开启成功");
            } catch (Exception e) {
                result.put("success", false);
                result.put("msg", "摄像头开启失败：" + e.getMessage());
            }

            return result;
        } catch (JSONException e) {
            e.fillInStackTrace();
        }
        return null;
    }

    public void setPreviewWidth(int width){
        this.maxWidth = width;
    }

    /**
     * Fixed list of ids 1 to 3: shake head, nod, open mouth.
     */
    public JSONArray getActions(){
        JSONArray jsonArray = new JSONArray();

        try {
            JSONObject object = new JSONObject();
            object.put("id",1);
            object.put("describe","摇头");
            jsonArray.put(object);

            object = new JSONObject();
            object.put("id",2);
            object.put("describe","点头");
            jsonArray.put(object);

            object = new JSONObject();
            object.put("id",3);
            object.put("describe","张嘴");
            jsonArray.put(object);
        } catch (JSONException e) {
            e.fillInStackTrace();
        }
        return jsonArray;
    }

    /**
     * Default sequence with one pass mark per action. Type 0 is sent to the engine as 4.
     */
    private int[] mTypeGroup = new int[]{3, 0, 2, 1};
    private boolean[] mPassMark = new boolean[]{false, false, false, false};
    /**
     * null selects silent mode. Otherwise the types are copied and all marks are cleared. The call
     * also turns off random actions and restarts the run state.
     */
    public void setActions(Integer[] type){
        startRam = false;
        if (type == null) {
            mTypeGroup = null;
            mPassMark = null;
        } else {
            mTypeGroup = new int[type.length];
            mPassMark = new boolean[type.length];
            for(int i = 0; i < type.length; i++) {
                mTypeGroup[i] = type[i];
                mPassMark[i] = false;
            }
        }

        initLivingParam();
    }

    /**
     * Runs only when startRam is set. count is capped at the 3 listed actions, so 5 becomes 3. The
     * shuffled values 1 to 3 then fill the first count slots. A count of 0 gives empty arrays, so
     * the all-passed check holds at once.
     */
    public void setRamActions(int count){

        if (startRam) {
            JSONArray jsonArray = getActions();
            if (jsonArray.length() < count) {
                count = jsonArray.length();
            }
            Integer[] integers = getSequence(3);
            mTypeGroup = new int[count];
            mPassMark = new boolean[count];
            for (int i = 0; i < count; i++) {
                mTypeGroup[i] = integers[i];
                mPassMark[i] = false;
            }

            initLivingParam();
        }
    }

    /**
     * Reopens the camera with the new id only if one is already open, then stores tracking and the
     * callback and resets the run.
     */
    public void startLive(int cameraId, boolean track, CamerraLivingCallback livingCallback){

        this.mCameraId = cameraId;
        if(cameraHasOpened){
            setCamera(cameraId);
        }
        this.track = track;

        this.mLivingCallback = livingCallback;

        initLivingParam();

    }

    /**
     * Resets all per-run state. Setting startThread true while clearing faceEyeThread makes an old
     * worker exit at its next check and lets the next preview frame start a fresh one.
     */
    private void initLivingParam() {
        currentType = -1;
        startThread = true;
        overMatch = true;
        matchTime = 0;
        sTime = 0;
        hasResult = false;
        msgTime = System.currentTimeMillis();
        living = false;
        process = -1;
        this.result = new JSONObject();
        this.jsonArray = new JSONArray();
        startLiving = false;

        bestBitmap = null;
        bitmaps.clear();
        bestConfidence = 0;
        bestFaceModel = null;
        bestQu = 0;
        lowIndex = -1;

        queue.clear();
        faceEyeThread = null;
        checkLivingTime = 0;
        if (hjMatch != null) {
            hjMatch.setNoFaceTime(0);
        }

        MyLog.e(TAG, "初始化活体检测参数");
    }

    /**
     * Applies the stored voice setting, then starts with the stored camera id and tracking flag.
     */
    public void startLive(CamerraLivingCallback livingCallback){
        if (hjMatch != null) {
            hjMatch.setVoice(voice);
        }
        startLive(mCameraId, track, livingCallback);
    }

    /**
     * setActions resets the run immediately; startLive must follow to set the callback.
     */
    public void setStartLiveParam(int cameraId, Integer[] actions, boolean track, boolean voice){
        this.mCameraId = cameraId;
        setActions(actions);
        this.track = track;
        this.voice = voice;
    }

    public static String getTAG() {
        return TAG;
    }

    /**
     * Number of images to keep before the action stage and before success. A value of 1 also
     * selects the envelope encoding in launchBitmap.
     */
    int rePhotoNum = 3;
    /**
     * -1 before the pre-check passes; afterwards the index of the current action in mTypeGroup.
     */
    private int process = 0;
    private boolean track = true;
    private boolean voice = true;
    /**
     * Replaced on every run; the listeners append steps to jsonArray and store it under "result".
     */
    private JSONObject result =  new JSONObject();
    private JSONArray jsonArray =  new JSONArray();

    /**
     * Returns fixed values, or null if writing them fails.
     */
    public JSONObject getVersionInfo(){
        JSONObject result = new JSONObject();
        try {
            result.put("version", "1.0.01");
            result.put("brand", "示例厂商");
            result.put("createTime", "2023-07-30");
        } catch (Exception e) {
            e.fillInStackTrace();
            return null;
        }
        return  result;
    }

    /**
     * Fills 1..number and swaps each position with a random index, giving a permutation such as
     * [2,3,1] for 3. A number of 0 returns an empty array.
     */
    public Integer[] getSequence(int number){
        Integer[] temp = new Integer[number];
        for (int i = 0; i < number; i++) {
            temp[i] = i + 1;
        }

        Random random = new Random();
        for (int i = 0; i < number; i++) {
            int index = random.nextInt(number);
            int temp1 = temp[i];
            temp[i] = temp[index];
            temp[index] = temp1;
        }

        return temp;
    }
    private long msgTime = System.currentTimeMillis();
    private boolean hasResult = false;

    /**
     * A value of 1 allows yaw up to 45 and pitch up to 30 in checkBestImg; any other value allows
     * 10 for both.
     */
    private int isFrontage = 0;

    /**
     * Start time of the silent check in milliseconds; 0 means not started.
     */
    private long checkLivingTime = 0;

    /**
     * Posts boxes only when tracking is on and at least one face was found; otherwise it posts
     * null to clear the overlay. mFaceDetectionListener must be set.
     */
    private void sendFace(HJMatch.FeatResult r,int orgpicWidth, int orgpicHeight, int picWidth, int picHeight){
        int faceNum = r != null? r.faceNum: 0;
        if(faceNum > 0 && track){
            MyLog.e("开始检测", "发送人脸坐标");

            RectF[] rectF = new RectF[faceNum];
            for(int i = 0; i < faceNum; i++) {
                rectF[i] = getRectF(r.facePos[i], orgpicWidth, orgpicHeight, picWidth, picHeight);
            }
            mFaceDetectionListener.faceDetectionListener(rectF);
        } else {
            mFaceDetectionListener.faceDetectionListener(null);
        }
    }

    /**
     * Scales both axes by surfaceHeight / picHeight and pads the box: the near edges by 0.8 and
     * the far edges by 1.1. Example on camera 0 with ratio 1280/640 = 2: left 100, right 300, top
     * 120, bottom 400 become 160, 660, 192, 880.
     */
    private RectF getRectF(FaceImage.YYLFaceModel faceModel, int orgpicWidth, int orgpicHeight, int picWidth, int picHeight) {
        // 进行坐标转换
        float widthRatio = (float) surfaceHeight / picHeight;
        int orgRatio = orgpicWidth / picHeight;

        RectF faceShowTemp = new RectF();

        if (mCameraId == 1) {
            // Mirrors x for camera 1 and writes the values back into the face model, so later
            // users of the same result see mirrored coordinates.
            faceModel.setLeft(picWidth - faceModel.getLeft());
            faceModel.setRight(picWidth - faceModel.getRight());
            faceShowTemp.left = faceModel.getLeft() * 1.1f * widthRatio;
            faceShowTemp.right = faceModel.getRight() * 0.8f * widthRatio;

        }else {
            faceShowTemp.left = faceModel.getLeft() * 0.8f * widthRatio ;
            faceShowTemp.right = faceModel.getRight() * 1.1f * widthRatio;
        }
        faceShowTemp.bottom = faceModel.getBottom() * 1.1f * widthRatio;
        faceShowTemp.top = faceModel.getTop() * 0.8f * widthRatio;
        return faceShowTemp;
    }


    /**
     * Switches between torch and off. Any exception is reported as success false with its message,
     * including one caused by mContext being null before initHJMatch.
     */
    public JSONObject openCloseFlash(){

        JSONObject result = new JSONObject();

        try {
            PackageManager pm = mContext.getPackageManager();

            boolean hasCameraFlash = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (!hasCameraFlash) {
                result.put("success", false);
                result.put("errorMsg", "手机没有闪光灯");
                return result;
            }

            if (mCamera == null) {
                result.put("success", false);
                result.put("errorMsg", "摄像头未开启");
                return result;
            }

            Camera.Parameters parameters = mCamera.getParameters();

            String flashMode = parameters.getFlashMode();
            // Torch turns off; any other mode, such as off or auto, turns the torch on.
            flashMode = flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH) ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH;
            parameters.setFlashMode(flashMode);//设置手电筒

            mCamera.setParameters(parameters);
            result.put("success", true);
        } catch (Exception e) {
            try {
                result.put("success", false);
                result.put("errorMsg", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Scales each axis on its own, so the aspect ratio changes unless the input already matches. A
     * 1440x1080 crop scales by 0.444 on both axes to 640x480.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * Clearing isPreviewing blocks another capture until the JPEG callback restarts the preview.
     */
    public void doTakePicture() {
        if(isPreviewing && (mCamera != null))
        {
            isPreviewing = false;
            mCamera.takePicture(mShutterCallback, null, mJpegPictureCallback);
        }
    }

    /**
     * The face box must be at least a third of faceMap in width and in height, using integer
     * division: for 480x640 that is 160 by 213. A smaller face triggers the NEAR voice and is
     * rejected. After that, yaw and pitch must lie within the isFrontage limits.
     */
    private boolean checkBestImg(FaceImage.YYLFaceModel  best, Bitmap faceMap, Bitmap map) {
        int horizontal = 10;
        int vertical = 10;

        if(isFrontage == 1){
            horizontal = 45;
            vertical = 30;
        }

        float width = Math.abs(best.getRight() - best.getLeft());
        float height = Math.abs(best.getBottom() - best.getTop());
        if ((width < faceMap.getWidth() / 3) || (height < faceMap.getHeight() / 3)) {
            hjMatch.playVoice(hjMatch.NEAR);
            MyLog.e("Test1" ,"人脸少于图片1/3，抛弃");
            return false;
        } else if (Math.abs(best.getYaw()) > horizontal  || Math.abs(best.getPitch()) > vertical) {
            return false;
        }

        return true;
    }

    /**
     * Each face is a candidate while the list is not full, or when the list is full and its
     * confidence beats bestConfidence. It must also pass checkBestImg and the engine's checkLiving
     * on faceMap. The stored image is the full-size source frame rotated upright.
     */
    private void setBestImg(Bitmap faceMap, Bitmap map, HJMatch.FeatResult result) {
        int faceNum = result != null? result.faceNum: 0;

        if(faceNum > 0) {

            for(int i = 0; i < faceNum; i++) {
                FaceImage.YYLFaceModel face = result.facePos[i];

                if (bitmaps.size() < rePhotoNum || (bitmaps.size() == rePhotoNum && face.getfConfidence() > bestConfidence)) {
                    if(checkBestImg(face, faceMap, map)) {
                        if(hjMatch.checkLiving(faceMap)) {

                            int angle1 = 90;
                            if (CameraInterface.getInstance().getCameraId() == 1) {
                                angle1 = -90;
                            }

                            // rotaingImageView recycles map, which is the worker's current source
                            // frame, once it has been copied.
                            bestBitmap = CameraInterface.rotaingImageView(angle1, map);
                            if (bestBitmap == null || bestBitmap.isRecycled()) {
                                continue;
                            }

                            BestBitmapModel model = new BestBitmapModel();
                            model.setBitmap(bestBitmap);
                            model.setFaceModel(face);
                            bitmaps.add(model);
                            // Scan for the lowest confidence. With 70, 90 and 80 kept, the scan
                            // gives bestConfidence 70 at index 0. A new 85 is then added, and the
                            // next scan keeps index 0, which is removed to leave 90, 80, 85.
                            if (bitmaps.size() >= rePhotoNum) {

                                // 找出置信度最低的照片
                                for (int j = 0; j < bitmaps.size(); j++) {
                                    bestFaceModel = bitmaps.get(j).faceModel;

                                    if(!((bestConfidence == 0 && bestQu == 0) || (lowIndex == -1) || bestFaceModel.getfConfidence() < bestConfidence)) {
                                        continue;
                                    }
                                    bestConfidence = bestFaceModel.getfConfidence();
                                    lowIndex = j;
                                }
                                // Eviction happens only when a fourth image was just added.
                                // lowIndex then returns to -1 so the next scan starts over.
                                if (bitmaps.size() > rePhotoNum) {
                                    Bitmap bitmap = bitmaps.get(lowIndex).getBitmap();
                                    if(bitmap != null && !bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                    bitmaps.remove(lowIndex);
                                    MyLog.e("Test" ,"有更好的照片，移除照片" + lowIndex);
                                    lowIndex = -1;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Bitmap cropBitmap(Bitmap cut) {
        int oldWidth = cut.getWidth();
        int height = cut.getHeight();

        // Keeps a centred 4:3 window of full height. For 1920x1080: width 1440, offset 480, crop
        // starts at x 240. A frame narrower than 4:3 keeps its full width: for 1280x1024 the
        // window is 1280x960 from y 32.
        int width = height * 4 / 3;
        int offset = oldWidth - width;

        if (offset < 0) {
            int bandHeight = oldWidth * 3 / 4;
            return Bitmap.createBitmap(cut, 0, (height - bandHeight) / 2, oldWidth, bandHeight, null, false);
        }

        return Bitmap.createBitmap(cut,
                offset / 2, 0,
                width,
                height,
                null,
                false);
    }

    /**
     * Frees the engine and clears the static field so initHJMatch builds a new one, then stops the
     * worker.
     */
    public void destroyEngine() {
        if(hjMatch != null){
            hjMatch.destroyEngine();
            hjMatch = null;
        }
        stopCheck();

    }

    /**
     * The worker exits at its next loop check, so a pass already in progress finishes first.
     */
    public void stopCheck() {
        startThread = false;
        faceEyeThread = null;
    }

    /**
     * Writes each kept image to the same temp file under the app's external files folder,
     * compresses it and encodes it, then deletes the file before the next image. The callback
     * fires once every entry is encoded. A recycled entry is skipped, and then the counts never
     * match, so no callback is made.
     */
    private void launchBitmap() {
        bestImageList = new CopyOnWriteArrayList<String>();

        for(BestBitmapModel model: bitmaps) {
            Bitmap oldbmp = model.getBitmap();
            if(oldbmp != null && !oldbmp.isRecycled()) {
                String temp = mContext.getExternalFilesDir("").getPath() + "/living/bestbitmap.jpg";
                ImageUtil.saveBitmapFile(oldbmp, temp);
                File file = new File(temp);

                int maxCompressSize = LvingHelper.getInstance().getImageMaxSize();

                // -1 from the helper means the default limit of 1048576. It is passed multiplied
                // by 1024, giving 1073741824.
                if(maxCompressSize == -1){
                    maxCompressSize  = 1024 * 1024;
                }

                int min = 50 * 1024;
                ImageBase64Util.compressBmpFileToTargetSize(file, maxCompressSize * 1024, min);
                String imageCode = "";
                // With a single image the file bytes go through DataEnvelopeUtils.getData before
                // Base64 without line breaks; otherwise the file is Base64-encoded directly.
                if (rePhotoNum == 1) {
                    byte[] encode;
                    byte[] inByte = FileUtil.getFileBytes(file);
                    encode = DataEnvelopeUtils.getData(mContext, inByte);
                    imageCode = Base64.encodeToString(encode, Base64.NO_WRAP);
                } else {
                    imageCode = FileUtil.encodeBase64File(file);
                }
                file.delete();
                bestImageList.add(imageCode);
                if(bestImageList.size() == bitmaps.size()){
                    String codes = listToString2(bestImageList, ',');
                    mLivingCallback.livingCallback(true,codes, result);
                }
                oldbmp.recycle();
            }
        }
    }

    /**
     * Joins the elements' string forms with separator and drops the trailing one, so ["a","b"]
     * with ',' gives "a,b". An empty list gives "".
     */
    public static String listToString2(List list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        return list.isEmpty() ? "" : sb.toString().substring(0, sb.toString().length() - 1);
    }
}
