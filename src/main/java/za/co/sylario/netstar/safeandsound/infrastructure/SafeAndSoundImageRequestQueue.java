/*
 * Keeps one process-wide Volley queue for image requests and tells each request's presenter when a
 * monitored one finishes. addToRequestQueue sends a request and, when monitoring is asked for,
 * records it in a static map keyed by its URL. A finished-listener registered on the queue looks
 * that URL up, counts the entries sharing the same presenter, reports how many remain after this
 * one, then drops the entry. The first getInstance call creates both the queue and the map.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.model.WebImageRequestQueue;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebImageRequest;

public class SafeAndSoundImageRequestQueue
{
    private static final String TAG = SafeAndSoundImageRequestQueue.class.getSimpleName();

    private static SafeAndSoundImageRequestQueue mInstance;
    /**
     * Static and set from the first caller's context; only its application context is used to
     * build the queue.
     */
    private static Context mContext;
    private RequestQueue mRequestQueue;

    private static HashMapListener<String, WebImageRequestQueue> mRequestMap;

    private SafeAndSoundImageRequestQueue(Context context)
    {
        mContext = context;
        // mContext must already be set here, because getRequestQueue builds the queue from it.
        mRequestQueue = getRequestQueue();
        RequestQueue.RequestFinishedListener requestFinishedListener = new RequestQueue.RequestFinishedListener()
        {
            @Override
            public void onRequestFinished(Request request)
            {
                String url = request.getUrl();
                // Entries are keyed by URL alone, so a second monitored request to the same URL
                // replaces the first entry, and whichever of the two finishes first removes it.
                WebImageRequestQueue webImageRequestQueue = mRequestMap.get(url);
                if (webImageRequestQueue != null && webImageRequestQueue.getWebImageRequest() != null && webImageRequestQueue.isAddToMonitoringQueue())
                {
                    // The count includes the finishing request, because it is still in the map;
                    // e.g. with three entries for one presenter the callback receives 2.
                    int currentPresenterCount = 0;

                    for (WebImageRequestQueue imageRequestQueue : mRequestMap.values())
                    {
                        IWebImageRequest iWebImageRequest = imageRequestQueue.getWebImageRequest();
                        if (iWebImageRequest.getImageRequestPresenter().equals(webImageRequestQueue.getWebImageRequest().getImageRequestPresenter()))
                        {
                            currentPresenterCount++;
                        }
                    }

                    // Invoke callback before removing
                    IWebImageRequest iWebImageRequest = webImageRequestQueue.getWebImageRequest();
                    iWebImageRequest.onImageRequestFinished(url, webImageRequestQueue.getWebImageRequest(), currentPresenterCount - 1);
                }
                else
                {
                    // Also reached for every request added without monitoring, since those are
                    // never put in the map.
                    if (DebugConstants.showLogMessages)
                    {
                        Log.e(TAG, "WebImageRequest Not In Map: " + url + " | Current Queue Size: " + mRequestMap.size());
                    }
                }

                // Removal runs in every branch; for a URL not in the map it changes nothing.
                mRequestMap.remove(url);
            }
        };

        mRequestQueue.addRequestFinishedListener(requestFinishedListener);
        // Assigned after the listener is registered; the listener reads the field only when a
        // request finishes.
        mRequestMap = new HashMapListener<String, WebImageRequestQueue>(new HashMap<String, WebImageRequestQueue>());
    }

    /**
     * synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized SafeAndSoundImageRequestQueue getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new SafeAndSoundImageRequestQueue(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue()
    {
        if (mRequestQueue == null)
        {
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return mRequestQueue;
    }

    public int getRequestMapSize()
    {
        // Number of monitored requests whose finish has not yet been handled.
        return mRequestMap.size();
    }

    public <T> void addToRequestQueue(Request<T> req, IWebImageRequest iWebImageRequest, boolean addToMonitoringQueue)
    {
        // The request is queued whether or not it is monitored.
        getRequestQueue().add(req);

        WebImageRequestQueue webImageRequestQueue = new WebImageRequestQueue();
        webImageRequestQueue.setWebImageRequest(iWebImageRequest);
        webImageRequestQueue.setAddToMonitoringQueue(addToMonitoringQueue);

        if (addToMonitoringQueue)
        {
            mRequestMap.put(req.getUrl(), webImageRequestQueue);
        }
    }

    /**
     * Map that forwards every call to the wrapped map and, when debug logging is on, logs inserts
     * and removals; putAll and clear pass through without logging.
     */
    private class HashMapListener<K, V> implements Map<K, V>
    {
        private final Map<K, V> delegate;

        public HashMapListener(Map<K, V> delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public void clear()
        {
            delegate.clear();
        }

        @Override
        public boolean containsKey(Object key)
        {
            return delegate.containsKey(key);
        }

        @Override
        public boolean containsValue(Object value)
        {
            return delegate.containsValue(value);
        }

        @Override
        public Set<Entry<K, V>> entrySet()
        {
            return delegate.entrySet();
        }

        @Override
        public V get(Object key)
        {
            return delegate.get(key);
        }

        @Override
        public boolean isEmpty()
        {
            return delegate.isEmpty();
        }

        @Override
        public Set<K> keySet()
        {
            return delegate.keySet();
        }

        @Override
        public V put(K key, V value)
        {
            if (DebugConstants.showLogMessages)
            {
                Log.d(TAG, "Image Request Queue Inserted: " + key);
            }
            return delegate.put(key, value);
        }

        @Override
        public void putAll(Map<? extends K, ? extends V> map)
        {
            delegate.putAll(map);
        }

        @Override
        public V remove(Object key)
        {
            if (DebugConstants.showLogMessages)
            {
                Log.d(TAG, "Image Request Queue Removed: " + key);
            }
            return delegate.remove(key);
        }

        @Override
        public int size()
        {
            return delegate.size();
        }

        @Override
        public Collection<V> values()
        {
            return delegate.values();
        }
    }
}
