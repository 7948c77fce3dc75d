/*
 * Gives callers one shared entry point to the liveness camera. A lazily created instance holds
 * licence and tuning settings plus the latest callback, while most other methods forward straight
 * to the CameraInterface singleton. A caller configures it, then calls a startLive overload, which
 * stores the callback and pushes camera ID, actions and flags down through setStartLiveParam.
 * Settings kept here and on CameraInterface persist across sessions, so a later session sees
 * whatever an earlier one left.
 */
package com.valletor.socialface;

import com.valletor.match.HJMatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valletor.camera.CameraInterface;

public class LvingHelper {
     public String licServerHost = "http://203.0.113.10:8555";
     /**
      * The defaults 70 and 10 stay until the five-argument initHjLiving replaces them.
      */
     public int confidence = 70;
     public int quality = 10;
     public String appId;
     public String secId;
     public LivingCallback livingCallback;
     /**
      * Defaults to 1024; ToCheckLivingActivity.onDestroy sets it back to that value.
      */
     private int imageMaxSize=1024;


    private static LvingHelper hjLivingHelper;



    /**
     * Synchronized so that two threads calling this for the first time at once cannot each build
     * an instance; every later call returns the same object.
     */
    public synchronized static LvingHelper getInstance() {
        if (hjLivingHelper == null) {
            hjLivingHelper = new LvingHelper();
        }
        return hjLivingHelper;
    }

    public JSONObject getVersionInfo() {
        return CameraInterface.getInstance().getVersionInfo();
    }

    public void startLive(LivingCallback callback) {
        livingCallback = callback;
        setStartLiveParam(CameraInterface.getInstance().getCameraId(), null, true, true);
    }

    public void startLive(int CameraID, Integer[] Actions, boolean track, boolean voice, LivingCallback callback) {
        livingCallback = callback;
        setStartLiveParam(CameraID, Actions, track, voice);
    }

    /**
     * setStartLiveParam runs first, so with Actions {0} and randomLen 3, setRamActions receives 1
     * and then 3.
     */
    public void startLive(int CameraID, Integer[] Actions, boolean track, boolean voice,int randomLen, LivingCallback callback) {
        livingCallback = callback;
        setStartLiveParam(CameraID, Actions, track, voice);
        if (randomLen>0)
            startRandomActions( randomLen);
    }

    public void setActions(Integer[] Actions) {
        CameraInterface.getInstance().setActions(Actions);
    }

    public JSONArray getActions() {
        return CameraInterface.getInstance().getActions();
    }

    public JSONObject setCamera(int CameraID) {
        return CameraInterface.getInstance().setCamera(CameraID);
    }

    public void showSwitchCamera(boolean show) {
        CameraInterface.getInstance().showSwitchCamera(show);
    }

    public JSONArray getCameraList() {
        return CameraInterface.getInstance().getCameraList();
    }

    public void setPreviewWidth(int FullWidth) {
        CameraInterface.getInstance().setPreviewWidth(FullWidth);
    }

    public void setWaitingTime(int ToResultWaitingTime) {
        CameraInterface.getInstance().setWaitingTime(ToResultWaitingTime);
    }

    public void setTime(int OntheTime) {
        CameraInterface.getInstance().setTime(OntheTime);
    }

    public void setResultShowTime(int ResultShowTime) {
        CameraInterface.getInstance().setResultShowTime(ResultShowTime);
    }

    public void initHjLiving(String appId, String secId, String licServerHost) {
        this.appId = appId;
        this.secId = secId;
        this.licServerHost = licServerHost;
    }
    /**
     * @param len 传入随机多少个动作
     */
    public void startRandomActions(int len) {
        CameraInterface.getInstance().setStartRam(true);
        CameraInterface.getInstance().setRamActions(len);
    }

    public void initHjLiving(String appId, String secId, String licServerHost, int confidence,int quality) {
        this.appId = appId;
        this.secId = secId;
        this.licServerHost = licServerHost;
        this.confidence = confidence;
        this.quality = quality;
    }


    public void setImageMaxSize(int imageMaxSize) {
        this.imageMaxSize = imageMaxSize;
    }

    public int getImageMaxSize() {
        return imageMaxSize;
    }

    /**
     * Only a one-element array gets extra handling here: {0} switches to one random action, while
     * any other single value, for example {4}, is passed again through setActions. Longer arrays
     * and null rely on CameraInterface.setStartLiveParam alone.
     */
    private void setStartLiveParam(int CameraID, Integer[] Actions, boolean track, boolean voice) {
        CameraInterface.getInstance().setStartLiveParam( CameraID,  Actions,  track,  voice);
        if (Actions!=null && Actions.length==1){
            if (Actions[0]==0){
                startRandomActions( 1);
            }else {
                CameraInterface.getInstance().setActions(Actions);
            }
        }

    }

   /**
    * Reads the static hjMatch field directly instead of going through getInstance.
    */
   public HJMatch getHJMatch() {
          return CameraInterface.hjMatch;
      }

      public void setIsFrontage(int isFrontage) {
          CameraInterface.getInstance().setIsFrontage(isFrontage);
      }

      /**
       * Fixed values, not looked up from getCameraList.
       */
      public int getBackCameraId() {
           return 0;
      }

      public int getFrontCameraId() {
          return 1;
      }


}
