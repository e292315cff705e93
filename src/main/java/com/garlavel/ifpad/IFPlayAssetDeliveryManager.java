/*
 * Connects Unity to Play Asset Delivery through a static instance. InitInstance must run first; it
 * makes the AssetPackManager. SetCallbackGameObjectName must run next: it registers the state
 * listener, seeds the ready map with packs already on the device and tells Unity it succeeded.
 * DownloadPack asks for a pack's state and either records it as ready or starts a fetch. Later
 * progress, completion and failure then arrive through OnAssetPackStateUpdate. The query methods
 * only read the two maps. Every public method adds the "if_remote_pack_" prefix when the name
 * lacks it, so the maps share one key form.
 */
package com.garlavel.ifpad;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 游戏Play商店资源下载管理类
 */
public class IFPlayAssetDeliveryManager {
    public static String LogTag = "IFPAD";
    public static boolean DebugLog = true;


    private static IFPlayAssetDeliveryManager _instance;
    /**
     * Static so the cellular confirmation dialog can be shown on the Activity passed to the latest
     * InitInstance.
     */
    private static Activity m_CurrentAct;
    private AssetPackStateUpdateListener m_AssetPackStateUpdateListener;
    /**
     * Set to true once the dialog is shown and never reset, so each instance shows it at most
     * once.
     */
    private boolean waitForWifiConfirmationShown;
    private AssetPackManager m_AssetPackManager;
    //游戏物体回调
    private String m_CallbackGameobjectName;
    /**
     * Keys are full pack names that include the "if_remote_pack_" prefix. RemovePack drops a
     * pack's entries, so IsPackReady is false for it afterwards.
     */
    private Map<String, IFPADReadyPackInfo> _readyPackData = new HashMap<>();
    private Map<String, IFPADDowloadingPackInfo> _downloadingPackData = new HashMap<>();

    /**
     * Each call replaces both the instance and the Activity; GetInstance returns null before the
     * first call.
     */
    public static void InitInstance(Activity mainAct) {
        m_CurrentAct = mainAct;
        IFPlayAssetDeliveryManager instance = new IFPlayAssetDeliveryManager();
        instance.Init(mainAct);
        _instance = instance;
        Log.d(LogTag, "GooglePAD插件初始化完成");
    }

    public static IFPlayAssetDeliveryManager GetInstance() {
        return _instance;
    }

    private void Init(Activity mainAct) {
        waitForWifiConfirmationShown = false;
        m_AssetPackManager = AssetPackManagerFactory.getInstance(mainAct);
    }

    /**
     * 设置回调的游戏物体名字
     */
    public void SetCallbackGameObjectName(String objectName) {
        //Unity提交的游戏对象的名称
        m_CallbackGameobjectName = objectName;
        //注册监听
        if (m_AssetPackStateUpdateListener == null) {
            //去除所有之前的监听
            m_AssetPackManager.clearListeners();
            m_AssetPackStateUpdateListener = state -> OnAssetPackStateUpdate(state);
            m_AssetPackManager.registerListener(m_AssetPackStateUpdateListener);
        }

        //获取准备好的包数据
        Map<String, AssetPackLocation> packLocations = m_AssetPackManager.getPackLocations();
        // A pack already present is overwritten with fresh location data, so calling again is
        // harmless.
        for (Map.Entry<String, AssetPackLocation> entry : packLocations.entrySet()) {
            AssetPackLocation assetPackLocation = entry.getValue();
            IFPADReadyPackInfo packInfo = new IFPADReadyPackInfo();
            packInfo.packName = entry.getKey();
            packInfo.path = assetPackLocation.path();
            packInfo.assetsPath = assetPackLocation.assetsPath();
            _readyPackData.put(packInfo.packName, packInfo);
        }

        //初始化完成，回调Unity
        UnityPlayer.UnitySendMessage(m_CallbackGameobjectName, "OnAndroidSetCallbackGameObjectNameCallback", "success");
    }

    /**
     * 指定的包是否准备好
     */
    public boolean IsPackReady(String packName) {
        //确认包名的正确性
        if (!packName.contains("if_remote_pack_")) {
            packName = "if_remote_pack_" + packName;
        }
        //遍历是否已经准备好
        if (_readyPackData.containsKey(packName)) {
            return true;
        }
        return false;
    }

