/*
 * Sets up the LvingHelper singleton with credentials and a server address, one action with id 1,
 * camera 1, 99 s waiting and action times, a 10 s result display and an image size limit of 50. It
 * registers a callback that toasts the action JSON and writes the best image string to base64.data
 * under the app's files directory. It then opens ToCheckLivingActivity for a result.
 */
package com.valletor.socialface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.valletor.utils.FileUtil;

import org.json.JSONObject;

public class FFF2Activity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LvingHelper.getInstance().initHjLiving("YOUR_APP_ID", "YOUR_SECRET_ID", "http://203.0.113.10:8555");
		Integer actionIds[] = new Integer[1];
		actionIds[0] = 1;
		LvingHelper.getInstance().setActions(actionIds);
		LvingHelper.getInstance().setCamera(1);
		LvingHelper.getInstance().setWaitingTime(99);
		LvingHelper.getInstance().setTime(99);
		LvingHelper.getInstance().setResultShowTime(10);
		LvingHelper.getInstance().setImageMaxSize(50);
		LvingHelper.getInstance().setActions(actionIds);
		final Context mContext = FFF2Activity.this;
		final String dataDir = getFilesDir().getPath() + "/";
		LvingHelper.getInstance().startLive(1, actionIds, true, true, new LivingCallback() {
			
			@Override
			public void livingCallback(boolean isSuccess, final String bestImg,final JSONObject actions) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mContext, actions.toString(), Toast.LENGTH_SHORT).show();
					}
				});
				
				FileUtil.writeTxtToFile(bestImg, dataDir, "base64.data");
			}
		});
		LvingHelper.getInstance().getActions();
		 
		LvingHelper.getInstance().getCameraList();
		LvingHelper.getInstance().getVersionInfo();
		
		Intent intent = new Intent(this,ToCheckLivingActivity.class);
		// Request code 1; onActivityResult only logs when RESULT_OK comes back.
		startActivityForResult(intent, 1);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			System.out.println("ok");
		}
	}
}
