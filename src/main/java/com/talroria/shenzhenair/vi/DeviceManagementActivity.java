/*
 * Shows the signed-in user's devices in a list and lets the user bind or unbind, trust, distrust,
 * apply for trust, or cancel a pending trust application for each one. Requests go out through
 * ControllerInterface and ControllerInterfaceV2. Results come back through the MessageData app
 * listener, which turns each SDK code into a local `what` value and posts it to `handler`. Most
 * successful results end by asking for the device list again, and a list result reloads the
 * adapter. The fields entityid, userid and multiauth carry state from a request to the
 * second-factor dialog that submits its code.
 */
package com.talroria.shenzhenair.vi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.talroria.sdp.api.ControllerInterface;
import com.talroria.sdp.api.ControllerInterfaceV2;
import com.talroria.sdp.listener.MessageData;
import com.talroria.sdp.listener.MessageData.HandlerListener;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.vo.DeviceInfo;
import com.talroria.sdp.vo.UserInfo;
import com.talroria.shenzhenair.R;
import com.talroria.shenzhenair.util.ActivityCollector;
import com.talroria.shenzhenair.util.SdpUtils;
import com.talroria.shenzhenair.util.ViewHolder;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 设备管理
 */
public class DeviceManagementActivity extends Activity implements OnClickListener {

	private StringBuffer allDevice = new StringBuffer("");
	private ImageView device_manage_back;
	private ListView device_manage_lv;
	private LayoutInflater inflater;
	/**
	 * Stays null until the first list result is parsed; the adapter is attached only after that,
	 * in data().
	 */
	private List<DeviceInfo> deviceInfos;
	/**
	 * Holds the verification-code dialog so that a later success message (what 5) or its own
	 * cancel button can dismiss it.
	 */
	private AlertDialog loginalert = null;
	/**
	 * Holds the trust-application dialog so that what 6 or its cancel button can dismiss it.
	 */
	private AlertDialog applyDialog = null;

