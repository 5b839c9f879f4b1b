// Stand-in for the Samsung Accessory SDK (not served by a registry; the stand-in plays the accessory host and the paired watch): the app's side of the accessory service.
package com.samsung.android.sdk.accessory;

import android.app.Service;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

/**
 * An accessory service. connectPeer does the host's part when a paired watch connects.
 */
public abstract class SAAgent extends Service {

    private final Class<? extends SASocket> socketClass;

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        this.socketClass = socketClass;
    }

    protected abstract void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result);

    protected abstract void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result);

    protected abstract void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int result);

    protected abstract void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode);

    /**
     * The watch connects: a socket of the agent's socket class is made (an inner class gets this
     * agent as its outer instance) and reported with result 0, success. The caller keeps the
     * socket to send with onReceive and read replies with getSent.
     */
    public SASocket connectPeer(SAPeerAgent peerAgent) {
        boolean inner = socketClass.getEnclosingClass() != null && !Modifier.isStatic(socketClass.getModifiers());
        SASocket socket;
        try {
            Constructor<? extends SASocket> constructor = inner
                    ? socketClass.getDeclaredConstructor(socketClass.getEnclosingClass())
                    : socketClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            socket = inner ? constructor.newInstance(this) : constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + socketClass.getName(), e);
        }
        onServiceConnectionResponse(peerAgent, socket, 0);
        return socket;
    }
}
