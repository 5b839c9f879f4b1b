// Stand-in for the Samsung Accessory SDK (not served by a registry; the stand-in plays the accessory host and the paired watch): a connection to the watch.
package com.samsung.android.sdk.accessory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One connection to a watch. What the agent sends is kept per channel for the watch side
 * (getSent); the watch's bytes are handed to onReceive.
 */
public abstract class SASocket {

    private final Map<Integer, List<byte[]>> sent = new HashMap<>();
    private boolean closed;

    protected SASocket(String name) {
    }

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    public abstract void onReceive(int channelId, byte[] data);

    public abstract void onServiceConnectionLost(int reason);

    public synchronized void send(int channelId, byte[] data) throws IOException {
        if (closed) {
            throw new IOException("Connection is closed");
        }
        sent.computeIfAbsent(channelId, k -> new ArrayList<>()).add(data.clone());
    }

    public synchronized void close() {
        closed = true;
    }

    /**
     * Watch side: what the agent sent on the channel, oldest first.
     */
    public synchronized List<byte[]> getSent(int channelId) {
        return new ArrayList<>(sent.getOrDefault(channelId, new ArrayList<>()));
    }
}
