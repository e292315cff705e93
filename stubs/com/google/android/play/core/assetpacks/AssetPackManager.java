// Stand-in for Play Asset Delivery (a Play Store service that can't be had here): packs on offer are the folders under the directory in system property "assetpacks.dir"; a fetch copies one under <filesDir>/assetpacks/.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetPackManager {
    private static final String TAG = "AssetPacks";
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> mListeners = new ArrayList<>();
    private final Map<String, Download> mDownloads = new HashMap<>();

    AssetPackManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized void registerListener(AssetPackStateUpdateListener listener) {
        Log.d(TAG, "registerListener");
        mListeners.add(listener);
    }

    /**
     * This stub has no unregisterListener, which Play Asset Delivery offers, so clearing every
     * listener is the only way to drop one here.
     */
    public synchronized void clearListeners() {
        Log.d(TAG, "clearListeners");
        mListeners.clear();
    }

    public synchronized Map<String, AssetPackLocation> getPackLocations() {
        Map<String, AssetPackLocation> locations = new HashMap<>();
        File[] dirs = installRoot().listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs) {
                AssetPackLocation location = getPackLocation(dir.getName());
                if (location != null) {
                    locations.put(dir.getName(), location);
                }
            }
        }
        Log.d(TAG, "getPackLocations: " + locations.keySet());
        return locations;
    }

    public synchronized AssetPackLocation getPackLocation(String packName) {
        File dir = new File(installRoot(), packName);
        if (mDownloads.containsKey(packName) || !dir.isDirectory()) {
            Log.d(TAG, "getPackLocation " + packName + ": not installed");
            return null;
        }
        Log.d(TAG, "getPackLocation " + packName + ": " + dir);
        return new AssetPackLocation(dir.getPath(), new File(dir, "assets").getPath());
    }

    public synchronized Task<AssetPackStates> getPackStates(List<String> packNames) {
        AssetPackStates states = states(packNames);
        Log.d(TAG, "getPackStates " + packNames + ": " + states.packStates().values());
        return Tasks.forResult(states);
    }

    // Each call copies the pack afresh: one file per main-Looper step, each reported as DOWNLOADING, then COMPLETED.
    public synchronized Task<AssetPackStates> fetch(List<String> packNames) {
        Log.d(TAG, "fetch " + packNames);
        for (String name : packNames) {
            File source = source(name);
            // An unknown name or a pack already in flight is skipped without error, whereas Play
            // Asset Delivery answers a pack the app does not have with an AssetPackException.
            if (source == null || mDownloads.containsKey(name)) {
                continue;
            }
            Download download = new Download(name, source, new File(installRoot(), name));
            collectFiles(source, download.files);
            for (File file : download.files) {
                download.total += file.length();
            }
            delete(download.target);
            download.target.mkdirs();
            mDownloads.put(name, download);
            // Files are copied on the app's main thread, one per posted step, whereas Play Asset
            // Delivery downloads through the Play Store, off the app's threads.
            mMainHandler.post(() -> step(download));
        }
        // Statuses go straight to DOWNLOADING, with no PENDING or TRANSFERRING state; Play Asset
        // Delivery passes through both before COMPLETED.
        return Tasks.forResult(states(packNames));
    }

    /**
     * This returns nothing, whereas Play Asset Delivery's cancel answers the packs'
     * AssetPackStates.
     */
    public synchronized void cancel(List<String> packNames) {
        Log.d(TAG, "cancel " + packNames);
        for (String name : packNames) {
            Download download = mDownloads.remove(name);
            if (download != null) {
                delete(download.target);
                AssetPackState state = new AssetPackState(name, AssetPackStatus.CANCELED, 0, download.total);
                mMainHandler.post(() -> report(state));
            }
        }
    }

    public synchronized Task<Void> removePack(String packName) {
        Log.d(TAG, "removePack " + packName);
        delete(new File(installRoot(), packName));
        return Tasks.forResult(null);
    }

    // No pack here waits for Wi-Fi, so there is nothing to confirm: answers RESULT_OK.
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        Log.d(TAG, "showCellularDataConfirmation");
        return Tasks.forResult(Activity.RESULT_OK);
    }

    private void step(Download download) {
        AssetPackState state;
        synchronized (this) {
            if (mDownloads.get(download.name) != download) {
                return;
            }
            try {
                if (download.next < download.files.size()) {
                    File file = download.files.get(download.next++);
                    String relative = file.getPath().substring(download.source.getPath().length() + 1);
                    copy(file, new File(download.target, relative));
                    download.bytes += file.length();
                    state = new AssetPackState(download.name, AssetPackStatus.DOWNLOADING, download.bytes, download.total);
                    mMainHandler.post(() -> step(download));
                } else {
                    mDownloads.remove(download.name);
                    state = new AssetPackState(download.name, AssetPackStatus.COMPLETED, download.total, download.total);
                }
            } catch (IOException e) {
                Log.e(TAG, "copy of " + download.name + " failed", e);
                mDownloads.remove(download.name);
                delete(download.target);
                state = new AssetPackState(download.name, AssetPackStatus.FAILED, 0, download.total);
            }
        }
        report(state);
    }

    private void report(AssetPackState state) {
        List<AssetPackStateUpdateListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        Log.d(TAG, "update: " + state);
        for (AssetPackStateUpdateListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }

    // Known packs only: in flight, installed (COMPLETED) or on offer (NOT_INSTALLED).
    private AssetPackStates states(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String name : packNames) {
            Download download = mDownloads.get(name);
            File installed = new File(installRoot(), name);
            File source = source(name);
            if (download != null) {
                states.put(name, new AssetPackState(name, AssetPackStatus.DOWNLOADING, download.bytes, download.total));
            } else if (installed.isDirectory()) {
                long size = size(installed);
                states.put(name, new AssetPackState(name, AssetPackStatus.COMPLETED, size, size));
            } else if (source != null) {
                states.put(name, new AssetPackState(name, AssetPackStatus.NOT_INSTALLED, 0, size(source)));
            }
        }
        return new AssetPackStates(states);
    }

    private File installRoot() {
        return new File(mContext.getFilesDir(), "assetpacks");
    }

    private static File source(String packName) {
        String dir = System.getProperty("assetpacks.dir");
        if (dir == null || packName == null || packName.isEmpty()) {
            return null;
        }
        File source = new File(dir, packName);
        return source.isDirectory() ? source : null;
    }

    private static void collectFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, out);
            } else {
                out.add(child);
            }
        }
    }

    private static long size(File dir) {
        List<File> files = new ArrayList<>();
        collectFiles(dir, files);
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        return size;
    }

    private static void copy(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static class Download {
        final String name;
        final File source;
        final File target;
        final List<File> files = new ArrayList<>();
        long total;
        long bytes;
        int next;

        Download(String name, File source, File target) {
            this.name = name;
            this.source = source;
            this.target = target;
        }
    }
}
