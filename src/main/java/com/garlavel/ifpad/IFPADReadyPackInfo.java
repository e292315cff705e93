/*
 * Holds where one finished pack sits on the device.
 */
package com.garlavel.ifpad;

public class IFPADReadyPackInfo {
    public String assetsPath;
    public String packName;
    public String path;
}
