/* Stand-in for Baidu's location SDK (not served by any registry here): just what MainActivity calls. */
package com.baidu.location;

/** Only the scan span is honoured; the other settings are kept and do nothing more. */
public class LocationClientOption {
    /**
     * Baidu's SDK also offers Battery_Saving and Device_Sensors; this stub has only
     * Hight_Accuracy.
     */
    public enum LocationMode { Hight_Accuracy }

    LocationMode mode;
    String coorType;
    int scanSpan;
    boolean isNeedAddress;
    boolean openGps;
    boolean locationNotify;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }
}
