/*
 * Wraps the single Volley queue that JsonWebRequest sends through and reports monitored
 * completions back to the sending IWebRequest. addToRequestQueue queues a request and, if it is
 * monitored, records it under the key built by requestKey. A finished-listener registered in the
 * constructor finds the entry by that same key, counts the recorded entries that share its
 * presenter, and calls onRequestFinished with that count minus one. It then removes the entry. The
 * first getInstance call fixes the context and creates both the queue and the map.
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
import za.co.sylario.netstar.safeandsound.model.WebRequestQueue;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;

/**
 * Process-wide singleton around the Volley queue used by JsonWebRequest. Monitored requests are
 * tracked by URL and queue sequence so their presenter learns when each finishes and how many of
 * its requests remain.
 */
public class SafeAndSoundRequestQueue
{
    //region Members
    private static final String TAG = SafeAndSoundRequestQueue.class.getSimpleName();

    private static SafeAndSoundRequestQueue mInstance;
    /**
     * Static and taken from the first caller; only its application context is used to build the
     * queue.
     */
    private static Context mContext;
    private RequestQueue mRequestQueue;

    /**
     * Static and keyed by URL plus the request's queue sequence, so monitored requests to the same
     * URL are kept apart and each finish removes only its own entry.
     */
    private static HashMapListener<String, WebRequestQueue> mRequestMap;
    //endregion

    //region Constructor
    private SafeAndSoundRequestQueue(Context context)
    {
        mContext = context;
        // mContext must be assigned first, because getRequestQueue builds the queue from its
        // application context.
        mRequestQueue = getRequestQueue();
        RequestQueue.RequestFinishedListener requestFinishedListener = new RequestQueue.RequestFinishedListener()
        {
            @Override
            public void onRequestFinished(Request request)
            {
                String url = request.getUrl();
                // Must match the key used in addToRequestQueue; a lookup by URL alone would miss
                // every entry.
                String key = requestKey(request);
                WebRequestQueue webRequestQueue = mRequestMap.get(key);
                if (webRequestQueue != null && webRequestQueue.getWebRequest() != null && webRequestQueue.isAddToMonitoringQueue())
                {
                    // Counted before removal, so the finishing request is included; e.g. two
                    // entries for one presenter give a callback count of 1, meaning one is still
                    // outstanding.
                    int currentPresenterCount = 0;

                    for (WebRequestQueue wrq : mRequestMap.values())
                    {
                        IWebRequest iWebRequest = wrq.getWebRequest();
                        if (iWebRequest.getRequestPresenter().equals(webRequestQueue.getWebRequest().getRequestPresenter()))
                        {
                            currentPresenterCount++;
                        }
                    }

                    // Invoke callback before removing
                    IWebRequest iWebRequest = webRequestQueue.getWebRequest();
                    // The callback receives the plain URL, not the map key.
                    iWebRequest.onRequestFinished(url, webRequestQueue.getWebRequest(), currentPresenterCount - 1);
                }
                else
                {
                    // Also reached for every unmonitored request, since those are never put in the
                    // map.
                    if (DebugConstants.showLogMessages)
                    {
                        Log.e(TAG, "WebRequest Not In Map: " + url + " | Current Queue Size: " + mRequestMap.size());
                    }
                }

                // Runs in every branch; removing an absent key changes nothing.
                mRequestMap.remove(key);
            }
        };

        mRequestQueue.addRequestFinishedListener(requestFinishedListener);
        // Assigned after the listener is registered; the listener reads the field only when a
        // request finishes.
        mRequestMap = new HashMapListener<String, WebRequestQueue>(new HashMap<String, WebRequestQueue>());
    }

    /**
     * synchronized so that concurrent first calls build only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized SafeAndSoundRequestQueue getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new SafeAndSoundRequestQueue(context);
        }
        return mInstance;
    }
    //endregion

    //region Public Methods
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
        // Count of monitored requests still waiting for their finish callback.
        return mRequestMap.size();
    }

    public <T> void addToRequestQueue(Request<T> req, IWebRequest iWebRequest, boolean addToMonitoringQueue)
    {
        // Volley's add assigns the request's sequence number, so queueing has to come before
        // requestKey; getSequence throws IllegalStateException on a request that was never queued.
        getRequestQueue().add(req);

        WebRequestQueue webRequestQueue = new WebRequestQueue();
        webRequestQueue.setWebRequest(iWebRequest);
        webRequestQueue.setAddToMonitoringQueue(addToMonitoringQueue);

        if (addToMonitoringQueue)
        {
            mRequestMap.put(requestKey(req), webRequestQueue);
        }
    }

    private static String requestKey(Request<?> request)
    {
        // E.g. a request to URL u that the queue numbers 7 is stored as "u#7"; two requests to u
        // get different keys because the queue numbers each request it accepts.
        return request.getUrl() + "#" + request.getSequence();
    }
    //endregion

    private class HashMapListener<K, V> implements Map<K, V>
    {
        /**
         * Receives every call; only put and remove add debug logging, so putAll and clear change
         * the map without a log line.
         */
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
                Log.d(TAG, "Request Queue Inserted: " + key);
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
                Log.d(TAG, "Request Queue Removed: " + key);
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
