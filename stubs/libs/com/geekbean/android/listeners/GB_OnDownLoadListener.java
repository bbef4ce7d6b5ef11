// Stands in for the GeekBean Android library interface GB_OnDownLoadListener.
package com.geekbean.android.listeners;

public interface GB_OnDownLoadListener {

    void GB_fileSizeChanged(int downloaded, int total, int taskID);

    void GB_downLoadDidFinished(byte[] data, String filePath, Long taskID);

    void GB_downLoadDidFailed(int errorCode, Long taskID);

    void GB_downLoadDidCanceled(int errorCode, Long taskID);
}
