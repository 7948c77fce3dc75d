/*
 * Builds a liveness-check screen entirely in code and drives it from callbacks of the
 * CameraInterface singleton. The screen has a title bar, a camera preview with a mask image, face
 * boxes and flash/switch buttons stacked over it, and a bottom area with a prompt, a countdown and
 * an action animation. A waiting countdown starts once the matching engine reports a successful
 * init. Each action code from actionCallback goes through myHandler, which ends the waiting
 * display, restarts the action countdown and picks a GIF. The final result is forwarded to
 * LvingHelper's callback, shown as text, and the activity closes after the configured delay;
 * onDestroy stops the check and cancels both timers.
 */
package com.valletor.socialface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valletor.match.HJMatch;
import com.valletor.utils.DisplayUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;
import org.valletor.camera.CameraInterface;
import org.valletor.camera.preview.CameraSurfaceView;
import org.valletor.camera.preview.FaceView;
import org.valletor.camera.preview.MaskView;

public class CheckLivingActivity extends Activity {

	private Context mContext;
	//摄像头预览控件
	private LinearLayout camera_layout;
	//摄象头预览控件
	private CameraSurfaceView   surfaceView = null;
	//人体效果图控件
	private MaskView  maskView=null;
	//人脸框控件
	private FaceView  faceView;
	//提示文字
	private TextView  tv_text;
	//几秒提示
	private TextView  tv_time;
	//秒
	private TextView  tv_unit;
	//Gif人脸动画控件
	private GifView    people_gif;
	/**
	 * Still face image shown whenever no action GIF plays; showGif keeps exactly one of it and
	 * people_gif visible.
	 */
	private ImageView  people_normal;
	//闪光灯按钮
	private ImageView btn_flash; 
	//摄像头切换按钮
	private ImageView btn_switch; 
	//关闭按钮
    private ImageView  btn_back;
    
    /**
     * 动作倒计时效果
     */
    private CountDownTimer countDownTimer;
    
    /**
     * 等待倒计时效果
     */
    private CountDownTimer waitingDownTimer;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	//固定使用媒体音量 避免语音导致控制到呼叫通道的音量
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	//隐藏标题栏
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        
           mContext = CheckLivingActivity.this;
		 
		 // Must run after requestWindowFeature, because initUI ends with setContentView and
		 // Android rejects window features requested after content is set.
		 initUI();
		
		 /**************倒计时控件**************/
		 countDownTimer = new CountDownTimer((CameraInterface.getInstance().getTime() + 1) * 1000, 1000) {

    	
				// Runs (getTime() + 1) seconds in 1 s steps, and integer division truncates the
				// remaining time, so 5999 ms left shows 5.
				@Override
				public void onTick(long millisUntilFinished) {
					tv_time.setVisibility(View.VISIBLE);
					tv_unit.setVisibility(View.VISIBLE);
					String time = millisUntilFinished / 1000 + "";
					tv_time.setText(time);
				}
			
			// Also called directly from the result callback to hide the countdown early; the
			// cancel stops the running timer in that case.
			@Override
			public void onFinish() {
				countDownTimer.cancel(); 
				tv_time.setVisibility(View.INVISIBLE);
				tv_unit.setVisibility(View.INVISIBLE);
				
			}
		};
		
		// Same display scheme as the action countdown, but sized by getWaitingTime(); it only
		// starts after a successful engine init and is ended by the first action message.
		waitingDownTimer = new CountDownTimer((CameraInterface.getInstance().getWaitingTime() + 1) * 1000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				tv_time.setVisibility(View.VISIBLE);
				tv_unit.setVisibility(View.VISIBLE);
				String time = millisUntilFinished / 1000 + "";
				tv_time.setText(time);
			}
		
