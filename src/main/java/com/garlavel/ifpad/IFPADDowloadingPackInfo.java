/*
 * Holds one pack's download progress, keyed by full pack name.
 */
package com.garlavel.ifpad;

public class IFPADDowloadingPackInfo {
    public long bytesDownloaded;

    public String packName;

    public int percentage;

    public long totalBytesToDownload;
}