	/**
	 * Set by the trust dialog's confirm button or by a what-3 result, and read later when the
	 * verification code is submitted.
	 */
	private String entityid;
	private String userid;
	private String multiauth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_management);
		SdpUtils.transparentStatusBar(this);
		ActivityCollector.addActivity(this);
		// Views must be looked up before any list result arrives, because data() uses
		// device_manage_lv.
		init();
		UserInfo userInfo = CommonUtils.getUserInfo();
		try {
			ControllerInterface.getDeviceList(userInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Maps SDK result codes to local `what` values: 2012/2028→5, 2004→1, 2005→2, 2006→3,
		// 2007→4, 2025→6, 2027→7. Any other code is ignored.
		MessageData.setAppListener(new HandlerListener() {

			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				Message message = new Message();
				switch (what) {
				case 2012:
				case 2028:
					message.what = 5;
					handler.sendMessage(message);
					break;
				case 2004:
					// A 2004 result with no payload is dropped, so the list keeps its last
					// contents.
					if (msg.obj != null) {
						message.what = 1;
						message.obj = msg.obj;
						handler.sendMessage(message);
					}
					break;
				case 2005:
					message.what = 2;
					handler.sendMessage(message);
					break;
				case 2006:
					message.what = 3;
					message.obj = msg.obj;
					handler.sendMessage(message);
					break;
				case 2007:
					message.what = 4;
					message.obj = msg.obj;
					handler.sendMessage(message);
					break;
				case 2025:
					message.what = 6;
					message.obj = msg.obj;
					handler.sendMessage(message);
					break;
				case 2027:
					message.what = 7;
					message.obj = msg.obj;
					handler.sendMessage(message);
					break;
				}
			}

		});

	}

	/**
	 * Created by the no-argument constructor while the activity is constructed, so it is tied to
	 * that thread's looper. Field initialisers run before onCreate, so it is already set when the
	 * listener posts to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Payload is a JSON array of devices. Parse failures are only printed, and the old
			// list stays.
			case 1:
				try {
					deviceInfos = JSONObject.parseArray(msg.obj.toString(),
							DeviceInfo.class);
					data();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				CommonUtils.showToast("操作成功");
				// 刷新设备列表
				UserInfo userInfo = CommonUtils.getUserInfo();
				try {
					ControllerInterface.getDeviceList(userInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Payload is a JSON object. An empty or missing nextcmd means no second factor is
			// needed, so the list is refreshed. "sms", "otp" or "email" store the ids and open the
			// bind-check dialog (type 1). Any other value does nothing.
			case 3:
				JSONObject jsonObject = JSONObject.parseObject(msg.obj
						.toString());
				String nextcmd = jsonObject.getString("nextcmd");
				if (TextUtils.isEmpty(nextcmd)) {
					// 刷新设备列表
					UserInfo userInfo1 = CommonUtils.getUserInfo();
					try {
						ControllerInterface.getDeviceList(userInfo1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (nextcmd.equals("sms") || nextcmd.equals("otp")
							|| nextcmd.equals("email")) {
						userid = jsonObject.getString("userid");
						entityid = jsonObject.getString("entityid");
						multiauth = jsonObject.getString("multiauth");
						showAuthDialog(1);
					}
				}
				break;
			// Payload text is shown to the user as is.
			case 4:
				CommonUtils.showToast(msg.obj.toString());
				break;
			// Success after a code check: refresh, then close the verification dialog if one
			// exists.
			case 5:
				CommonUtils.showToast("操作成功");
				// 刷新设备列表
				UserInfo userInfo2 = CommonUtils.getUserInfo();
				try {
					ControllerInterface.getDeviceList(userInfo2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 取消弹框
				if (loginalert != null) {
					loginalert.dismiss();
				}
				break;
			// Trust application accepted: refresh, then close the application dialog.
			case 6:
				CommonUtils.showToast("操作成功");
				// 刷新设备列表
				UserInfo userInfo3 = CommonUtils.getUserInfo();
				try {
					ControllerInterface.getDeviceList(userInfo3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (applyDialog != null) {
					applyDialog.dismiss();
				}
				break;
			// Only multiauth comes from this payload. The trust check submitted from the type-2
			// dialog reuses the entityid and userid stored when the trust dialog was confirmed.
			case 7:
				JSONObject jo = JSONObject.parseObject(msg.obj.toString());
				multiauth = jo.getString("multiauth");
				showAuthDialog(2);
				break;
			}
		};
	};

	private void init() {
		device_manage_back = findViewById(R.id.device_manage_back);
		device_manage_back.setOnClickListener(this);
		device_manage_lv = findViewById(R.id.device_manage_lv);
		inflater = LayoutInflater.from(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.device_manage_back) {
			finish();
		}
	}

	/**
	 * 设备列表
	 */
	private void data() {
		// Called again on every list result; setAdapter rebinds the ListView to the new
		// deviceInfos contents.
		baseAdapter.notifyDataSetChanged();
		device_manage_lv.setAdapter(baseAdapter);
	}

	/**
	 * Every row rebuilds its labels, dialogs and listeners from its DeviceInfo, because a recycled
	 * view still carries the state of the row it last showed.
	 */
	public BaseAdapter baseAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return deviceInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceInfos.get(position);
		}

		@SuppressLint("InflateParams") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when there is no view to recycle.
				convertView = inflater.inflate(R.layout.item_dev_list, null);
			}
			TextView name = ViewHolder.get(convertView, R.id.item_dev_name);
			TextView platform = ViewHolder.get(convertView,
					R.id.item_dev_platform);
			final Switch online = ViewHolder.get(convertView,
					R.id.item_dev_online);
			final Switch bind = ViewHolder
					.get(convertView, R.id.item_dev_bind);
			final TextView onlineState = ViewHolder.get(convertView,
					R.id.dev_list_offlinestate);
			final TextView bindState = ViewHolder.get(convertView,
					R.id.dev_list_bindstate);

			TextView creditstatus = ViewHolder.get(convertView,
					R.id.item_dev_creditstatus);
			DeviceInfo deviceInfo = (DeviceInfo) getItem(position);
			if (deviceInfo != null) {
				name.setText(deviceInfo.getName());
				platform.setText(deviceInfo.getPlatform());
				String ons = deviceInfo.getOnline();
				// The online switch is display-only; it shows status and cannot be toggled.
				online.setClickable(false);
				// Any value other than "on" is shown as offline.
				if (ons.equals("on")) {
					online.setChecked(true);
					onlineState.setText("已上线");
				} else {
					online.setChecked(false);
					onlineState.setText("已下线");
				}
				if (deviceInfo.isBind()) {
					bind.setChecked(true);
					bindState.setText("绑定");
				} else {
					bind.setChecked(false);
					bindState.setText("解绑");
				}
				// 解除信任对话框
				final int[] subType = { 1 };
				// Built for every row with its device name, but shown only from the credit-status
				// label when its status is 4.
				final AlertDialog untrust = new AlertDialog.Builder(
						DeviceManagementActivity.this)
						.setTitle("是否取消授信任的设备：" + deviceInfo.getName())
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										ControllerInterfaceV2.getInstance()
												.creditdevice(subType[0],
														deviceInfo.getEntityid(),
														"");
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).create();
				// 授信对话框
				final AlertDialog trust = new AlertDialog.Builder(
						DeviceManagementActivity.this)
						.setTitle("是否授信设备：" + deviceInfo.getName())
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Stores the ids so that a what-7 result can open the
										// trust-check dialog for this device.
										entityid = deviceInfo.getEntityid();
										userid = deviceInfo.getUserid();
										ControllerInterfaceV2
												.getInstance()
												.creditdevice(
														1,
														deviceInfo
																.getEntityid(),
														"");
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).create();
				final AlertDialog cancel = new AlertDialog.Builder(
						DeviceManagementActivity.this)
						.setTitle("是否取消申请中的设备：" + deviceInfo.getName())
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										ControllerInterfaceV2.getInstance()
												.creditdevice(subType[0],
														deviceInfo.getEntityid(),
														"");
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).create();
				int reviewstate = deviceInfo.getCreditstatus();
				// Reset to visible first, because a recycled row may have been hidden by status 0.
				creditstatus.setVisibility(View.VISIBLE);
				// Credit status picks the label and the tap action: 0 hidden, 1 direct trust, 2
				// and 5 open the application form, 3 cancels the application (sub-type 3), and 4
				// removes trust (sub-type 2).
				switch (reviewstate) {
				case 0:
					creditstatus.setVisibility(View.INVISIBLE);
					break;
				case 1:
					creditstatus.setText("授信");
					creditstatus.setOnClickListener(v -> trust.show());
					break;
				case 2:
					creditstatus.setText("授信（需审批）");
					creditstatus.setOnClickListener(v -> showApplyDialog(deviceInfo));
					break;
				case 3:
					creditstatus.setText("申请中（可取消）");
					creditstatus.setOnClickListener(v -> {
						subType[0] = 3;
						cancel.show();
					});
					break;
				case 4:
					creditstatus.setText("已授信");
					creditstatus.setOnClickListener(v -> {
						subType[0] = 2;
						untrust.show();
					});
					break;
				case 5:
					creditstatus.setText("不通过（可重新申请）");
					creditstatus.setOnClickListener(v -> showApplyDialog(deviceInfo));
				}
			}
			// The listener is attached only after setChecked has run above. On a recycled view the
			// old listener is still attached at that point, but the isPressed check stops
			// programmatic changes, including the revert on cancel, from opening a dialog.
			bind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						final boolean isChecked) {
					// 判断button是否被触摸
					if (!buttonView.isPressed())
						return;
					final UserInfo userInfo = CommonUtils.getUserInfo();

					String title = "";
					// The label follows the switch at once; it changes back only if the user
					// cancels.
					if (isChecked) {
						bindState.setText("绑定");
						title = "确认绑定设备：";
					} else {
						bindState.setText("解绑");
						title = "确认解绑设备：";
					}
					// 绑定解绑对话框
					AlertDialog bindDialog = new AlertDialog.Builder(
							DeviceManagementActivity.this)
							.setTitle(title + deviceInfo.getName())
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// isChecked is the new switch state, so true requests bind
											// and false requests unbind.
											ControllerInterface
													.getDeviceBind(
															deviceInfo,
															userInfo, isChecked);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Restores the switch and label to the state before
											// the touch, because nothing was sent. The dialog
											// cannot be cancelled any other way, so the switch is
											// never left in an unconfirmed state.
											if (isChecked) {
												bind.setChecked(false);
												bindState.setText("解绑");
											} else {
												bind.setChecked(true);
												bindState.setText("绑定");
											}

										}
									}).create();
					// A fresh dialog is built on each touch, so the captured isChecked always
					// matches this toggle.
					bindDialog.show();
				}

			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	};

	/**
	 * 获取byte类型的二进制形式
	 * 
	 * @param _byte
	 * @return 二进制字符串
	 */
	public static String byteToBit(byte _byte) {
		// Shifts the byte from bit 7 down to bit 0 and keeps the lowest bit each time. Sign
		// extension does not matter after the mask. For example, 5 gives "00000101" and -3 (0xFD)
		// gives "11111101".
		return ""
				+ ((_byte >> 7) & 0x1)
				+ ((_byte >> 6) & 0x1)
				+ ((_byte >> 5) & 0x1)
				+ ((_byte >> 4) & 0x1)
				+ ((_byte >> 3) & 0x1)
				+ ((_byte >> 2) & 0x1)
				+ ((_byte >> 1) & 0x1)
				+ ((_byte >> 0) & 0x1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		ActivityCollector.removeActivity(DeviceManagementActivity.this);
	}

	/**
	 * Type 1 submits a bind check and any other type submits a trust check. Both use the stored
	 * entityid, multiauth and userid. Any earlier dialog is cancelled first so that the field
	 * holds only one dialog.
	 */
	@SuppressLint("InflateParams") private void showAuthDialog(final int type) {
		if (loginalert != null) {
			loginalert.cancel();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.second_auth,
				null);
		loginalert = new AlertDialog.Builder(this).create();
		loginalert.setView(view);
		// The dialog cannot be cancelled, so it closes only through its cancel button or a what-5
		// result. The submit button leaves it open.
		loginalert.setCancelable(false);
		loginalert.getWindow().setGravity(Gravity.CENTER);
		loginalert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loginalert.show();
		TextView second_auth_title = ViewHolder.get(view,
				R.id.second_auth_title);
		if (type == 1) {
			second_auth_title.setText("二次认证");
		} else {
			second_auth_title.setText("授信认证");
		}
		// Shows the masked phone number when one is known, and otherwise the username.
		TextView second_auth_tip = ViewHolder.get(view, R.id.second_auth_tip);
		if (!TextUtils.isEmpty(ExecutionMethod.getInstance().getPhonenumber()))
			second_auth_tip.setText("       验证码已发送到:"
					+ CommonUtils.getPhoneForHyposensitization(ExecutionMethod
							.getInstance().getPhonenumber()));
		else {
			second_auth_tip.setText(ExecutionMethod.getInstance().getUsername());
		}
		final EditText codeET = ViewHolder.get(view, R.id.second_auth_code);
		Button second_auth_sub = ViewHolder
				.get(view, R.id.second_auth_sub);
		second_auth_sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty code is rejected locally and nothing is sent.
				if (TextUtils.isEmpty(codeET.getText())) {
					CommonUtils.showToast("请输入验证码");
					return;
				}
				CommonUtils.closehideSoftInput(DeviceManagementActivity.this,
						codeET);
				String code = codeET.getText().toString();
				if (type == 1) {
					ControllerInterfaceV2.getInstance().devicebindcheck(code,
							entityid, multiauth, userid);
				} else {
					ControllerInterfaceV2.getInstance().creditdevicecheck(code,
							entityid, multiauth, userid);
				}

			}
		});
		Button second_auth_cel = ViewHolder
				.get(view, R.id.second_auth_cel);
		second_auth_cel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling also reloads the list, so any row state changed before the dialog
				// opened is redrawn from the server.
				UserInfo userInfo = CommonUtils.getUserInfo();
				// 刷新设备列表
				try {
					ControllerInterface.getDeviceList(userInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loginalert.dismiss();
			}
		});
	}

	/**
	 * Sends a type-1 trust request with the typed reason for this device. The dialog stays open
	 * until what 6 closes it or the user cancels.
	 */
	@SuppressLint("InflateParams") private void showApplyDialog(final DeviceInfo deviceInfo) {
		if (applyDialog != null) {
			applyDialog.cancel();
		}
		View view = LayoutInflater.from(this)
				.inflate(R.layout.apply_win, null);
		applyDialog = new AlertDialog.Builder(this).create();
		applyDialog.setView(view);
		applyDialog.setCancelable(false);
		applyDialog.getWindow().setGravity(Gravity.CENTER);
		applyDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		applyDialog.show();
		TextView apply_win_title = ViewHolder.get(view,
				R.id.apply_win_title);
		apply_win_title.setText("授信申请");
		TextView apply_win_devname = ViewHolder.get(view,
				R.id.apply_win_devname);
		apply_win_devname.setText(deviceInfo.getName());
		final EditText reasonET = ViewHolder
				.get(view, R.id.apply_win_reason);
		Button second_auth_sub = ViewHolder
				.get(view, R.id.apply_win_sub);
		second_auth_sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = "";
				// A blank reason is sent as an empty string, not null.
				if (!TextUtils.isEmpty(reasonET.getText())) {
					reason = reasonET.getText().toString();
				}
				ControllerInterfaceV2.getInstance().creditdevice(1,
						deviceInfo.getEntityid(), reason);
			}
		});
		Button second_auth_cel = ViewHolder
				.get(view, R.id.apply_win_cel);
		second_auth_cel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the verification dialog, cancelling refreshes the list before it closes.
				UserInfo userInfo = CommonUtils.getUserInfo();
				// 刷新设备列表
				try {
					ControllerInterface.getDeviceList(userInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				applyDialog.dismiss();
			}
		});
	}

}
