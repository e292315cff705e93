/*
 * Keeps one shared list of lifecycle listeners and forwards each activity callback to every
 * listener in the order they were added. getInstance creates the single instance lazily under a
 * class lock, listeners join through addActivityLifecycleListener, and each on* method loops over
 * the list. Registration and dispatch share that list, so a listener must not add or remove
 * listeners from inside a callback, because the for-each loop would then throw
 * ConcurrentModificationException.
 */
package com.garlavel.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleManager {
	private static ActivityLifecycleManager instance = null;

	private List<IActivityLifecycle> _adapters = new ArrayList<IActivityLifecycle>(1);
	
	private ActivityLifecycleManager(){
	}
	public static ActivityLifecycleManager getInstance() {
		if (instance == null) {
			synchronized (ActivityLifecycleManager.class) {
				if (instance == null) {
					instance = new ActivityLifecycleManager();
				}
			}
		}
		return instance;
	}
	
    /**
     * An adapter already in the list is ignored, so registering the same object twice still
     * delivers each callback to it only once.
     */
    public void addActivityLifecycleListener(ActivityLifecycleAdapter adapter) {
    	if (_adapters.contains(adapter) == false) {
    		_adapters.add(adapter);
    	}
    }
    /**
     * Removal matches by equals; a null argument does nothing.
     */
    public void removeActivityLifecycleListener(ActivityLifecycleAdapter adapter) {
    	if (adapter != null) {
    		_adapters.remove(adapter);
    	}
    }

	public void onCreate(Activity activity) {
		for (IActivityLifecycle adapter : _adapters) {
			adapter.onCreate(activity);
		}
	}

	public void onStart() {
		for (IActivityLifecycle adapter : _adapters) {
			adapter.onStart();
		}
	}

	public void onRestart() {
		for (IActivityLifecycle adapter : _adapters) {
			adapter.onRestart();
		}
	}

	public void onResume() {
		for (IActivityLifecycle adapter : _adapters) {
			adapter.onResume();
		}
	}

	public void onPause() {
		for (IActivityLifecycle adapter : _adapters) {
			adapter.onPause();
		}
	}

	public void onStop() {
		for (IActivityLifecycle adapter : _adapters) {
			adapter.onStop();
		}
	}

	public void onDestroy() {
		for (IActivityLifecycle adapter : _adapters) {
			adapter.onDestroy();
		}
	}

	/**
	 * Offers the press to listeners in order and stops at the first one that returns true, so
	 * later listeners never see it. The method returns true in every case, whether or not any
	 * listener handled the press.
	 */
	public boolean onBackPressed() {
		for (IActivityLifecycle adapter : _adapters) {
			if (adapter.onBackPressed()) {
				break;
			}
		}
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IActivityLifecycle adapter : _adapters) {
			adapter.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onNewIntent(Intent intent) {
		for (IActivityLifecycle adapter : _adapters) {
			adapter.onNewIntent(intent);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		for (IActivityLifecycle adapter : _adapters) {
			adapter.onConfigurationChanged(newConfig);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (IActivityLifecycle adapter : _adapters) {
			adapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
