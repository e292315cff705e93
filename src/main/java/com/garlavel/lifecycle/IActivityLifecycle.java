/*
 * Contract for forwarded activity callbacks: only onCreate receives the Activity, and
 * onBackPressed returns whether this listener consumed the press, which stops
 * ActivityLifecycleManager's dispatch to later listeners.
 */
package com.garlavel.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityLifecycle {
	void onCreate(Activity activity);
	void onStart();
	void onRestart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    boolean onBackPressed();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onNewIntent(Intent intent);
    void onConfigurationChanged(Configuration newConfig);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
