/*
 * Pairs an IWebImageRequest caller with a flag that says whether the queue reports the finish back
 * to it. Both are plain get-set fields.
 */
package za.co.sylario.netstar.safeandsound.model;

import za.co.sylario.netstar.safeandsound.modelInterface.IWebImageRequest;

/**
 * Image counterpart of WebRequestQueue.
 */
public class WebImageRequestQueue {
    IWebImageRequest mWebImageRequest;
    /**
     * False until set, so a fresh entry is not reported unless setAddToMonitoringQueue(true) is
     * called.
     */
    boolean mAddToMonitoringQueue;

    public IWebImageRequest getWebImageRequest() {
        return mWebImageRequest;
    }

    public void setWebImageRequest(IWebImageRequest webImageRequest) {
        mWebImageRequest = webImageRequest;
    }

    public boolean isAddToMonitoringQueue() {
        return mAddToMonitoringQueue;
    }

    public void setAddToMonitoringQueue(boolean addToMonitoringQueue) {
        mAddToMonitoringQueue = addToMonitoringQueue;
    }
}
