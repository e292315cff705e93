/*
 * Base splash activity that sets an immersive fullscreen window and runs the runtime permission
 * flow before handing control to a subclass. onCreate sets up the window and finishes the activity
 * when it was launched on top of an existing task. requestPermission lists the missing
 * permissions. On the first pass it always shows the system dialog; later passes either ask again
 * or open a settings popup. onRequestPermissionsResult feeds each denial back into
 * requestPermission. The subclass receives permissionPrepared once nothing is missing, or
 * requestPermissionFailed if the user cancels the popup. permissionRequestFlag, requestList and
 * mPermissionDialog carry this state between calls.
 */
package com.garlavel.ads.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garlavel.base.R;

import java.util.ArrayList;

public abstract class IFSplashActivityBase  extends Activity {
    private static final String TAG = "IFSplashBase";

    /**
     * onRequestPermissionsResult never compares the request code, so every permission result that
     * reaches this activity goes through the same logic.
     */
    protected static final int MY_PERMISSIONS_REQUEST = 2001020;

    protected AlertDialog mPermissionDialog = null;
    /**
     * Stays 0 until the first system request is made, then becomes 1. No code here resets it, so
     * every later pass takes the rationale branch.
     */
    protected int permissionRequestFlag = 0;
    String [] permissitons = new String []{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Reused scratch list. requestPermission clears it at the start of each pass, so it only ever
     * holds the permissions that are missing right now.
     */
    ArrayList<String> requestList = new ArrayList<>();

    /**
     * Not assigned anywhere in this class; a subclass must set it before the getter returns
     * anything but null.
     */
    protected ViewGroup mSplasContainer;
    public ViewGroup getmSplasContainer(){
        return mSplasContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigation();
        // SCREEN_ORIENTATION_LOCKED keeps whatever orientation the screen had when the activity
        // was created.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // finish() only schedules the close, so any code a subclass runs after super.onCreate
        // still executes.
        if (isInvalidIntent()) {
            Log.d(TAG, "onCreate: app intent is invalid. ");
            this.finish();
        }
    }

    /**
     * Goes straight to permissionPrepared, without calling requestPermission or checking any
     * permission.
     */
    protected void onPrivacyAccepted(){
        Log.d(TAG, "onCreate: Since this application target sdk version is lower than 23, skip the permission check.");
        permissionPrepared();
    }

    /**
     * True only when this activity is not the task root and was started with ACTION_MAIN plus
     * CATEGORY_LAUNCHER. For example, a launcher tap that lands on an existing task gives true,
     * while any other intent, or a task root, gives false.
     */
    protected boolean isInvalidIntent() {
        if(isTaskRoot()) {
            return false;
        }

        Intent i = getIntent();
        String action = i.getAction();
        boolean isInvalid = false;
        if(i.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
            isInvalid = true;
        }

        return isInvalid;
    }

    /**
     * An empty grants array does nothing. Any entry other than PERMISSION_GRANTED goes back
     * through requestPermission(), which may ask again or show the settings dialog. Only
     * all-granted continues.
     */
    @Override
    public void  onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants){
        super.onRequestPermissionsResult(requestCode, permissions, grants);

        if(grants.length > 0){
            for (int item : grants){
                if(item != PackageManager.PERMISSION_GRANTED){
                    requestPermission();
                    return;
                }
            }

            permissionPrepared();
        }
    }

    // 根据初始化的结果状态加载App，需要在子类中自行实现
    protected abstract void permissionPrepared();

    // 权限获取失败，子类需要在此相应的处理逻辑
    protected abstract void requestPermissionFailed();

    /**
     * 显示询问用户获取权限的弹窗
     */
    protected void showRequestPermissionPopup(){
        // Built once and reused on later calls. The settings button opens this app's details page;
        // neither that button nor returning from settings re-checks permissions. Only the cancel
        // button reports requestPermissionFailed.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this).setMessage(R.string.permission_tips)
                    .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                            mPermissionDialog.cancel();
                        }
                    }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPermissionDialog.cancel();
                            requestPermissionFailed();
                        }
                    }).create();
        }
        mPermissionDialog.show();
    }

    /**
     * 动态获取程序使用所需的基础权限
     */
    protected void requestPermission(){
        requestList.clear();

        for (String permission : permissitons){
            if (ContextCompat.checkSelfPermission(this,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                // On Android 10 (API 29) and later, READ_PHONE_STATE is skipped even when it is
                // not granted, so there only WRITE_EXTERNAL_STORAGE can be requested.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permission.equals(Manifest.permission.READ_PHONE_STATE)){
                    continue;
                }else{
                    requestList.add(permission);
                }
            }
        }

        // With nothing missing, for example when both permissions are already granted, the
        // subclass gets permissionPrepared at once.
        if(requestList.size() > 0){
            String[] permissions = requestList.toArray(new String[requestList.size()]);
            if (permissionRequestFlag == 0) { // 第一次申请权限
                ActivityCompat.requestPermissions(this,
                        permissions,
                        MY_PERMISSIONS_REQUEST);
                permissionRequestFlag++;
            } else { // 第二次进入询问顾客
                // Counts the missing permissions for which no rationale should be shown. After a
                // denial, that is the case Android reports when the user chose not to be asked
                // again.
                int canShowForbidDialog = 0;
                for(String permission : requestList){
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
                        continue;
                    }else{
                        canShowForbidDialog++;
                    }
                }

                // If every missing permission can still show a rationale, the system dialog is
                // requested again. If even one cannot, the settings popup is shown instead.
                if(canShowForbidDialog == 0){
                    ActivityCompat.requestPermissions(this,
                            permissions,
                            MY_PERMISSIONS_REQUEST);
                }else{
                    showRequestPermissionPopup();
                }
            }
        }else {
            permissionPrepared();
        }
    }

    public void hideNavigation() {
        // API 15 to 18 set a single raw visibility value. From KitKat on, immersive sticky flags
        // hide both the navigation and status bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility(8);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION         // 隐藏导航栏
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