    /**
     * 获取包下载的百分比
     */
    public int GetDownloadProgressPercentage(String packName) {
        //确认包名的正确性
        if (!packName.contains("if_remote_pack_")) {
            packName = "if_remote_pack_" + packName;
        }

        //遍历是否已经准备好
        if (_readyPackData.containsKey(packName)) {
            return 100;
        } else {
            if (!_downloadingPackData.containsKey(packName)) {
                return 0;
            } else {
                // Stored values are never null, so requireNonNull only guards the lookup; the
                // value is the listener's percentage or the snapshot DownloadPack stored.
                return Objects.requireNonNull(_downloadingPackData.get(packName)).percentage;
            }
        }
    }


    /**
     * 获取包下载的位置
     */
    public String GetPackLocation(String packName) {
        //确认包名的正确性
        if (!packName.contains("if_remote_pack_")) {
            packName = "if_remote_pack_" + packName;
        }
        // Callers get an empty string, not null, for a pack that is not ready.
        String location = "";
        if (_readyPackData.containsKey(packName)) {
            location = Objects.requireNonNull(_readyPackData.get(packName)).assetsPath;
        }
        return location;
    }

    /**
     * 取消下载
     */
    public void CancelDownloading(String packName) {
        //确认包名的正确性
        if (!packName.contains("if_remote_pack_")) {
            packName = "if_remote_pack_" + packName;
        }
        // Only packs this instance has started or seen progressing can be cancelled. The pack then
        // stays stopped until DownloadPack is called again.
        if (!_downloadingPackData.containsKey(packName)) {
            return;
        }
        m_AssetPackManager.cancel(Collections.singletonList(packName));
    }

    /**
     * 游戏下载回调
     */
    private void OnAssetPackStateUpdate(AssetPackState assetPackState) {
        String packName = assetPackState.name();
        int packStatus = assetPackState.status();
        LOGD("OnAssetPackStateUpdate---->" + "status code:" + packStatus);
        switch (packStatus) {
            //资源文件下载中
            case AssetPackStatus.DOWNLOADING:
            case AssetPackStatus.TRANSFERRING:
                // Worked as a double, 250 of 1000 bytes gives 25; with 0 of 0 bytes the division
                // yields NaN, which the int cast turns into 0.
                int percentage = (int) (assetPackState.bytesDownloaded() * 100.0 / assetPackState.totalBytesToDownload());
                IFPADDowloadingPackInfo downloadingPack = new IFPADDowloadingPackInfo();
                // An existing entry is updated in place, and the put below stores it either way.
                if (_downloadingPackData.containsKey(packName)) {
                    downloadingPack = _downloadingPackData.get(packName);
                }
                downloadingPack.packName = packName;
                downloadingPack.totalBytesToDownload = assetPackState.totalBytesToDownload();
                downloadingPack.bytesDownloaded = assetPackState.bytesDownloaded();
                downloadingPack.percentage = percentage;
                _downloadingPackData.put(packName, downloadingPack);
                break;
            //下载成功
            case AssetPackStatus.COMPLETED: {
                // Completion only adds the pack to the ready map; its progress entry stays until
                // RemovePack.
                AssetPackLocation assetPackPath = m_AssetPackManager.getPackLocation(packName);
                IFPADReadyPackInfo readyPackInfo = new IFPADReadyPackInfo();
                readyPackInfo.packName = packName;
                readyPackInfo.path = assetPackPath.path();
                readyPackInfo.assetsPath = assetPackPath.assetsPath();
                _readyPackData.put(readyPackInfo.packName, readyPackInfo);
                break;
            }
            //下载失败或状态未知时重新下载
            case AssetPackStatus.FAILED:
            case AssetPackStatus.UNKNOWN: {
                LOGD("OnAssetPackStateUpdate---->" + "ReDownloadPack");
                // Failed and unknown states immediately start another DownloadPack for the same
                // name, with no retry limit.
                DownloadPack(packName);
                break;
            }
            //用户取消，不再重新下载
            case AssetPackStatus.CANCELED:
                break;
            //等待用户确认
            case AssetPackStatus.WAITING_FOR_WIFI: {
                // The dialog's result is only logged; the download resumes or waits according to
                // the asset pack service, not this code.
                if (!waitForWifiConfirmationShown) {
                    m_AssetPackManager.showCellularDataConfirmation(m_CurrentAct)
                            .addOnSuccessListener(resultCode -> {
                                if (resultCode == Activity.RESULT_OK) {
                                    LOGD("Confirmation dialog has been accepted.");
                                } else if (resultCode == Activity.RESULT_CANCELED) {
                                    LOGD("Confirmation dialog has been denied by the user.");
                                }
                            });
                    waitForWifiConfirmationShown = true;
                }
            }

            // WAITING_FOR_WIFI falls through to here and ends the switch.
            default:
                break;
        }
    }

