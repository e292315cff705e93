/*
 * Callback contract that reports whether an album save succeeded or failed.
 */
package com.garlavel.libmediation.album;

public interface IAlbumListener {
	public void onSucceed();
	public void onFailed();
}
