package com.ixnorel.cooking.diner.home.restaurant;

import android.content.Intent;
import android.os.Bundle;

import com.garlavel.libmediation.SDKLauncher;
import com.garlavel.libmediation.bridge.Android2Unity;

public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {
    private final String TAG = UnityPlayerActivity.class.getSimpleName();

    /**
     * The Unity player is created by super.onCreate before SDKLauncher receives the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKLauncher.setDebug(true);
        SDKLauncher.onCreate(this);
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored
    }

    /**
     * Lifecycle callbacks are passed to SDKLauncher after the Unity player has handled them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SDKLauncher.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKLauncher.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKLauncher.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKLauncher.onDestroy();
    }

    /**
     * Stores the Unity game object name in the Android2Unity singleton.
     */
    public void SetU3DGameObjectName(String name) {
        Android2Unity.instance().setmU3DObjectName(name);
    }
}
