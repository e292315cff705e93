/*
 * Extends Unity's player activity and forwards each lifecycle callback, after the superclass call,
 * to the ActivityLifecycleManager singleton. Create, pause, resume, activity-result and destroy
 * events also reach SDKLauncher, and permission results also reach IFAlbumManager.
 * SetU3DGameObjectName stores a Unity object name in the Android2Unity singleton.
 */
package com.ixnorel.cooking.diner.home.restaurant;

import android.content.Intent;
import android.os.Bundle;

import com.garlavel.libmediation.SDKLauncher;
import com.garlavel.libmediation.album.IFAlbumManager;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.garlavel.lifecycle.ActivityLifecycleManager;

public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {
    private final String TAG = UnityPlayerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDKLauncher debug mode is forced on before SDKLauncher.onCreate, whatever the value of
        // BuildConfig.DEBUG.
        SDKLauncher.setDebug(true);
        SDKLauncher.onCreate(this);
        ActivityLifecycleManager.getInstance().onCreate(this);
    }

    /**
     * super.onBackPressed is not called, so Unity's default back handling never runs and only the
     * lifecycle manager is notified.
     */
    @Override
    public void onBackPressed() {
        // The back key is ignored
        ActivityLifecycleManager.getInstance().onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In pause and resume, SDKLauncher is notified before the lifecycle manager.
        SDKLauncher.onPause();
        ActivityLifecycleManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKLauncher.onResume();
        ActivityLifecycleManager.getInstance().onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop events go only to the lifecycle manager, not to SDKLauncher.
        ActivityLifecycleManager.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycleManager.getInstance().onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes and the data intent are passed unchanged to both receivers.
        SDKLauncher.onActivityResult(requestCode, resultCode, data);
        ActivityLifecycleManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityLifecycleManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityLifecycleManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The album manager receives permission results after the lifecycle manager, looked up
        // with this activity.
        IFAlbumManager.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SDKLauncher is shut down only after the Unity activity has finished its own onDestroy.
        SDKLauncher.onDestroy();
        ActivityLifecycleManager.getInstance().onDestroy();
    }

    public void SetU3DGameObjectName(String name) {
        // The name is passed on as given, with no null or empty check.
        Android2Unity.instance().setmU3DObjectName(name);
    }
}
