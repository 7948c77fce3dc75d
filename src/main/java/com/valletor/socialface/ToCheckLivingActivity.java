/*
 * Shows an entry screen for liveness detection, built entirely in code, that gates the camera
 * check behind the CAMERA permission. onCreate builds the layout, wires the start and back buttons
 * and may show a notice dialog. Pressing start checks permissions and then either asks the user,
 * requests the permission, or launches CheckLivingActivity for a result. The permission callback
 * and onActivityResult continue that flow, and a RESULT_OK from the check is passed back to this
 * screen's caller before the screen closes. ACTION_DOWN touches arriving within three seconds of
 * the last accepted one are swallowed, and onDestroy tears down the shared camera engine.
 */
package com.valletor.socialface;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valletor.utils.APPUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.valletor.camera.CameraInterface;

public class ToCheckLivingActivity extends Activity {

    /**
     * Record of the last launch checked by checkDoubleClick: the target name and the time in
     * milliseconds.
     */
    private long mClickTime;
    private String mActivityJumpTag;
    private Context mContext;
    /**
     * The only permission checked, which is why onRequestPermissionsResult reads just
     * grantResults[0].
     */
    String[] permissions = {Manifest.permission.CAMERA};
    /**
     * Refilled by getAllPermissions with the permissions not yet granted; an empty list means the
     * camera check may start.
     */
    List<String> mPermissionList = new ArrayList<>();
    List<String> mClosePermissionList = new ArrayList<>();
    boolean mShowRequestPermission = true;

