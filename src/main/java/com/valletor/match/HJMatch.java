/*
 * Wraps a FaceImage face engine to run action-based liveness checks on camera frames, with spoken
 * and text prompts. Setup runs through initHJMatch, on a worker thread, or InitHJData, on the
 * caller's thread. Each copies the bundled "hjdata" assets into a target directory, replacing
 * older files when the bundled version differs, and then creates the engine in feImage, which
 * every detection method needs. Each frame goes to CheckLiving, which detects one face and rejects
 * it if it lies outside cameraRect or is too far away. It then hands the frame to checkIsYaw or
 * checkIsPitch, which keep a baseline angle, a timeout start and prompt flags across calls and
 * report through detectionListener. Prompts pass through playVoice into a queue drained by one
 * background thread that calls playV, which notifies the text and action listeners and plays a
 * file from the copied directory.
 */
package com.valletor.match;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import com.valletor.face.FaceImage;
import com.valletor.utils.APPUtils;
import com.valletor.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class HJMatch {

    /**
     * 定义一个人脸的特征密码的长度
     */
    public final int FeatLength = 2560;

    /**
     * Null until initEngine runs; every detection method and destroyEngine dereference it without
     * a check.
     */
    public FaceImage feImage;
    public VerifyLivingInterface verifyLivingInterface = null;
    /**
     * Receives the action codes from playV and the pass or fail results from the checks;
     * CheckLiving's no-action branch calls it without a null check, so it must be set before
     * actionType -1 is used.
     */
    public HJMatch.detectionListener mDetectListener = null;
    public HJMatch.voiceTextListener mVoiceTextListener = null;
    public HJMatch.livingListener mLivingListener = null;
    /**
     * Set when CheckLiving rejects a face as too far away; the next checkIsYaw or checkIsPitch
     * call replays its action prompt and clears the flag.
     */
    public boolean playErrorVoice = false;
    private Context mContext;
    /**
     * Set by copyHJModel; playV builds every voice file path from it.
     */
    public String targetPath = "";
    /**
     * Base directory for the copied model; the constructor replaces this initial value with the
     * app-specific external files directory.
     */
    String sdStr = Environment.getExternalStorageDirectory().getPath();

    private long mCheckStartTime = 0;
    private int mCheckTimeOut = 10;    //活体检测超时
    private int mEyeOpenStatus = -1;
    private int mPlayStatus = -1;

    public HJMatch(Context context) {
        this.feImage = null;
        this.mContext = context;
        this.sdStr = context.getExternalFilesDir("").getAbsolutePath();
    }

    private int quality = 10;//质量分数

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    private int confidence = 70;//置信度

    public int getConfidence() {
        return confidence;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    /**
     * Seconds without a face before the no-action branch of CheckLiving reports a timeout: 15
     * gives 15 * 1000 = 15000 ms.
     */
    private int waitingTime = 15;//超时时间

    public int getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(int waitingTime) {
        this.waitingTime = waitingTime;
    }

    /**
     * Static, so it is shared by every instance. It holds the start of the current action window,
     * with 0 meaning no window is open; CheckLiving opens one when it is 0 and the checks set it
     * back to 0 when they finish.
     */
    private static long mBlinkStart = 0;

    /**
     * Length of an action window in milliseconds, compared with the time elapsed since
     * mBlinkStart.
     */
    private long nLivenessTimeOut = 10000; //10S超时时长

    public long getnLivenessTimeOut() {
        return nLivenessTimeOut;
    }

    public void setnLivenessTimeOut(long nLivenessTimeOut) {
        this.nLivenessTimeOut = nLivenessTimeOut;
    }

    /**
     * Plays the GOOD asset straight from the APK, bypassing the queue and playV's debounce; the
     * player releases itself when playback completes.
     */
    public void playVoice()//直接播放
    {
        try {
            AssetFileDescriptor fd = mContext.getAssets().openFd(GOOD);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepare();
            player.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the models into tarPath, then creates the engine on the calling thread and returns
     * its code, or -1 when engine creation throws. licPath is not read here.
     */
    public synchronized int InitHJData(String tarPath, String licPath) {
        copyHJModel(tarPath);
        return initEngine(tarPath);
    }

    /**
     * Creates a new FaceImage on every call, replacing any earlier one, so init must finish before
     * frames are checked.
     */
    private synchronized int initEngine(String targetPath) {
        this.feImage = new FaceImage();
        int nRet = -1;
        try {
            nRet = this.feImage.YYLInitFaceEngine(mContext.getApplicationContext(), targetPath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return nRet;
    }

    /**
     * Asset keys for the prompts. playV only compares these strings to pick a file under
     * targetPath + "/voice", while PlaySound and playVoice() open them from the APK assets.
     */
    private static final String GOOD = "hjdata/good.wav";
    private static final String AIM = "hjdata/aim.wav";
    public final String NEAR = "hjdata/near.wav";
    private final static String FARFROM = "hjdata/farfrom.mp3";
    private final static String EYE = "hjdata/eye.wav";
    private final static String CHECKFAIL = "hjdata/checkfail.wav";

    private final static String BLINKSuc = "hjdata/blinkpass.wav";
    private final static String BLINKFail = "hjdata/blinkfail.wav";
    private final static String BLINK = "hjdata/blink.wav";   //眨眨眼

    private final static String MOUTHSuc = "hjdata/mouthpass.wav";
    private final static String MOUTHFail = "hjdata/mouthfail.wav";
    private final static String MOUTH = "hjdata/mouthopen.wav";   //张张嘴

    private final static String ROLLSuc = "hjdata/rollpass.wav";
    private final static String ROLLFail = "hjdata/rollfail.wav";
    private final static String ROLL = "hjdata/roll.wav";   //左右转头

    private final static String PITCHSuc = "hjdata/pitchpass.wav";
    private final static String PITCHFail = "hjdata/pitchfail.wav";
    private final static String PITCH = "hjdata/pitch.wav";   //点点头

    private final static String YAWSuc = "hjdata/yawpass.wav";
    private final static String YAWFail = "hjdata/yawfail.wav";
    private final static String YAW = "hjdata/yaw.wav";   //摇摇头

    /**
     * Player owned by playV; clearVoice stops it, and playV stops and releases it before it
     * creates the next one.
     */
    MediaPlayer player;
    private long soundTime = 0L;
    private String lastPlaySound = "";

    /**
     * Ignores any call made within 1000 ms of the last start it made, and sleeps 1 s on the
     * calling thread after each start.
     */
    private void PlaySound(Context context, String s) {
        try {
            if ((System.currentTimeMillis() - soundTime) > 1000) {
                lastPlaySound = s;
                AssetFileDescriptor fd = context.getAssets().openFd(s);
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                player.prepare();
                player.start();
                soundTime = System.currentTimeMillis();
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued version of the GOOD prompt, so it goes through playV's debounce and listeners.
     */
    public void playVoice1() {
        playVoice(GOOD);
    }

    /**
     * Single consumer thread, created by the first playVoice(String) call and never stopped.
     */
    Thread voiceThread = null;
    /**
     * A concurrent queue, because callers add prompts on their own threads while voiceThread polls
     * it.
     */
    Queue<String> queue = new ConcurrentLinkedQueue<>();

    /**
     * Drops the waiting prompts and stops the one playing; the voice worker lives on for later
     * prompts.
     */
    public synchronized void clearVoice() {
        // Only waiting prompts are dropped; a prompt that playV is setting up finishes its setup,
        // because this method and playV lock the same monitor.
        try {
            queue.clear();
            if (player != null) {
                player.stop();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Clearing before adding means at most the newest prompt waits. A prompt that is already
     * playing is not cut off here; playV stops it when the next prompt starts.
     */
    public void playVoice(final String s) {
        queue.clear();
        queue.add(s);
        if (voiceThread == null) {
            voiceThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls every 100 ms when the queue is empty; the loop has no exit, so the
                    // thread lasts as long as the process.
                    while (true) {
                        String v = queue.poll();
                        if (v != null) {
                            playV(v);
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (Exception ex) {
                                ex.fillInStackTrace();
                            }
                        }
                    }
                }
            });
            voiceThread.start();
        }

    }

    private long lastPlayTime = 0;
    private String lastPlayPath = "";

    /**
     * Synchronized so that stopping and replacing player cannot interleave with clearVoice.
     */
    public synchronized void playV(String s) {
        try {
            Log.e("HJMatch", "**** 77 **** 播放语音 *************");
            // Replaces only the first "/sdcard/" with "/": "/sdcard/living/app/" becomes
            // "/living/app/", and a path without that prefix stays unchanged.
            String path = targetPath.replaceFirst("/sdcard/", "/");
            if (s == null) {
                return;
            }
            // Debounce applies only to repeats: AIM at t=0 followed by AIM at t=2500 is dropped,
            // AIM at t=3100 plays, and a different prompt plays at once.
            if ((System.currentTimeMillis() - lastPlayTime) < 3000 && lastPlayPath.equals(s)) {
                return;
            }
            // The previous player is reset and released in finally, even if stop throws because it
            // was never started.
            if (player != null) {
                try {
                    player.stop();
                } catch (IllegalStateException e) {
                    e.fillInStackTrace();
                } finally {
                    player.reset();
                    player.release();
                }
            }
            // Recorded before playback, so the debounce also applies when voice is off.
            lastPlayTime = System.currentTimeMillis();
            lastPlayPath = s;
            // Text for the voice listener; it stays empty for the YAW prompts and for any key not
            // matched below.
            String t = "";
            // Action code for actionCallback: 4 for eye and blink, 3 for mouth, 2 for pitch, 1 for
            // the roll prompt and -1 for every other prompt.
            int nDetected = -1;
            if (s.equals(EYE)) {
                path += "/voice/eye.wav";
                t = "眨眨眼";
                nDetected = 4;
            } else if (s.equals(AIM)) {
                path += "/voice/aim.wav";
                t = "请对准人脸";
            } else if (s.equals(GOOD)) {
                path += "/voice/good.wav";
                t = "非常好";
            } else if (s.equals(CHECKFAIL)) {
                path += "/voice/checkfail.wav";
                t = "检测失败";
            } else if (s.equals(NEAR)) {
                path += "/voice/near.wav";
                t = "请靠近一点";
            } else if (s.equals(FARFROM)) {
                path += "/voice/farfrom.mp3";
                t = "请离远一点";
            } else if (s.equals(BLINK)) {
                path += "/voice/blink.wav";
                t = "眨眨眼";
                nDetected = 4;
            } else if (s.equals(BLINKSuc)) {
                path += "/voice/blinkpass.wav";
                t = "眨眼检测通过";
            } else if (s.equals(BLINKFail)) {
                path += "/voice/blinkfail.wav";
                t = "眨眼检测失败";
            } else if (s.equals(MOUTH)) {
                path += "/voice/mouthopen.wav";
                t = "张张嘴";
                nDetected = 3;
            } else if (s.equals(MOUTHSuc)) {
                path += "/voice/mouthpass.wav";
                t = "张嘴检测通过";
            } else if (s.equals(MOUTHFail)) {
                path += "/voice/mouthfail.wav";
                t = "张嘴检测失败";
            } else if (s.equals(ROLL)) {
                // The ROLL key is mapped to a file named lrturn.mp3, not roll.wav.
                path += "/voice/lrturn.mp3";
                t = "左右转头";
                nDetected = 1;
            } else if (s.equals(ROLLSuc)) {
                path += "/voice/yawpass.wav";
                t = "转头检测通过";
            } else if (s.equals(ROLLFail)) {
                path += "/voice/yawfail.wav";
                t = "转头检测失败";
            } else if (s.equals(PITCH)) {
                path += "/voice/pitch.wav";
                t = "点点头";
                nDetected = 2;
            } else if (s.equals(PITCHSuc)) {
                path += "/voice/pitchpass.wav";
                t = "点头检测通过";
            } else if (s.equals(PITCHFail)) {
                path += "/voice/pitchfail.wav";
                t = "点头检测失败";
            } else if (s.equals(YAW)) {
                path += "/voice/yaw.wav";
            } else if (s.equals(YAWSuc)) {
                path += "/voice/yawpass.wav";
            } else if (s.equals(YAWFail)) {
                path += "/voice/yawfail.wav";
            }
            // Both listeners are notified even when voice is false; only playback is gated.
            if (mVoiceTextListener != null) {
                mVoiceTextListener.onResult(t);
            }
            if (mDetectListener != null) {
                mDetectListener.actionCallback(nDetected);
                // Records when the action callback last fired, and only when a detection listener
                // is set.
                lastShowGifTime = System.currentTimeMillis();
            }
            if (voice) {
                player = new MediaPlayer();
                // Reads from the copied directory, not from the APK assets, so copyHJModel must
                // have run first; a missing file makes prepare throw, and the outer catch swallows
                // it.
                player.setDataSource(path);
                player.prepare();
                player.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * onResult gets the action type, a pass flag and either an empty message or one of
     * timeOutText, noFaceText and noLivingText.
     */
    public interface detectionListener {
        void actionCallback(int type);

        void onResult(int type, boolean result, String message);
    }

    /**
     * initComplete receives the code that initEngine returned on the initHJMatch worker thread.
     */
    public interface CallBack {
        void initComplete(int status);

        void initError(String errorMsg);
    }

    /**
     * Receives the flag passed to reportLivePass.
     */
    public interface VerifyLivingInterface {
        void onLivingResult(boolean b);
    }

    /**
     * Declared as an inner class so it can size feat from FeatLength; CheckLiving fills facePos
     * and faceNum but leaves feat as a zeroed 2560-byte buffer.
     */
    public class FeatResult {
        public FaceImage.YYLFaceModel[] facePos = null;
        public byte[] feat = new byte[FeatLength];
        public int faceNum = 0;
    }

    /**
     * Resets the fields declared at the end of the class; these are separate from the state that
     * checkIsYaw and checkIsPitch use.
     */
    public void InitLivingParam(int nTimeOut) {
        eyeStatus = -999;
        living = false;
        outTime = nTimeOut;
        startTime = 0;
    }

    /**
     * Returns 0 when any face edge is not strictly inside rect1, 2 when the face fills a large
     * share of it, and 1 otherwise. For a 1000x1000 rect, a face 300 wide and 500 tall gives
     * ratios of 0.3 and 0.5, so it returns 1.
     */
    private int IsInRegion(FaceImage.YYLFaceModel detecteResult, Rect rect1) {
        boolean bSuc = false;
        if (detecteResult.getRight() > rect1.left
                && detecteResult.getRight() < rect1.right
                && detecteResult.getLeft() > rect1.left
                && detecteResult.getLeft() < rect1.right
                && detecteResult.getTop() > rect1.top
                && detecteResult.getTop() < rect1.bottom
                && detecteResult.getBottom() > rect1.top
                && detecteResult.getBottom() < rect1.bottom) {
            bSuc = true;
        } else {
            bSuc = false;
        }
        if (bSuc) {
            // The float cast comes before the division; with integer division any face smaller
            // than the rect would give 0.
            float fScaleH = (float) (detecteResult.getBottom() - detecteResult.getTop()) / (rect1.bottom - rect1.top);
            float fScaleW = (float) (detecteResult.getRight() - detecteResult.getLeft()) / (rect1.right - rect1.left);
            Log.e("HJMatch", "*** 77 *** scale1: " + fScaleH + " *** scale2: " + fScaleW);
            if (fScaleH >= 0.7f || fScaleW >= 0.36f) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Clears every pass flag before notifying, so the next attempt starts clean whatever the
     * result.
     */
    public void reportLivePass(boolean bSuc) {
        setFullFail();
        if (verifyLivingInterface != null) {
            verifyLivingInterface.onLivingResult(bSuc);
        }
    }

    /**
     * Set by a check on success and cleared together by setFullFail.
     */
    private boolean mBlinkPass = false;
    private boolean mMouthPass = false;
    private boolean mRollPass = false;
    private boolean mPitchPass = false;
    private boolean mYawPass = false;

    private void initRandomParam() {
        bStartDetectLiveness = true;
    }

    private void setFullFail() {
        mBlinkPass = false;
        mMouthPass = false;
        mRollPass = false;
        mPitchPass = false;
        mYawPass = false;
    }

    private long lastFaceTime = 0;
    private int lastNoFaceType = -1;
    private long noFaceOutTime = 0;

    private long lastShowGifTime = 0;
    private boolean voice = true;

    String version = "4.0.118";
    boolean updateLic = true;

    /**
     * The checks call this at the start of every frame, so the detection flag and both
     * first-prompt flags are re-armed each time; repeated prompts are then held back by playV's
     * 3-second same-prompt debounce.
     */
    public void StartLivenessDetect() {
        bPlay = true;
        bPlay2 = true;
        bStartDetectLiveness = true;
        StartDetectLiveness = System.currentTimeMillis();
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    /**
     * CheckLiving treats noFaceOutTime as the timestamp of the first frame without a face, with 0
     * meaning not started, so the value passed here becomes that start.
     */
    public void setNoFaceTime(long time) {
        noFaceOutTime = time;
    }

    /**
     * @param actionType  -1 无动作活体 1 转头 2 点头
     * @param cameraRect  检测边距
     */
    public synchronized FeatResult CheckLiving(Bitmap mFaceBitmap, int actionType, Rect cameraRect) {
        // Holds only the face box and count; feat is not filled.
        FeatResult face = new FeatResult();
        // A single slot, matching the maxFaceCount of 1 passed to the engine, so at most one face
        // is examined.
        FaceImage.YYLFaceModel[] tempresult = new FaceImage.YYLFaceModel[1];
        for (int i = 0; i < 1; i++) {
            tempresult[i] = this.feImage.new YYLFaceModel();
        }
        long fastTime = System.currentTimeMillis();
        Log.e("detectFacefeature", "************开始检测**************");
        int numFaceDected = feImage.YYLDetectFace(mFaceBitmap, tempresult, 1, 0);
        Log.e("detectFacefeature", "****************检测结束：width = " + mFaceBitmap.getWidth() + "height=" + mFaceBitmap.getHeight() + "耗时=" + (System.currentTimeMillis() - fastTime) + "**********************");
        // A face with any edge outside cameraRect counts as no face. A null cameraRect skips this
        // test, and facePos still holds the box that was discarded.
        if (numFaceDected > 0 && cameraRect != null) {
            if (tempresult[0].getLeft() < cameraRect.left ||
                    tempresult[0].getRight() > cameraRect.right ||
                    tempresult[0].getTop() < cameraRect.top ||
                    tempresult[0].getBottom() > cameraRect.bottom) {
                Log.e("HJMatch", "超过检测范围，抛弃人脸");
                Log.e("HJMatch", "超过检测范围，抛弃人脸");
                Log.e("HJMatch", "rect:left" + cameraRect.left +
                        "  rect:right" + cameraRect.right +
                        "  rect:top" + cameraRect.top +
                        "  rect:bottom" + cameraRect.bottom
                );
                numFaceDected = 0;
            }
        }
        // Opens an action window on the first frame after a reset, before the distance test, so a
        // too-far face still starts the timeout clock.
        if (mBlinkStart == 0) mBlinkStart = System.currentTimeMillis();
        //检测到人脸,更新循环侦测人脸时间
        if (numFaceDected > 0) {
            // Timestamp of the last frame with a face, used below to ride out short dropouts.
            lastFaceTime = System.currentTimeMillis();
        }
        if (numFaceDected > 0) {
            // Eyes closer than 60 px mean the face is too far away: eye x values of 300 and 350
            // give 50, so the NEAR prompt is played and null is returned, which callers must
            // handle.
            if (Math.abs(tempresult[0].getLeftEyeX() - tempresult[0].getRightEyeX()) < 60) {
                playVoice(NEAR);
                playErrorVoice = true;
                return null;
            }
        }
        //没有检查到人脸且距上次检测到人脸不足2秒时，跳过动作判断
        if (actionType == -1 || numFaceDected != 0 || System.currentTimeMillis() - lastFaceTime >= 2000) {
            //根据不同的活体检测类型判断逻辑
            switch (actionType) {
                // The switch runs only if the type is -1, a face is present, or no face has been
                // seen for at least 2000 ms. A face last seen 1500 ms ago skips the checks, and
                // one seen 2500 ms ago lets them report no face.
                case -1:
                    StartLivenessDetect();
                    // With no action required, any face passes at once; otherwise AIM is prompted
                    // and the no-face timer runs.
                    if (numFaceDected > 0) {
                        mDetectListener.onResult(actionType, true, "");
                        mBlinkStart = 0;
                    } else {
                        playVoice(AIM);
                        if (noFaceOutTime == 0) {
                            noFaceOutTime = System.currentTimeMillis();
                        } else {
                            // With waitingTime 15, the timeout is reported 15000 ms after the
                            // first frame without a face, and the timer is cleared so counting
                            // starts again.
                            if (System.currentTimeMillis() - noFaceOutTime >= getWaitingTime() * 1000) {
                                noFaceOutTime = 0;
                                mDetectListener.onResult(actionType, false, timeOutText);
                            }
                        }
                    }
                    break;
                // Types 1 and 3 use the yaw check and types 2 and 4 the pitch check; any other
                // type runs the yaw check but reports type 1.
                case 1:
                    checkIsYaw(numFaceDected, tempresult, actionType, mFaceBitmap);
                    break;
                case 2:
                    checkIsPitch(numFaceDected, tempresult, actionType, mFaceBitmap);
                    break;
                case 3:
                    checkIsYaw(numFaceDected, tempresult, actionType, mFaceBitmap);
                    break;
                case 4:
                    checkIsPitch(numFaceDected, tempresult, actionType, mFaceBitmap);
                    break;
                default:
                    checkIsYaw(numFaceDected, tempresult, 1, mFaceBitmap);
                    break;
            }
        }
        // Returned even when a check has already sent its result, so callers get the box and count
        // for every frame that was not rejected as too far.
        face.facePos = tempresult;
        face.faceNum = numFaceDected;
        return face;
    }

    /**
     * Baseline angle, with -9999 meaning none yet; the yaw and pitch checks share it.
     */
    private int startAngle = -9999;
    /**
     * bPlay gates the first action prompt and bPlay2 the first AIM prompt; both turn false after
     * their prompt plays.
     */
    private boolean bPlay = true;
    private boolean bPlay2 = true;
    private boolean bStartDetectLiveness = false;

    /**
     * Yaw action check. startAngle holds the baseline yaw, with -9999 meaning no baseline yet. The
     * first frame with a face records it, and a later frame passes once the yaw differs by at
     * least 15: a baseline of 5 and a current yaw of -12 give 17, which passes. After the pass,
     * silent liveness decides the reported result.
     */
    public void checkIsYaw(int face_num, FaceImage.YYLFaceModel[] tempresult, int actionType, Bitmap mFaceBitmap) {
        // Returns at once when no window is open; CheckLiving opens one before dispatching, so
        // this matters only for direct calls.
        if (mBlinkStart == 0) return;
        if (playErrorVoice) {
            playVoice(ROLL);
            playErrorVoice = false;
        }
        StartLivenessDetect();
        Log.e("HJMatch", "**** Yaw *** 检测到眼睛状态 ** 后  ** 摇头：");
        if (!(bStartDetectLiveness)) {
            doBlink = false;
            return;
        }
        //检测到活体标识，执行检测判断逻辑

        if ((System.currentTimeMillis() - mBlinkStart) > nLivenessTimeOut) {
            // With the 10000 ms default, a window opened at t=0 fails on the first frame after
            // t=10000; all state is reset and timeOutText is reported.
            bStartDetectLiveness = false;
            doBlink = false;
            mBlinkStart = 0;
            setFullFail();
            playVoice(ROLLFail);
            if (mDetectListener != null) {
                startAngle = -9999;
                mBlinkStart = 0;
                mDetectListener.onResult(actionType, false, timeOutText);
            }
            return;
        }

        //没有检查到人脸，播放未检测到语音，控制播放速度3秒一次，更新超时时间
        if (face_num <= 0) {   //没有检查到人脸
            // Every frame without a face reports noFaceText and drops the baseline, so the next
            // face frame records a new one. Setting mBlinkStart to 0 here lets CheckLiving open a
            // new window on the next frame.
            setFullFail();
            if (bPlay2) {
                playVoice(AIM);
                StartTime = System.currentTimeMillis();
                bPlay2 = false;
            }
            // Repeats AIM while the face stays missing, at most once every 3000 ms.
            long playl = System.currentTimeMillis() - StartTime;
            if (bPlay2 == false && playl > 3000) {
                playVoice(AIM);
                StartTime = System.currentTimeMillis();
            }
            doBlink = false;
            startAngle = -9999;
            bPlay = true;
            if (mDetectListener != null) {
                mBlinkStart = 0;
                mDetectListener.onResult(actionType, false, noFaceText);
            }
            return;
        }

        //记录初始角度(摇头)
        if (startAngle == -9999) {
            // The first frame with a face only records the baseline and reports nothing.
            if (bPlay) {
                playVoice(ROLL);
                StartTime = System.currentTimeMillis();
                bPlay = false;
            }
            long playl = System.currentTimeMillis() - StartTime;
            if (bPlay == false && playl > 3000) {
                playVoice(ROLL);
                StartTime = System.currentTimeMillis();
            }
            startAngle = tempresult[0].getYaw();
        } else {//对比后续角度(摇头)
            Log.e("HJMatch", "**** Roll ***** 计算瑶瑶头 ** startAngle: " + startAngle +
                    " ** tempresult[0].roll: " + tempresult[0].getYaw());
            // Absolute difference, so turning either way counts.
            if (Math.abs(startAngle - tempresult[0].getYaw()) >= 15) {
                // Resets the baseline, prompt flag and window so the next call starts a fresh
                // attempt.
                bStartDetectLiveness = false;
                StartTime = System.currentTimeMillis();
                startAngle = -9999;
                bPlay = true;
                mRollPass = true;
                mBlinkStart = 0;
                //转头成功，再做静默活体判断
                if (mDetectListener != null) {
                    // Liveness is checked on the same frame that passed the action. checkFaceLive
                    // is synchronized on this object too; Java monitors are reentrant, so calling
                    // it from inside CheckLiving does not block.
                    boolean living = checkFaceLive(mFaceBitmap);
                    if (mLivingListener != null) {
                        mLivingListener.onResult(0, living, "");
                    }
                    if (living) {
                        mDetectListener.onResult(actionType, true, "");
                    } else {
                        mDetectListener.onResult(actionType, false, noLivingText);
                    }
                }
            }
        }
        doBlink = false;
    }

    /**
     * Same flow as checkIsYaw, but on pitch with a threshold of 8.
     */
    public void checkIsPitch(int face_num, FaceImage.YYLFaceModel[]
            tempresult, int actionType, Bitmap mFaceBitmap) {
        if (mBlinkStart == 0) return;
        if (playErrorVoice) {
            playVoice(PITCH);
            playErrorVoice = false;
        }
        Log.e("HJMatch", "**** Pitch **** 调用 testCheckIsPitch *************");
        StartLivenessDetect();
        if (!(bStartDetectLiveness)) {
            doBlink = false;
            return;
        }
        //检测到活体标识，执行检测判断逻辑
        if ((System.currentTimeMillis() - mBlinkStart) > nLivenessTimeOut) {
            bStartDetectLiveness = false;
            doBlink = false;
            mBlinkStart = 0;
            setFullFail();
            playVoice(PITCHFail);
            if (mDetectListener != null) {
                startAngle = -9999;
                mDetectListener.onResult(actionType, false, timeOutText);
            }
            return;
        }
        //没有检查到人脸，播放未检测到语音，控制播放速度3秒一次，更新超时时间
        if (face_num <= 0) {   //没有检查到人脸
            // Unlike the yaw check, mBlinkStart is kept here, so the timeout window keeps running
            // while the face is missing.
            setFullFail();
            if (bPlay2) {
                playVoice(AIM);
                StartTime = System.currentTimeMillis();
                bPlay2 = false;
            }
            long playl = System.currentTimeMillis() - StartTime;
            if (bPlay2 == false && playl > 3000) {
                playVoice(AIM);
                StartTime = System.currentTimeMillis();
            }
            doBlink = false;
            startAngle = -9999;
            bPlay = true;
            if (mDetectListener != null) {
                mDetectListener.onResult(actionType, false, noFaceText);
            }
            return;
        }

        //记录初始角度(点头)
        if (startAngle == -9999) {
            if (bPlay) {
                playVoice(PITCH);
                StartTime = System.currentTimeMillis();
                bPlay = false;
            }
            long playl = System.currentTimeMillis() - StartTime;
            if (bPlay == false && playl > 3000) {
                playVoice(PITCH);
                StartTime = System.currentTimeMillis();
            }
            // Baseline for this attempt; the next frame with a face is compared with it.
            startAngle = tempresult[0].getPitch();
        } else {
            int pitchChange = Math.abs(startAngle - tempresult[0].getPitch());
            Log.e("HJMatch", "**** Pitch ***** 计算点点头 ** pitchChange: " + pitchChange);
            // A baseline of -3 passes at a pitch of 5 (difference 8) and fails at 4 (difference
            // 7).
            if (pitchChange >= 8) {
                bStartDetectLiveness = false;
                StartTime = System.currentTimeMillis();
                startAngle = -9999;
                bPlay = true;
                mPitchPass = true;
                mBlinkStart = 0;
                //点点头成功，再做静默活体判断
                if (mDetectListener != null) {
                    // As in the yaw check, a passed action still fails with noLivingText if the
                    // silent liveness score is too low.
                    boolean living = checkFaceLive(mFaceBitmap);
                    if (mLivingListener != null) {
                        mLivingListener.onResult(0, living, "");
                    }
                    if (living) {
                        mDetectListener.onResult(actionType, true, "");
                    } else {
                        mDetectListener.onResult(actionType, false, noLivingText);
                    }
                }
            }
        }
        doBlink = false;
    }

    private boolean doBlink = false;
    private long StartDetectLiveness = 0;
    /**
     * Time of the last prompt from the checks, used for their 3-second repeat.
     */
    private long StartTime = System.currentTimeMillis();
    /**
     * These messages are what detectionListener.onResult receives for timeout, no face and failed
     * silent liveness.
     */
    private String timeOutText = "验证超时";
    private String noFaceText = "没有检测到人脸";
    private String noLivingText = "静默活体检测失败";

    /**
     * Returns "" if the asset cannot be opened or read; the stream is closed by
     * try-with-resources.
     */
    private String readFromAssets(Context context, String fileName) {
        String text = "";
        try (InputStream is = context.getAssets().open(fileName)) {
            text = readTextFromSDcard(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Each line is followed by "\n", so the result ends with a newline. The reader uses the
     * platform default charset.
     */
    private String readTextFromSDcard(InputStream is) throws Exception {
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer("");
        String str;
        while ((str = bufferedReader.readLine()) != null) {
            buffer.append(str);
            buffer.append("\n");
        }
        return buffer.toString();
    }

    /**
     * Returns null if the file is missing or unreadable; copyHJModel's JSON parse then fails and
     * the installed version stays "".
     */
    private String loadFromSDFile(String path, String fname) {
        String result = null;
        try {

            File f = new File(path + "/" + fname);
            int length = (int) f.length();
            byte[] buff = new byte[length];
            FileInputStream fin = new FileInputStream(f);
            fin.read(buff);
            fin.close();
            result = new String(buff, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 检测人脸活体
     */
    public synchronized float detectFaceLive(Bitmap myBitmap) {
        // A null bitmap scores 0 without calling the engine.
        if (myBitmap == null) return 0.0f;
        FaceImage.YYLFaceModel[] tempresult = new FaceImage.YYLFaceModel[1];

        for (int i = 0; i < 1; i++) {
            tempresult[i] = this.feImage.new YYLFaceModel();
        }

        // Runs its own detection, so the score is for the first face in this bitmap and not for a
        // box a caller already holds.
        int numFaceDected = feImage.YYLDetectFace(myBitmap, tempresult, 1, 0);
        if (numFaceDected > 0) {
            return feImage.YYLDetectFaceLive(myBitmap, tempresult[0], 0);
        } else {
            return 0;
        }
    }

    public synchronized boolean checkFaceLive(Bitmap myBitmap) {
        if (myBitmap == null) return false;
        float fSilentLiveness = detectFaceLive(myBitmap);
        // The engine score is scaled by 100 and compared with livingScore: 0.85 gives 85 and
        // passes, while 0.79 gives 79 and fails.
        if (fSilentLiveness * 100 >= livingScore) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pass mark for silent liveness, on a 0 to 100 scale.
     */
    double livingScore = 80.0f;

    /**
     * 活体检测单张图片
     */
    public float checkLiving(Bitmap bitmap, FaceImage.YYLFaceModel[] tempresult, int maxFaceCount, Rect cameraRect) {
        // tempresult must have room for maxFaceCount faces. The method returns the first face's
        // detection confidence when it is inside cameraRect and passes silent liveness, and 0
        // otherwise.
        long fastTime = System.currentTimeMillis();
        Log.e("detectFacefeature", "************开始检测**************");
        int numFaceDected = feImage.YYLDetectFace(bitmap, tempresult, maxFaceCount, 0);
        if (numFaceDected > 0 && cameraRect != null) {
            if (tempresult[0].getLeft() < cameraRect.left ||
                    tempresult[0].getRight() > cameraRect.right ||
                    tempresult[0].getTop() < cameraRect.top ||
                    tempresult[0].getBottom() > cameraRect.bottom) {
                Log.e("HJMatch", "超过检测范围，抛弃人脸");
                Log.e("HJMatch", "rect:left" + cameraRect.left +
                        "  rect:right" + cameraRect.right +
                        "  rect:top" + cameraRect.top +
                        "  rect:bottom" + cameraRect.bottom
                );
                numFaceDected = 0;
            }
        }
        Log.e("detectFacefeature", "****************检测结束：width = " + bitmap.getWidth() + "height=" + bitmap.getHeight() + "耗时="
                + (System.currentTimeMillis() - fastTime) + "**********************");
        //没有侦查到人脸视为没有进行活体检测，直接返回未通过
        if (numFaceDected > 0) {
            if (checkFaceLive(bitmap)) {
                // This returns the detection confidence, not the liveness score that checkFaceLive
                // compared.
                return tempresult[0].getfConfidence();
            }
        }
        return 0f;
    }

    /**
     * 活体检测单张图片
     */
    public boolean checkLiving(Bitmap feat) {
        // The whole bitmap goes to checkFaceLive, which runs its own detection.
        return checkFaceLive(feat);
    }

    Thread getLicThread;

    /**
     * The worker thread is created again once the previous one has finished, and started only when
     * it is not running. initComplete is called on that worker thread, not the caller's thread,
     * with initEngine's code.
     */
    public void initHJMatch(final String appId, final String secId, final String sdk,
                            final HJMatch.CallBack callBack) {
        // A new thread is built only when none exists or the last one has ended, so overlapping
        // calls share one run.
        if (getLicThread == null || getLicThread.getState() == Thread.State.TERMINATED) {
            getLicThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String packName = APPUtils.getCurrentPkgName(mContext);
                    // Builds sdStr + "/living//" + package name + "/"; the doubled slash is kept
                    // in the path.
                    String tarPath = sdStr + "/living//" + packName + "/";
                    copyHJModel(tarPath);
                    int nRet = initEngine(tarPath);
                    // Called on the worker thread with initEngine's code, -1 when engine creation
                    // threw.
                    callBack.initComplete(nRet);
                }
            });
        }
        // Prevents starting a running thread again, which would throw IllegalThreadStateException.
        if (!getLicThread.isAlive()) {
            getLicThread.start();
        }
    }


    private void copyHJModel(String targetPath) {
        // The empty test comes first; "".equals(null) is false, so a null path reaches the null
        // test without throwing.
        if ("".equals(targetPath) || targetPath == null) {
            return;
        }
        // Recorded before copying, so playV uses this directory even if the copy fails.
        this.targetPath = targetPath;
        File file = new File(targetPath);
        // Bundled version descriptor; the one below is the copy installed by an earlier run.
        String sdString = readFromAssets(mContext, "hjdata/version.txt");
        String currString = loadFromSDFile(targetPath, "version.txt");
        String currVersion = "";
        try {
            currVersion = new JSONObject(currString).getString("version");
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        if (sdString != "") {
            try {
                JSONObject jsonObject = new JSONObject(sdString);
                // Overwrites the defaults "4.0.118" and true; if parsing fails, whatever values
                // are already set stay.
                version = jsonObject.getString("version");
                updateLic = jsonObject.getBoolean("updateLic");
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
        }
        // A version mismatch deletes the files directly under the target directory, keeping hj.lic
        // when updateLic is false. Subdirectories that still hold files stay, since File.delete
        // removes only empty directories.
        if (!version.equals(currVersion)) {
            if (file.exists()) {
                File[] allFils = file.listFiles();
                if (allFils != null) {
                    for (File xfile : allFils) {
                        if (updateLic || !xfile.getName().equals("hj.lic")) {
                            xfile.delete();
                        }
                    }
                }
            }
        }
        // Copies on every call, whether or not the versions matched.
        FileUtil.copyAssets(mContext, "hjdata", targetPath);
    }

    /**
     * feImage must already be set by initEngine.
     */
    public void destroyEngine() {
        feImage.YYLDestroyEngine();
    }

    /**
     * path and filename are joined without a separator, so path needs a trailing slash; the text
     * is encoded with the platform default charset.
     */
    private void write_file(String path, String filename, String writestr) {
        try {
            File file = new File(path);
            if (!file.exists()) {//判断文件夹是否存在，如果不存在就新建一个
                file.mkdirs();
            }
            File file2 = new File(path + filename);
            FileOutputStream fout = new FileOutputStream(file2);
            byte[] bytes = writestr.getBytes();
            fout.write(bytes);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface voiceTextListener {
        void onResult(String msg);
    }

    /**
     * onResult gets type 0 and the silent liveness result from the checks.
     */
    public interface livingListener {
        void onResult(int type, boolean result, String message);
    }


    /**
     * Reset by InitLivingParam.
     */
    int eyeStatus = -999, outTime = 10;
    boolean living = false;
    long startTime = 0;
}