    /**
     * 下载谷歌Pack远程包
     */
    public void DownloadPack(String packName) {
        //确认包名的正确性
        if (!packName.contains("if_remote_pack_")) {
            packName = "if_remote_pack_" + packName;
        }
        // The lambda below needs an effectively final variable, and packName is reassigned above,
        // so this copy is what it captures.
        String packNameObjectInfo = packName;
        LOGD("OnAssetPackStartGetPackStates--->" + packNameObjectInfo);
        m_AssetPackManager
                .getPackStates(Collections.singletonList(packName))
                .addOnCompleteListener(task -> {
                    LOGD("OnAssetPackGetPackStates Complete--->" + packNameObjectInfo);
                    try {
                        // getResult throws when the task failed, and a missing entry makes
                        // packState null so status() throws; both land in the catch, which tells
                        // Unity the download failed.
                        AssetPackStates assetPackStates = task.getResult();
                        AssetPackState packState = assetPackStates.packStates().get(packNameObjectInfo);
                        //状态码
                        int status = packState.status();
                        LOGD("OnAssetPackGetPackStates Complete   status--->" + status);
                        IFPADDowloadingPackInfo downloadingPackInfo = new IFPADDowloadingPackInfo();
                        downloadingPackInfo.packName = packNameObjectInfo;
                        downloadingPackInfo.totalBytesToDownload = packState.totalBytesToDownload();
                        downloadingPackInfo.bytesDownloaded = packState.bytesDownloaded();
                        downloadingPackInfo.percentage = packState.transferProgressPercentage();
                        // Any state other than COMPLETED, including downloading, pending or
                        // failed, records a progress snapshot and calls fetch.
                        switch (status) {
                            //下载成功
                            case AssetPackStatus.COMPLETED:
                                AssetPackLocation assetPackPath = m_AssetPackManager.getPackLocation(packNameObjectInfo);
                                IFPADReadyPackInfo readyPackInfo = new IFPADReadyPackInfo();
                                readyPackInfo.packName = packNameObjectInfo;
                                readyPackInfo.path = assetPackPath.path();
                                readyPackInfo.assetsPath = assetPackPath.assetsPath();
                                _readyPackData.put(readyPackInfo.packName, readyPackInfo);
                                break;
                            default:
                                //开始下载包文件
                                LOGD("OnAssetPackStartDownload--->" + packNameObjectInfo);
                                // The entry is stored before fetch so that CancelDownloading and
                                // GetDownloadProgressPercentage see the pack at once.
                                _downloadingPackData.put(packNameObjectInfo, downloadingPackInfo);
                                m_AssetPackManager.fetch(Collections.singletonList(packNameObjectInfo));

                                break;
                        }
                    } catch (Exception e) {
                        //下载失败，通知Unity
                        LOGD("OnAndroidPackDownloadFailedCallback--->" + packNameObjectInfo);
                        UnityPlayer.UnitySendMessage(m_CallbackGameobjectName, "OnAndroidPackDownloadFailedCallback", packNameObjectInfo);
                    }

                });
    }


    /**
     * 删除下载的文件
     */
    public void RemovePack(String packName) {
        //确认包名的正确性
        if (!packName.contains("if_remote_pack_")) {
            packName = "if_remote_pack_" + packName;
        }

        // The removal result is ignored; the pack is no longer ready or downloading.
        _readyPackData.remove(packName);
        _downloadingPackData.remove(packName);
        m_AssetPackManager.removePack(packName).addOnCompleteListener(task -> {
        });
    }


    /**
     * DebugLog is public and static, so any caller can switch debug logging off for all instances.
     */
    private static void LOGD(String text) {
        if (DebugLog) {
            Log.d(LogTag, text);
        }
    }

    private static void LOGE(String text) {
        Log.e(LogTag, text);
    }

}
