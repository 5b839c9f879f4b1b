package za.co.sylario.netstar.safeandsound.model;

import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;

/**
 * A queued request's caller, and whether the queue reports its finish to that caller.
 */
public class WebRequestQueue {
    IWebRequest mWebRequest;
    boolean mAddToMonitoringQueue;

    public IWebRequest getWebRequest() {
        return mWebRequest;
    }

    public void setWebRequest(IWebRequest webRequest) {
        mWebRequest = webRequest;
    }

    public boolean isAddToMonitoringQueue() {
        return mAddToMonitoringQueue;
    }

    public void setAddToMonitoringQueue(boolean addToMonitoringQueue) {
        mAddToMonitoringQueue = addToMonitoringQueue;
    }
}
