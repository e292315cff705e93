/*
 * Saves an image file into the device's shared photo album and reports the outcome through an
 * IAlbumListener. saveToAlbum stores the path and listener in fields, and requestStoragePermission
 * then chooses a route by OS level. On Android Q and later, the bytes are written through a
 * pending MediaStore entry with no permission prompt. On older versions, WRITE_EXTERNAL_STORAGE is
 * checked. If it is missing, dialogs are shown and the activity's permission or activity results
 * come back through onRequestPermissionsResult. Once the permission is held, the file is copied
 * under the storage root and a media scan is broadcast.
 */
package com.garlavel.libmediation.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.garlavel.libmediation.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class  IFAlbumManager 
{
	/**
	 * One request code, 888, serves both the runtime permission request and the all-files-access
	 * settings screen, so both results come back under the same code.
	 */
	public static int WRITE_EXTERNAL_STORAGE_REQUESTCODE = 888;
	
	protected static IFAlbumManager instance;
	protected Activity mActivity = null;
	
	private String processingImagePath = "";
	
	protected AlertDialog mPermissionDialog = null;
	
	/**
	 * Only the first call stores its activity. Later calls return the same instance and leave
	 * mActivity unchanged.
	 */
	public static IFAlbumManager getInstance(Activity activity)
	{
		if (instance == null) {
			instance = new IFAlbumManager();
			instance.mActivity = activity;
		}
		return instance;
	}
	
	/**
	 * Any non-empty result array triggers the follow-up, which reads the actual grant again with
	 * checkSelfPermission rather than trusting grantResults.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUESTCODE) {
            if (grantResults.length > 0) {
                OnRequestManageExternalStorageResult();
            }
        }
	}
    
	/**
	 * Only the most recent save's listener is kept, so a new saveToAlbum replaces the callback of
	 * any save still waiting on a dialog.
	 */
	private IAlbumListener _listener;
	public void saveToAlbum(String imagePath,IAlbumListener listener){
		// The path must be stored before requesting permission, because the grant may arrive later
		// in an asynchronous callback that reads this field.
		processingImagePath = imagePath;
		
		_listener = listener;
	    requestStoragePermission();
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. An IOException, for example a missing
	 * source file, makes it return false instead of throwing.
	 */
	public boolean copyFile(String srcFileName,String destFileName)
    {
        try {
            File destFile = new File(destFileName);
            destFile.createNewFile();
            FileInputStream fis = new FileInputStream(srcFileName);
            FileOutputStream fos = new FileOutputStream(destFileName);
            int len;
            byte[] b = new byte[1024];
            while((len = fis.read(b)) > 0) {
                fos.write(b, 0, len);
            }
            fis.close();
            fos.close();

            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the external storage root only when its state is MEDIA_MOUNTED; otherwise it uses the
     * app's private files directory.
     */
    public String getSdCardPath()
    {
    	String state = Environment.getExternalStorageState();
    	boolean exist = state.equals(Environment.MEDIA_MOUNTED);
    	if(exist)
    		return Environment.getExternalStorageDirectory().getAbsolutePath();
    	else
    		return mActivity.getFilesDir().getAbsolutePath();
    }
    
    public void requestStoragePermission()
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    	{
    		refreshToAlbumQ(processingImagePath);
    	}
    	else
    	{
			if (mActivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
	        {
				// The dialog is shown on the UI thread because this method can be called from any
				// thread.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showRequestPermissionPopup();
					}
				});
	        }
	        else
	        {
	        	// When the permission is already held, the copy runs on the calling thread, and
	        	// the listener is invoked from that same thread.
	        	refreshToAlbum(processingImagePath);
	        }
    	}
    }
    
    protected void showRequestPermissionPopup() {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
    	{
			// The dialog is created once and reused on later denials, so its button handlers read
			// whatever _listener holds at click time.
			if (mPermissionDialog == null) {
				mPermissionDialog = new AlertDialog.Builder(mActivity).setMessage(R.string.permission_external_tips).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						mPermissionDialog.cancel();
						mActivity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUESTCODE);
					}
				}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						mPermissionDialog.cancel();
						// Choosing cancel ends the save with onFailed and no further prompt.
						if (_listener != null)
							_listener.onFailed();
					}
				}).create();
			}
			mPermissionDialog.show();
    	}
	}

	/**
	 * Called after a permission result. If the permission is still denied, it offers the
	 * all-files-access settings screen (before Android 11, the app's settings screen) instead of
	 * asking again.
	 */
	public void OnRequestManageExternalStorageResult(){
		if (mActivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			refreshToAlbum(processingImagePath);
		}else {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alertDialog  = new AlertDialog.Builder(mActivity);

					alertDialog.setMessage(R.string.permission_failed);
					alertDialog.setTitle(R.string.tips);
					alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The all-files-access screen exists from Android 11; before that, storage
							// access is granted on the app's own settings screen.
							Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
									? new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
									: new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mActivity.getPackageName(), null));
							// No listener callback fires on this path; the outcome depends on
							// whatever later handles the activity result for code 888.
							mActivity.startActivityForResult(intent, WRITE_EXTERNAL_STORAGE_REQUESTCODE);
						}
					});
					alertDialog.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (_listener!=null)
								_listener.onFailed();
						}
					});

					AlertDialog alert = alertDialog.create();
					alert.show();
				}
			});
		}
	}

	public void refreshToAlbum(String imagePath)
	{
	    String dirName = getSdCardPath()+"/garlaVel/";
	    File dirFile = new File(dirName);
	    if(!dirFile.exists()){
	        dirFile.mkdir();
	    }
    	// The name is the time in whole seconds, for example 12345678 ms becomes 12345.png.
    	String destPath =  getSdCardPath()+"/garlaVel/" + System.currentTimeMillis() / 1000 + ".png";
	    if(copyFile(imagePath,destPath)){
	        // The media scan broadcast makes the copied file appear in gallery apps.
	        final Uri data = Uri.parse("file://"+ destPath);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(data);
					mActivity.sendBroadcast(intent);
				}
			});
	        // onSucceed is called right after the broadcast is posted, not after it has run.
	        if (_listener != null) _listener.onSucceed();
	    }
	    else
	    {
	        if (_listener != null) _listener.onFailed();
	    }
	}
	
	/**
	 * Returns the number of entries under the asset path, or 0 if listing throws an IOException.
	 */
	public int listAssetFiles(String path) {
		AssetManager mgr = mActivity.getAssets();
		String[] list = null;
		int nSize = 0;
		try {
			list = mgr.list(path);
			nSize = list.length;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nSize;
	}

	private void refreshToAlbumQ(String imagePath)
	{
		// The folder is relative to the shared storage root and is passed to MediaStore as
		// RELATIVE_PATH.
		String dirName = Environment.DIRECTORY_PICTURES + "/garlaVel/";
		File dirFile = new File(dirName);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		String fileName =  String.valueOf(System.currentTimeMillis() / 1000) + ".png";
		ContentValues mImageDetails = new ContentValues();
		mImageDetails.put(MediaStore.Images.Media.RELATIVE_PATH, dirName);
		mImageDetails.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		mImageDetails.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// IS_PENDING set to 1 keeps the entry hidden from other apps while its bytes are being
		// written.
		mImageDetails.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
		ContentResolver resolver = mActivity.getContentResolver();
		final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mImageDetails);
		try {
			OutputStream os = resolver.openOutputStream(uri);
			FileInputStream fis = new FileInputStream(imagePath);
			int len;
			byte[] b = new byte[1024];
			while((len = fis.read(b)) > 0) {
				os.write(b, 0, len);
			}
			fis.close();
			os.close();
			// The values are cleared so that the update changes only the pending flag and the
			// expiry, making the finished image visible and permanent.
			mImageDetails.clear();
			mImageDetails.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
			mImageDetails.putNull(MediaStore.Images.ImageColumns.DATE_EXPIRES);
			resolver.update(uri, mImageDetails, null, null);
			if (_listener != null)
				_listener.onSucceed();
		} catch (Exception e) {
			// The Bundle overload of delete exists only from Android R onward, so on Q a failed
			// partial entry is left in place.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				resolver.delete(uri, null);
			}
			if (_listener != null)
				_listener.onFailed();
		}
	}
}
