/*
 * Finds the height of the screen notch for an Activity and keeps it in one shared instance that
 * initSdk creates. On Android P and above it reads the display cutout's safe inset after the decor
 * view is attached. On O up to P it picks a vendor method by the UMENG_CHANNEL meta-data. Below O
 * it sets nothing. Callers must call initSdk first, then check isNotchObtained before trusting
 * getNotchHeight, because the P path fills the fields later on the UI thread.
 */
package com.garlavel.device;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.garlavel.IFUtil;

import java.lang.reflect.Method;

public class IFNotchInfoManager {
    public static String TAG = "IFDeviceInfoManager.class";

    /**
     * VIVO 刘海屏
     */
    public static final int VIVO_NOTCH = 0x00000020;
    /**
     * VIVO 圆角屏
     */
    public static final int VIVO_FILLET = 0x00000008;

    protected Activity context = null;
    /**
     * Stays null until initSdk runs; getInstance returns null and logs an error until then.
     */
    protected static IFNotchInfoManager instance = null;

    /**
     * Height in pixels from the cutout inset, the resource or the fixed default; it stays 0 when
     * nothing was read, for example below O.
     */
    private int NotchHeight = 0;
    /**
     * Set to true only after a path stored a height; the P path leaves it false when the insets or
     * the cutout are null, which also covers screens without a cutout.
     */
    private boolean isNotchObtained = false;

    private IFNotchInfoManager() {
    }

    public static synchronized IFNotchInfoManager getInstance() {
        if (instance == null) {
            Log.e(TAG, "getInstance: failed , you must call this method after initSdk");
            return null;
        } else {
            return instance;
        }
    }


    /**
     * Only the first call builds the instance and keeps its Activity; later calls, even with
     * another Activity, change nothing.
     */
    public static synchronized void initSdk(Activity context) {
        if (IFNotchInfoManager.instance == null) {
            IFNotchInfoManager.instance = new IFNotchInfoManager();
            IFNotchInfoManager.instance.context = context;
            IFNotchInfoManager.instance.obtainNotchInfo();
            Log.e(TAG, "initSdk--->");

        }
    }

    /**
     * Below O neither branch runs, so the height stays 0 and isNotchObtained stays false.
     */
    private void obtainNotchInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getNotchParamsAndroidP();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotchParamsNormal();
        }
    }

    /**
     * android p 提供了新的接口来获取刘海屏信息
     */
    public void getNotchParamsAndroidP() {
        final View decorView = context.getWindow().getDecorView();
        // Posting defers the read until the decor view is attached, since getRootWindowInsets
        // returns null for a view that is not yet attached.
        decorView.post(new Runnable() {
            //高版本的api在post中读取刘海高度，有机率读不到屏幕参数为空
            @Override
            public void run() {
                WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                if (rootWindowInsets == null) {
                    Log.e(TAG, "rootWindowInsets为空了");
                    return;
                }
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                if (displayCutout == null) {
                    Log.e(TAG, "displayCutout为空了");
                    return;
                }
                //有刘海屏
                if (context.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    NotchHeight = displayCutout.getSafeInsetLeft();
                } else {
                    NotchHeight = displayCutout.getSafeInsetTop();
                }
                isNotchObtained = true;
            }
        });
    }

    private void getNotchParamsNormal() {
        int type = -1;
        //针对通过渠道读取该值
        //根据UMeng渠道来判断
        String umengChannel = IFUtil.getInstance().getMetaData(context,"UMENG_CHANNEL");
        // A switch on a null String throws NullPointerException, so the meta-data must be present.
        // The channels vivo and oppo map to types 2 and 3, but the second switch has no case for
        // them, so they get the default height of 80, like unknown channels.
        switch (umengChannel) {
            case "xiaomi":
                type = 0;
                break;
            case "huawei":
                type = 1;
                break;
            case "vivo":
                type = 2;
                break;
            case "oppo":
                type = 3;
                break;
            default:
                break;
        }
        switch (type) {
            case 0:
                this.NotchHeight = getNotchHeightXiaomi();
                break;
            case 1:
                this.NotchHeight = getNotchHeightHuawei();
                break;
            default:
                this.NotchHeight = getNotchHeightDefault();
                break;
        }
        isNotchObtained = true;
    }

    /**
     * 华为刘海屏判断
     */
    public boolean hasNotchAtHuawei() {
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The static method is invoked with the Class object as receiver, which reflection
            // ignores for static methods; any failure falls through to false.
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtHuawei Exception");
        }
        return false;
    }

    /**
     * 获取华为刘海高度，目前统一返回默认高度
     */
    public int getNotchHeightHuawei() {
        // Without a reported notch the result is 0; otherwise the finally block returns
        // getNotchHeightDefault whatever the try block did, so the result is 80.
        if (!hasNotchAtHuawei()) {
            return 0;
        }
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            int[] ret = (int[]) get.invoke(HwNotchSizeUtil);
            return getNotchHeightDefault();
        } catch (Exception e) {
            Log.e("Notch", "getNotchHeightHuawei Exception");
        } finally {
            return getNotchHeightDefault();
        }
    }


    /**
     * Vivo刘海屏判断 判断是否有凹槽
     * 验证android官方SDK是否给出了相应的API(android SDK是否包含FtFeature类)即可
     */
    public boolean hasNotchAtVivo() {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Any reflection failure, such as the class being absent on other vendors' builds,
            // gives false.
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }


    /**
     * OPPO刘海屏判断
     */
    public boolean hasNotchAtOPPO() {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }



    /**
     * 小米刘海屏判断
     */
    public boolean hasNotchAtXiaoMi() {
        // The constant comes first so that a null property value gives false instead of throwing.
        return "1".equals(IFKernel.get("ro.miui.notch"));
    }

    /**
     * 获取小米刘海高度
     */
    public int getNotchHeightXiaomi() {
        if (!hasNotchAtXiaoMi()) {
            return 0;
        }

        int result = getNotchHeightDefault();
        // getIdentifier returns 0 when the framework has no such dimen, so result keeps the
        // default of 80; otherwise it becomes that resource's size in pixels.
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");

        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }


    /**
     * 获取刘海高度
     */
    public float getNotchHeight() {
        // The stored int is widened to float, for example 80 becomes 80.0.
        return this.NotchHeight;
    }

    public boolean isNotchObtained() {
        return isNotchObtained;
    }

    //默认刘海高度
    public int getNotchHeightDefault() {
        // Fixed fallback used by Xiaomi when no notch_height resource exists, by Huawei when a
        // notch is reported, and by every other channel.
        return 80;
    }
}