		// myHandler calls this directly on every action message, so the labels are briefly hidden
		// before countDownTimer takes them over again.
		@Override
		public void onFinish() {
			waitingDownTimer.cancel(); 
			tv_time.setVisibility(View.INVISIBLE);
			tv_unit.setVisibility(View.INVISIBLE);
			
		}
	};

		 
		 
		 
		 // Credentials and the confidence and quality thresholds come from the LvingHelper
		 // singleton; the callbacks post toasts through runOnUiThread, so they are not assumed to
		 // arrive on the UI thread.
		 CameraInterface.getInstance().initHJMatch(mContext, LvingHelper.getInstance().appId,  LvingHelper.getInstance().secId, LvingHelper.getInstance().licServerHost, LvingHelper.getInstance().confidence,LvingHelper.getInstance().quality,
		 new HJMatch.CallBack(){
				@Override
				public void initComplete(final int ret) {
					// A non-zero ret counts as failure: its code is shown in the toast and the
					// waiting countdown never starts.
					if(ret != 0){
						runOnUiThread(new  Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(mContext, "人脸算法初始化失败" + ret, Toast.LENGTH_LONG).show();
							}
						});
						System.out.println("人脸算法初始化失败,"+ ret);
					}else{
						waitingDownTimer.start();
					}
					System.out.println("人脸算法初始化完成");
				}
				// Failure reported as a message instead of a code; as with a non-zero ret, no
				// countdown starts.
				@Override
				public void initError(final String msg) {
					runOnUiThread(new  Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mContext, "人脸算法初始化失败," + msg, Toast.LENGTH_LONG).show();
						}
					});
					System.out.println("人脸算法初始化失败,"+ msg);
				}
			});
		 
		 //设置摄像头预览控件显示大小 初步设置 后续回调中会根据真实大小更新
		 initViewParams(640,480);
		 
		 //闪光灯按钮
		 btn_flash.setVisibility((CameraInterface.getInstance().getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT)?View.GONE:View.VISIBLE);
		 
		 CameraInterface.getInstance().startLive(new CameraInterface.CamerraLivingCallback() {
				
				// Final outcome of the check; all UI work, the delayed close included, is posted
				// to the UI thread.
				@Override
				public void livingCallback(final boolean result,final String image,final JSONObject jsonStr) {
					runOnUiThread(new  Runnable() {
						public void run() {
							// The external callback is optional; when it is null the text still
							// updates and the activity still closes.
							if(LvingHelper.getInstance().livingCallback != null){
								LvingHelper.getInstance().livingCallback.livingCallback(result, image, jsonStr);
							}
							tv_text.setText(result?"活体检测成功":"活体检测失败");
							showGif(false, null);
							countDownTimer.onFinish();
							// Created inside the UI-thread runnable, so the delayed close runs on
							// the main looper; a result-show time of 10 gives a 10000 ms wait.
							new Handler().postDelayed(new Runnable(){  
								public void run() { 
									tv_text.setText(result?"活体检测成功":"活体检测失败");
									// RESULT_OK is set for both outcomes; success or failure
									// reaches the caller only through LvingHelper's callback.
									setResult(RESULT_OK);
									CheckLivingActivity.this.finish();
								}  
							}, CameraInterface.getInstance().getResultShowTime() * 1000);  
						
						}
					});
				}
	
				// Action codes are relayed through myHandler so the GIF and timer changes run on
				// the thread that created it.
				@Override
				public void actionCallback(int action) {
					myHandler.sendEmptyMessage(action);
				}
			});

		 
		 //切换摄像头按钮
		 btn_switch.setVisibility( CameraInterface.getInstance().isShowSwitchCamera() ? View.VISIBLE:View.GONE);
		 // Toggles between the back and front cameras; the flash button is hidden again when the
		 // front camera becomes active.
		 btn_switch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int cameraId = CameraInterface.getInstance().getCameraId();
					CameraInterface.getInstance().setCamera(cameraId == CameraInfo.CAMERA_FACING_BACK ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK);
			 		btn_flash.setVisibility((CameraInterface.getInstance().getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT)?View.GONE:View.VISIBLE);
				}
			});
		 
		 
		 //用户提示语音回调
		 CameraInterface.getInstance().setVoiceTextCallback(new CameraInterface.VoiceTextCallback() {
				
				@Override
				public void voiceTextCallback(final String text) {
					runOnUiThread(new  Runnable() {
						public void run() {
							tv_text.setText(text);
						}
					});
				}
			});
			 
		 //人脸位置发生变化回调
		 CameraInterface.getInstance().setFaceDetectionListener(new CameraInterface.FaceDetectionListener() {
				
				// Face rectangles from the camera layer are handed to faceView on the UI thread.
				@Override
				public void faceDetectionListener(final RectF[] faces) {
					CheckLivingActivity.this.runOnUiThread(new  Runnable() {
							
							@Override
							public void run() {
								faceView.setFaces(faces);
							}
						});
				}
			});

		 
		 //人脸位置发生变化回调
		 CameraInterface.getInstance().setFaceDetectionListener(new CameraInterface.FaceDetectionListener() {
				
				@Override
				public void faceDetectionListener(final RectF[] faces) {
					runOnUiThread(new  Runnable() {
							
							@Override
							public void run() {
								faceView.setFaces(faces);
							}
						});
				}
			});
		 
		 //每次预览器产生一张新图 图像的大小 （用于计算预览控件的大小，关键代码）
		 CameraInterface.getInstance().setCamPreviewCallback(new CameraInterface.CamPreviewCallback() {
			
			// Each reported preview size replaces the 640x480 guess from onCreate.
			@Override
			public void previewCallback(int width, int height) {
				initViewParams(width, height);
			}
		});
		 
		//闪光灯按钮
		btn_flash.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				CameraInterface.getInstance().openCloseFlash();
			}
		});
		 
		
		//全局关闭按钮
		btn_back.setOnClickListener(new View.OnClickListener() {
			// Hides the preview and drops the reference before finishing; camera shutdown happens
			// in onDestroy.
			public void onClick(View v) { 
				if(surfaceView != null){
					surfaceView.setVisibility(View.GONE);
					surfaceView = null;
				}
				
				CheckLivingActivity.this.finish(); 
			}
		});
		 
	 }
    
    /**
     * Fills the screen width and scales the height by preWidth/preHeight, so with a 1080 px wide
     * screen and a 640x480 preview the height is 1080 * 1.333 = 1440. faceView gets the same
     * params object, so the face boxes cover the same area as the preview. A preHeight of 0 makes
     * the ratio infinite, and the int cast then yields Integer.MAX_VALUE.
     */
    private void initViewParams(int preWidth,int preHeight){
    	// The close button lets go of surfaceView; a preview started after it changes nothing.
    	if (surfaceView == null) {
    		return;
    	}
    	System.out.println("开始初始化摄像头预览控件");
    	 //摄像头预览控件
		 Point p = DisplayUtil.getScreenMetrics(this);
		 ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		 params.width = p.x;
		 params.height =(int) (p.x * ((float)preWidth/preHeight));	 
		 surfaceView.setLayoutParams(params);
		 faceView.setLayoutParams(params);
		 
		 System.out.println("初始化摄像头预览控件");
    }
    
    @Override
    public void onResume() {
    	super.onResume();
		 
    }
    
    /**
     * True loads assets/pic/<gifName> as a Movie into people_gif and hides the still image; false
     * shows the still image again. On an IOException only a stack trace is printed, while the GIF
     * view stays visible.
     */
    private void showGif(boolean onViewGif,String gifName){
		if(onViewGif){
			AssetManager am = getAssets();
			people_normal.setVisibility(View.GONE);
			people_gif.setVisibility(View.VISIBLE);
			InputStream is = null;
			Movie  gifMovie = null;
			try {
				is = am.open("pic" + "/" + gifName);
				gifMovie = Movie.decodeStream(is);
				people_gif.setMovie(gifMovie);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			people_normal.setVisibility(View.VISIBLE);
			people_gif.setVisibility(View.GONE);
		}
	}
    
	
    /**
     * Every message, known code or not, ends the waiting display and restarts the action countdown
     * from its full length. Codes 1 and 3 share the roll animation, 2 and 4 the pitch animation,
     * and -1 returns to the still image.
     */
    Handler myHandler = new  Handler() {
        public void handleMessage(Message msg) {
        	Log.e("action", msg.what + "");
        	waitingDownTimer.onFinish();
        	countDownTimer.start();
        	switch (msg.what) {
        	case -1:
        		showGif(false, null);
        		break;
			case 1:
				 showGif(true,"people_gif_roll.gif");
				break;
			case 2:
				 showGif(true,"people_gif_pitch.gif");
				 break;
			case 3:
				 showGif(true,"people_gif_roll.gif");
				 
				break;
			case 4:
				 showGif(true,"people_gif_pitch.gif");
				break;
				
			default:
				break;
			}
            super.handleMessage(msg);
        }
	};

	
	 /**
     * 初始化UI
     */
	public  final  void initUI() {
		 //全局布局
		 LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		 // The root is a vertical LinearLayout holding the title bar, the camera area and the
		 // bottom area, in that order.
		 params.gravity = Gravity.CENTER;
		 LinearLayout mLayout = new LinearLayout(this);
		 mLayout.setLayoutParams(params);
		 mLayout.setOrientation(LinearLayout.VERTICAL);
		 
		 //标题栏
		 int titleHeight = dip2px(this,46);
		 RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
		 params.gravity = Gravity.CENTER;
	     RelativeLayout rl_title = new RelativeLayout(this);
	     rl_title.setLayoutParams(titleParams);
	     rl_title.setBackgroundColor(Color.parseColor("#313131"));
	        
	     //关闭按钮
	     btn_back = new ImageView(this);
	     RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(dip2px(this,40), LinearLayout.LayoutParams.MATCH_PARENT);
	     btnParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
	     btnParams.leftMargin = dip2px(this,10);
	     btn_back.setLayoutParams(btnParams);
	     // getAssetBitmap returns null when the asset cannot be read, which leaves the button
	     // without an image.
	     Bitmap backBitmap = getAssetBitmap("btn_back" + ".png");
	     btn_back.setImageBitmap(backBitmap);
	     btn_back.setScaleType(ScaleType.CENTER);

	     rl_title.addView(btn_back);
	        
	     RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	     labelParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	     TextView tv_label = new TextView(this);
	     tv_label.setText("活体检测");
	     tv_label.setLayoutParams(labelParams);
	     tv_label.setSingleLine(true);
	     tv_label.setTextSize(18);
	     tv_label.setTextColor(Color.parseColor("#ffffff"));
	     rl_title.addView(tv_label);
	        
	     mLayout.addView(rl_title);
	        
	     
	     //摄像头预览控件
	     params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
		 // Camera area weight 1.2 against the bottom area's weight 1, so the camera area gets
		 // about 1.2/2.2 (roughly 55%) of the height left below the 46 dp title bar.
		 params.weight = 1.2f;
		 camera_layout=new LinearLayout(this);
		 camera_layout.setLayoutParams(params);
		 camera_layout.setGravity(Gravity.CENTER);
		 camera_layout.setOrientation(LinearLayout.VERTICAL);
		 Color.parseColor("#ffffff");
		 
		 // FrameLayout children stack in the order they are added: the preview at the bottom, then
		 // the mask image and face boxes, with the flash and switch buttons on top where taps
		 // reach them.
		 FrameLayout frameLayout = new FrameLayout(this);
		 frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		 
		 //视频预览控件
		 params  = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		 params.weight=1f;
		 // This starting size is overwritten by initViewParams, first with 640x480 and then with
		 // each real preview size.
		 surfaceView = new  CameraSurfaceView(this);
		 surfaceView.setLayoutParams(params);
		 frameLayout.addView(surfaceView);
		 
		 //人体效果图控件
		 params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		 maskView = new MaskView(this);
		 maskView.setLayoutParams(params);
		 maskView.setScaleType(ScaleType.FIT_XY);
		 Bitmap background = getAssetBitmap("top_user.png");
		 maskView.setImageBitmap(background);
		 frameLayout.addView(maskView);
		 
		//人体效果图控件
		 params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		 maskView = new MaskView(this);
		 maskView.setLayoutParams(params);
		 maskView.setScaleType(ScaleType.FIT_XY);
		 maskView.setImageBitmap(background);
		 frameLayout.addView(maskView);
		 
		 
		 //人脸位置指示控件
		 params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		 faceView = new FaceView(this);
		 faceView.setLayoutParams(params);
		 frameLayout.addView(faceView);
		     
		 //闪光灯按钮
		 FrameLayout.LayoutParams flashParams = new FrameLayout.LayoutParams(dip2px(this,45), dip2px(this,45));
		 flashParams.gravity = Gravity.RIGHT;
		 flashParams.leftMargin = dip2px(this,5);
		 flashParams.topMargin = dip2px(this,5);
		 btn_flash = new ImageView(this);
		 btn_flash.setLayoutParams(flashParams);
		 background = getAssetBitmap("deng_normal.png");
		 btn_flash.setImageBitmap(background);
		 frameLayout.addView(btn_flash);
		 
		 //切换摄像头按钮
		 flashParams = new FrameLayout.LayoutParams(dip2px(this,45), dip2px(this, 45));
		 flashParams.gravity = Gravity.LEFT;
		 flashParams.leftMargin = dip2px(this,5);
		 flashParams.topMargin = dip2px(this,5);
		 btn_switch = new ImageView(this);
		 btn_switch.setLayoutParams(flashParams);
		 background = getAssetBitmap("ic_switch_camera.png");
		 btn_switch.setImageBitmap(background);
		 frameLayout.addView(btn_switch);
		 
		 camera_layout.addView(frameLayout);
	     mLayout.addView(camera_layout);
	     
		 
		 //底部布局
		 params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		 params.weight=1;
		 params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
		 LinearLayout b_layout = new LinearLayout(this);
		 b_layout.setLayoutParams(params);
		 b_layout.setOrientation(LinearLayout.VERTICAL);
		 b_layout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		 b_layout.setBackgroundColor(Color.parseColor("#313131"));
		 
		 mLayout.addView(b_layout);

		//提示语布局
		 int mTopMargin = dip2px(this,10);
		 params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 params.gravity = Gravity.CENTER_VERTICAL;
		 params.topMargin =   mTopMargin;
		 LinearLayout text_rela = new LinearLayout(this);
		 text_rela.setLayoutParams(params);
		 text_rela.setOrientation(LinearLayout.HORIZONTAL);
		 
		 b_layout.addView(text_rela);
	        
		 
		 //提示语
		 params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		 params.gravity = Gravity.CENTER;
		 params.leftMargin = dip2px(this,80);
		 params.weight=1f;
		 tv_text = new TextView(this);
		 tv_text.setText("请正视屏幕");
		 tv_text.setTextSize(26);
		 tv_text.setTextColor(Color.parseColor("#ffffff"));
		 tv_text.setBackgroundColor(Color.TRANSPARENT);
		 tv_text.setGravity(Gravity.CENTER);
		 tv_text.setLayoutParams(params);
		 
		 text_rela.addView(tv_text);
		 
		  //计时控件
	      params = new LinearLayout.LayoutParams(dip2px(this,80), LinearLayout.LayoutParams.WRAP_CONTENT);
	      params.rightMargin = dip2px(this,15);
	      params.gravity = Gravity.CENTER;
	      LinearLayout tv_root = new LinearLayout(this);
	      tv_root.setLayoutParams(params);
		 text_rela.addView(tv_root);
  
		 params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 params.gravity = Gravity.RIGHT;
		 tv_time = new TextView(this);
		 tv_time.setLayoutParams(params);
		 // Placeholder digit; the field stays invisible until a countdown tick sets the real
		 // value.
		 tv_time.setText("5");
		 tv_time.setTextSize(26);
		 tv_time.setTextColor(Color.parseColor("#ffffff"));
		 tv_time.setVisibility(View.INVISIBLE);
		 tv_time.setBackgroundColor(Color.TRANSPARENT);
		 tv_root.addView(tv_time);
		 
		 
		 params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 params.gravity =  Gravity.RIGHT;
		 params.leftMargin = dip2px(this,5);
		 tv_unit = new TextView(this);
		 tv_unit.setLayoutParams(params);
		 tv_unit.setText("秒");
		 tv_unit.setTextSize(26);
		 tv_unit.setTextColor(Color.parseColor("#ffffff"));
		 tv_unit.setVisibility(View.INVISIBLE);
		 tv_unit.setBackgroundColor(Color.TRANSPARENT);
		 tv_root.addView(tv_unit);
		 
		 
		 //布局 测试大小
		Point point = DisplayUtil.getScreenMetrics(this);
		int screenWidth = point.x ;
		int len = (screenWidth - dip2px(this,150))/2 ;
		Log.e("rrrr", "***** screenWidth: "+screenWidth + " **** dip2px(this,150): " + dip2px(this,150) + " *** len: " + len + " *** destiuy: "+this.getResources().getDisplayMetrics().density);
		//父容器
		 params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		 params.weight = 1f;
		 params.gravity= Gravity.CENTER_HORIZONTAL|Gravity.TOP;
		 LinearLayout label_layout = new LinearLayout(this);
		 label_layout.setLayoutParams(params);
		 label_layout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		 b_layout.addView(label_layout);
         
		 
		//父容器
		 params = new LinearLayout.LayoutParams(dip2px(this,150), dip2px(this,150));
		 params.gravity= Gravity.CENTER_HORIZONTAL|Gravity.TOP;
		 LinearLayout center_root = new LinearLayout(this);
		 center_root.setLayoutParams(params);
		 label_layout.addView(center_root);
		 
		//人脸动画控件
		 params = new LinearLayout.LayoutParams(dip2px(this,150), dip2px(this,150));
		 params.gravity = Gravity.CENTER;
		 people_gif = new GifView(this);
		 people_gif.setLayoutParams(params);
		 people_gif.setVisibility(View.GONE);
		 center_root.addView(people_gif);

		 
		//默认人脸图片
		 people_normal = new ImageView(this);
		 // The GIF asset is decoded by BitmapFactory into a still bitmap, so this view never
		 // animates.
		 background = getAssetBitmap("people_gif" + ".gif");
		 people_normal.setImageBitmap(background);
		 people_normal.setLayoutParams(params);
		 center_root.addView(people_normal);
		
		
		 setContentView(mLayout);
	}
	
	//生成圆形背景
	 private  Drawable createCircularShapeDrawable(View view, int color) {
	     // 获取视图的最小长度  
	     int length = Math.min(view.getWidth(), view.getHeight()) / 2;  
	     
	     // 创建椭圆形的shape  
	     OvalShape ovalShape = new OvalShape();  
	     // length is half the shorter side, so the circle's diameter equals the shorter side: a
	     // 200x150 view gives length 75 and a 150x150 oval. A view not yet laid out gives a 0x0
	     // shape.
	     ovalShape.resize(length * 2, length * 2);  
	     
	     // 创建shape的drawable  
	     ShapeDrawable shapeDrawable = new ShapeDrawable(ovalShape);  
	     shapeDrawable.getPaint().setColor(color);  
	     
	     return shapeDrawable;  
	 }  
	    
	
	
	 
	    /**
	     * Adding 0.5 before truncation rounds positive values to the nearest pixel: 45 dp at
	     * density 1.5 gives 67.5 + 0.5, which is 68 px.
	     */
	    public static int dip2px(Context context, float dpValue) {
	     final float scale = context.getResources().getDisplayMetrics().density;
	     return (int) (dpValue * scale + 0.5f);
	    }
	 
	    /**
	     * Inverse of dip2px with the same round-half-up step.
	     */
	    public static int px2dip(Context context, float pxValue) {
	     final float scale = context.getResources().getDisplayMetrics().density;
	     return (int) (pxValue / scale + 0.5f);
	    }
	    
	    /**
	     * Reads from the assets/pic folder; any exception during open or decode returns null
	     * instead of a bitmap.
	     */
	    public Bitmap getAssetBitmap(String fileName){
	    	AssetManager assetManager = getAssets(); 
	    	InputStream is = null;
			try {
				is = assetManager.open("pic" + "/"+fileName);
				Bitmap bitmap = BitmapFactory.decodeStream(is); 
				is.close();
				return bitmap;
			} catch (Exception e) {
				e.fillInStackTrace();
				return null;
			}
	    	
	    }

	    /**
	     * Passes a child's RESULT_OK on as this activity's own result.
	     */
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	
	    	super.onActivityResult(requestCode, resultCode, data);
	    	if(resultCode == RESULT_OK){
	    		setResult(RESULT_OK);
	    	}
	    }
	    
	/**
	 * stopCheck runs before the timers are cancelled; both the close button and the delayed close
	 * after a result end up here.
	 */
	@Override
	protected void onDestroy() {
		//安全关闭活体检测,确保活体及时关闭
		CameraInterface.getInstance().stopCheck();
		waitingDownTimer.cancel();
		countDownTimer.cancel();
		super.onDestroy();
	}
	
	/////防止重复点击...
	private long lastClickTime = 0;
	/**
	 * Consuming a too-early ACTION_DOWN drops the whole gesture for every view on the screen, not
	 * just for buttons.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			if(isFastDoubleClick()){
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Example: a touch accepted at t=1000 ms sets lastClickTime; a touch at 1200 (200 ms later) is
	 * rejected and leaves lastClickTime at 1000; a touch at 1350 (350 ms later) is accepted. A
	 * negative difference, such as after a clock change, is accepted and resets the reference.
	 */
	private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 <= timeD && timeD <= 300) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