    private Button btnStartShoot;
    private ImageView btn_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        initUI();
        btnStartShoot.setEnabled(true);
        btnStartShoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled during the click so that a second tap cannot start a second flow while
                // permissions are evaluated.
                btnStartShoot.setEnabled(false);
                getAllPermissions();
                // Some permission is still missing. If the user agrees, the system permission
                // request follows.
                if (!mPermissionList.isEmpty()) {
                    // With a permission missing, a dialog asks first; confirming calls
                    // requestAllPower, and cancelling does nothing.
                    new AlertDialog.Builder(ToCheckLivingActivity.this).setTitle("权限申请").setMessage("确定要申请摄像头权限吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestAllPower();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                    // show() returns at once, so the button is enabled again without waiting for
                    // the user's answer.
                    btnStartShoot.setEnabled(true);
                } else {
                    // toCheckLiving does nothing while the camera is open, so the button is
                    // re-enabled either way.
                    toCheckLiving();
                    btnStartShoot.setEnabled(true);
                }
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showTip();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from CheckLivingActivity re-enables the button, whatever the request code.
        // Only RESULT_OK is forwarded to this screen's caller and closes the screen, so a
        // cancelled check leaves the user here to retry.
        btnStartShoot.setEnabled(true);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResume() {
        // Re-enables the button on every return to the foreground, which covers paths such as the
        // settings screen that never reach onActivityResult.
        btnStartShoot.setEnabled(true);
        super.onResume();
    }

    /**
     * Compares each permission against PERMISSION_GRANTED and collects the missing ones. The list
     * is cleared first so that repeated calls do not pile up duplicates.
     */
    private void getAllPermissions() {
        // 权限集合
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            } else if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_DENIED) {
                mClosePermissionList.add(permissions[i]);
            }
        }
    }

    /**
     * Returns true when everything is already granted and the check was launched, and false when
     * the system request was issued. The outcome of that request arrives later in
     * onRequestPermissionsResult.
     */
    public boolean requestAllPower() {
        getAllPermissions();
        if (mPermissionList.isEmpty()) {
            String dbPath = mContext.getExternalFilesDir("").getPath() + "/living/" + APPUtils.getCurrentPkgName(mContext) + "/";
            File dbDir = new File(dbPath + "userdata.db");
            toCheckLiving();
            return true;
        }
        // Request code 1 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 1);
        return false;
    }

    /**
     * Builds the whole view tree in code: a vertical root holding a 46 dp title bar and two halves
     * of equal weight. It assigns btn_back and btnStartShoot, which onCreate uses right after, so
     * it must run before the listeners are set.
     */
    public final void initUI() {
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.gravity = Gravity.CENTER;
        LinearLayout background = new LinearLayout(this);
        background.setLayoutParams(linearParams);
        background.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(this, 46));
        linearParams.gravity = Gravity.CENTER;
        RelativeLayout title = new RelativeLayout(this);
        title.setLayoutParams(titleBarParams);
        title.setBackgroundColor(Color.parseColor("#00D8AF"));

        btn_back = new ImageView(this);
        RelativeLayout.LayoutParams btn_backParams = new RelativeLayout.LayoutParams(dip2px(this, 40), RelativeLayout.LayoutParams.MATCH_PARENT);
        btn_backParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        btn_backParams.leftMargin=dip2px(this,10);
        btn_back.setLayoutParams(btn_backParams);
        // getAssetBitmap returns null when the asset cannot be read, which leaves the image empty
        // rather than failing.
        Bitmap btn_back_cancel_bitmap = getAssetBitmap("btn_back.png");
        btn_back.setImageBitmap(btn_back_cancel_bitmap);
        btn_back.setScaleType(ImageView.ScaleType.CENTER);
        title.addView(btn_back);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        TextView title_tv = new TextView(this);
        title_tv.setText("活体检测");
        title_tv.setLayoutParams(titleParams);
        title_tv.setSingleLine(true);
        title_tv.setTextSize(18);
        title_tv.setTextColor(Color.parseColor("#ffffff"));
        title.addView(title_tv);
        background.addView(title);

        // Height 0 with weight 1 makes the two containers split the remaining height evenly. For
        // example, an 800 px root with a 127 px title bar gives each container about 336 px.
        LinearLayout.LayoutParams topMessageContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        topMessageContainerParams.weight = 1;
        LinearLayout topMessageContainer = new LinearLayout(this);
        topMessageContainer.setLayoutParams(topMessageContainerParams);
        topMessageContainer.setBackgroundColor(Color.parseColor("#00D8AF"));
        topMessageContainer.setGravity(Gravity.CENTER);
        topMessageContainer.setWeightSum(1);
        int topMessageMargin = dip2px(this, 15);

        LinearLayout.LayoutParams peopleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        peopleLayoutParams.topMargin = topMessageMargin;
        peopleLayoutParams.gravity = Gravity.CENTER;
        ImageView peopleImage = new ImageView(this);
        peopleImage.setImageBitmap(getAssetBitmap("people.png"));
        peopleImage.setLayoutParams(peopleLayoutParams);
        topMessageContainer.addView(peopleImage);

        background.addView(topMessageContainer);

        LinearLayout.LayoutParams bottomMessageContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        bottomMessageContainerParams.weight = 1;
        LinearLayout bottomMessageContainer = new LinearLayout(this);
        bottomMessageContainer.setLayoutParams(bottomMessageContainerParams);
        bottomMessageContainer.setGravity(Gravity.CENTER);
        bottomMessageContainer.setOrientation(LinearLayout.VERTICAL);
        bottomMessageContainer.setWeightSum(1);
        bottomMessageContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // Fixed at 400 dp wide whatever the screen width.
        LinearLayout.LayoutParams  messageLayoutParams= new LinearLayout.LayoutParams(dip2px(this,400), LinearLayout.LayoutParams.WRAP_CONTENT);
        messageLayoutParams.topMargin = topMessageMargin;
        messageLayoutParams.gravity = Gravity.CENTER;
        ImageView messageImage = new ImageView(this);
        messageImage.setImageBitmap(getAssetBitmap("text.png"));
        messageImage.setLayoutParams(messageLayoutParams);
        bottomMessageContainer.addView(messageImage);


        background.addView(bottomMessageContainer);

        int buttonHeight = dip2px(this, 46);
        int buttonMargin = dip2px(this, 50);
        btnStartShoot = new Button(this);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        btnParams.leftMargin = buttonMargin;
        btnParams.rightMargin = buttonMargin;
        // The top margin reuses the button height, leaving a 46 dp gap above the button.
        btnParams.topMargin = buttonHeight;
        btnStartShoot.setLayoutParams(btnParams);
        btnStartShoot.setText("开始检测");
        btnStartShoot.setTextColor(Color.parseColor("#ffffff"));
        btnStartShoot.setTextSize(16);
        // 设置按钮背景为纯色并添加圆角
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);  // 矩形
        // dpToPx keeps the fraction because setCornerRadius takes a float; 20 dp at density 2.75
        // gives 55.0 px.
        drawable.setCornerRadius(dpToPx(20));  // 设置圆角半径
        drawable.setColor(Color.parseColor("#00D8AF"));  // 设置按钮颜色
        btnStartShoot.setBackground(drawable);

        bottomMessageContainer.addView(btnStartShoot);

        setContentView(background);

    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 46 dp at density 2.75 is 126.5,
     * and adding 0.5 gives 127.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private float dpToPx(float dp) {
        // 将 dp 转换为 px
        return dp * getResources().getDisplayMetrics().density;
    }


    /**
     * The inverse of dip2px with the same rounding: 127 px at density 2.75 is about 46.18, and
     * adding 0.5 then truncating gives 46.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * Loads the image from the assets folder pic/. Any exception is swallowed and null is
     * returned, so callers get a blank image instead of a crash.
     */
    public Bitmap getAssetBitmap(String picName) {
        AssetManager am = getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = am.open("pic/" + picName);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return bitmap;
    }

    /**
     * Time of the last ACTION_DOWN that was let through; starting at 0 means the first touch
     * always passes.
     */
    private long lastClickTime = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is filtered; returning true consumes the event without passing it to
        // any view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Accepts a touch only if more than 3000 ms have passed since the last accepted one. Rejected
     * touches do not move lastClickTime, so tapping once a second stays blocked until 3 s after
     * the last accepted touch. A negative interval, such as after the clock is set back, counts as
     * accepted.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeInterval = time - lastClickTime;
        if (timeInterval >= 0 && timeInterval <= 3000) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }

    /**
     * Returns false when the same target was launched less than 3 s ago. The target is keyed by
     * component class name or, failing that, by the action; an intent with neither is always
     * allowed and is not recorded.
     */
    protected boolean checkDoubleClick(Intent intent) {
        String className = "";
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        } else {
            if (intent.getAction() == null)
                return true;
            className = intent.getAction();
        }
        if (className.equals(mActivityJumpTag) && mClickTime >= System.currentTimeMillis() - 3000) {
            return false;
        }
        mActivityJumpTag = className;
        mClickTime = System.currentTimeMillis();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the shared camera engine and resets the shared image size to 1024, so a value
        // set for this session does not carry over to the next user of LvingHelper.
        CameraInterface.getInstance().destroyEngine();
        LvingHelper.getInstance().setImageMaxSize(1024);
        super.onDestroy();
    }

    /**
     * Shows the notice while some permission is missing, or while userdata.db does not exist under
     * the app's external files directory.
     */
    private void showTip() {
        getAllPermissions();
        String dbPath = mContext.getExternalFilesDir("").getPath() + "/living/" + APPUtils.getCurrentPkgName(mContext) + "/";
        File dbDir = new File(dbPath + "userdata.db");
        if (!mPermissionList.isEmpty() || !dbDir.exists()) {
            showTip("权限声明", "\r\n    为了向您提供活体检测服务，在开始活体检测前，" +
                    "需要您提供相机功能权限。\r\n");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first result is examined, matching the single CAMERA entry; an empty result
            // array also reaches the else branch and starts the check.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                boolean cameraflag = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                // After a denial, false from shouldShowRequestPermissionRationale means the system
                // will no longer show its prompt. The user is then offered the app's settings page
                // instead of the retry toast.
                if (!cameraflag) {
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("缺少摄像头权限，该功能无法使用，若需要，请按【确定】前往应用信息进行权限授权")
                            .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            }).show();
                } else {
                    Toast.makeText(this, "已拒绝权限，无法使用该功能，若需要，请重新操作并允许获取权限", Toast.LENGTH_LONG).show();
                }
            } else {
                toCheckLiving();
            }
        }
    }


    /**
     * Launches CheckLivingActivity with request code 1 only while the camera is not already open;
     * otherwise the call does nothing and the user gets no feedback.
     */
    private void toCheckLiving() {
        if (!CameraInterface.getInstance().cameraHasOpened) {
                    Intent it = new Intent(this, CheckLivingActivity.class);
                    startActivityForResult(it, 1);
        }
    }


    /**
     * Holds the dialog from the last showTip(String, String) call so that the confirm listener can
     * dismiss it; each new call replaces it.
     */
    Dialog dialog = null;

    /**
     * Builds a custom two-button notice in which cancel closes this activity and confirm only
     * dismisses the dialog. Padding and margins here are raw pixels, not dp.
     */
    private void showTip(String t, String c) {

        dialog = new Dialog(this);
        // A transparent window background lets only the white layout show, without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(16, 50, 16, 0);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundColor(Color.WHITE);

        TextView titleTextView = new TextView(this);
        titleTextView.setText(t);
        titleTextView.setTextSize(20);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        linearLayout.addView(titleTextView);

        TextView messageTextView = new TextView(this);
        messageTextView.setText(c);
        messageTextView.setTextSize(16);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setGravity(Gravity.LEFT);
        messageTextView.setLineSpacing(0.0f, 1.2f);
        linearLayout.addView(messageTextView);

        View dividerView = new View(this);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        dividerView.setLayoutParams(dividerParams);
        dividerView.setBackgroundColor(Color.GRAY);
        linearLayout.addView(dividerView);

        LinearLayout lineLayout = new LinearLayout(this);
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        lineLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // 创建按钮
        Button cancelButton = new Button(this);
        // Width 0 and weight 1 on both buttons split the row equally around the 1 px center line.
        LinearLayout.LayoutParams cancelButtonLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        cancelButton.setLayoutParams(cancelButtonLayout);
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.parseColor("#000000"));
        Drawable cancelButtonBackground = createButtonBorderDrawable();
        cancelButton.setBackground(cancelButtonBackground);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lineLayout.addView(cancelButton);

        View centerLine = new View(this);
        LinearLayout.LayoutParams centerLineParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        centerLineParams.setMargins(16, 0, 16, 0);
        centerLine.setLayoutParams(centerLineParams);
        centerLine.setBackgroundColor(Color.BLACK);
        lineLayout.addView(centerLine);

        Button confirmButton = new Button(this);
        LinearLayout.LayoutParams confirmButtonLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        confirmButton.setLayoutParams(confirmButtonLayout);
        confirmButton.setText("确认");
        confirmButton.setTextColor(Color.parseColor("#00D8AF"));
        Drawable confirmButtonBackground = createButtonBorderDrawable();
        confirmButton.setBackground(confirmButtonBackground);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        lineLayout.addView(confirmButton);


        linearLayout.addView(lineLayout);

        dialog.setContentView(linearLayout);
        dialog.show();
    }

    /**
     * Returns a new drawable on each call so the two buttons never share drawable state. It has a
     * transparent fill, a zero-width stroke and square corners, and is inset 2 px from the top.
     */
    private Drawable createButtonBorderDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(0, Color.GRAY); // 设置边框大小

        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0}); // 设置按钮为直角，不设置圆角
        return new InsetDrawable(drawable, 0, 2, 0, 0);
    }


    /**
     * An AlertDialog-based variant of showTip(String, String) with the same button meanings;
     * setCancelable(false) stops back presses and outside touches from dismissing it.
     */
    private void showTip2(String t, String c) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setPositiveButton("确定", (dialog, which) -> dialog.dismiss());
        alertDialogBuilder.setNegativeButton("取消", (dialog, which) -> finish());

        AlertDialog alertDialog = alertDialogBuilder.create();

        TextView titleTextView = new TextView(this);
        titleTextView.setText(t);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(18);
        titleTextView.setTextColor(Color.BLACK);
        alertDialog.setCustomTitle(titleTextView);

        TextView messageTextView = new TextView(this);
        messageTextView.setPadding(16, 0, 16, 0);
        messageTextView.setTextSize(16);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setLineSpacing(8, 1);
        messageTextView.setText(c);
        alertDialog.setView(messageTextView);

        alertDialog.setCancelable(false);
        alertDialog.show();

        // getButton is called after show() so that the buttons exist to style; the cast below
        // expects their parent to be a LinearLayout.
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        negativeButton.setTextColor(Color.parseColor("#000000"));
        negativeButton.setTextSize(16);

        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        positiveButton.setTextColor(Color.parseColor("#000000"));
        positiveButton.setTextSize(16);

        int dividingLineColor = Color.parseColor("#CCCCCC");
        negativeButton.setBackgroundColor(dividingLineColor);
        positiveButton.setBackgroundColor(dividingLineColor);

        LinearLayout buttonLayout = (LinearLayout) negativeButton.getParent();
        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        negativeButton.setPadding(32, 0, 32, 0);
        positiveButton.setPadding(32, 0, 32, 0);


    }

}
