/*
 * Accepts accessory connections from peers, reads their text requests, and sends JSON replies back
 * over the same link. Each successful connection is stored in mConnectionsMap, and incoming bytes
 * go to onDataAvailableonChannel, which posts the work onto a background HandlerThread. A list
 * request empties mTb and asks the presenter for vehicles. The presenter then calls the IWearable
 * methods here, which fill mTb, set mResult and mReason, and pass the encoded reply to
 * QueueResponse. onCreate must run before any connection, because it builds the background handler
 * that the connection and request paths post to.
 */
package za.co.sylario.netstar.safeandsound.wearable;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.Subscriber;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;
import za.co.sylario.netstar.safeandsound.modelInterface.IWearable;
import za.co.sylario.netstar.safeandsound.presenter.WearablePresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IWearablePresenter;

/**
 * Wearable-side provider built on the Samsung Accessory SDK. It answers vehicle-list and arm
 * requests through the presenter. Every reply goes out over `con`, the connection that sent the
 * most recent list or arm request.
 */
public class SafeAndSoundProviderService extends SAAgent implements IWearable {
    private static final int REASON_IMAGE_ID_INVALID = 2;
    private static final int REASON_OK = 0;
    /**
     * Every reply is sent on this channel id. It is not final, but nothing in this class writes
     * it.
     */
    private static int SAFEANDSOUND_CHANNEL_ID = 104;
    private static final Class<SafeAndSoundConnection> SASOCKET_CLASS = SafeAndSoundConnection.class;
    private static final String TAG = "SafeAndSoundProviderService";
    /**
     * Static and shared by every instance of the service. It is null until the first connection
     * succeeds and again once the service is destroyed, so `getService()` returns null then.
     */
    private static IWearablePresenter mWearablePresenter;
    /**
     * Set by sendVehicleList and by arm requests, and read by QueueResponse. It stays null until
     * one of those requests arrives.
     */
    SafeAndSoundConnection con;
    private SA mAccessory;
    private Handler mBackgroundHandler;
    /**
     * Keyed by the per-connection id chosen in onServiceConnectionResponse. It stays null until
     * the first successful connection, and QueueResponse sends nothing while it is null.
     */
    SparseArray<SafeAndSoundConnection> mConnectionsMap;
    private Looper mLooper;
    /**
     * Created on first use by QueueResponse and drained fully on each call, so it is empty between
     * calls.
     */
    private List<byte[]> sendQueue;
    private HandlerThread mThread = null;
    private final IBinder mBinder = new LocalBinder();
    /**
     * `mResult` and `mReason` are reset to "failure"/2 on each list request and when an arm change
     * fails. The success callbacks overwrite them.
     */
    private String mResult = "failure";
    private int mReason = 2;
    /**
     * Vehicle entries for the next list reply. sendVehicleList empties it and
     * SuccessfulVehiclesReceived appends to it.
     */
    List<VehicleFetchModel.TBModelJson> mTb = new ArrayList();

    public static IWearablePresenter getService() {
        return mWearablePresenter;
    }

    public SafeAndSoundProviderService() {
        super(TAG, SASOCKET_CLASS);
        this.mConnectionsMap = null;
    }

    /**
     * Returned by onBind so a client bound in the same process can reach this service instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public LocalBinder() {
        }

        public SafeAndSoundProviderService getService() {
            return SafeAndSoundProviderService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SA mAccessory = new SA();
        this.mAccessory = mAccessory;
        // processUnsupportedException returns false only for type 4. Only that case and a generic
        // exception go on to build the handler thread; the others return early and leave
        // mBackgroundHandler null.
        try {
            mAccessory.initialize(this);
        } catch (SsdkUnsupportedException e) {
            if (processUnsupportedException(e)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        HandlerThread handlerThread = new HandlerThread("SafeAndSoundProvider");
        this.mThread = handlerThread;
        handlerThread.start();
        // getLooper waits until the started thread has prepared its looper, and returns null only
        // if the thread is not alive.
        Looper looper = this.mThread.getLooper();
        this.mLooper = looper;
        if (looper == null) {
            throw new RuntimeException("Could not get Looper from Handler Thread");
        }
        // All request handling and the connect and disconnect toasts run on this handler's thread,
        // one at a time in posting order.
        this.mBackgroundHandler = new Handler(this.mLooper);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    @Override
    public void onLowMemory() {
        // Drops every open connection to free memory; nothing here reopens them.
        closeConnection();
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // Connections are closed before the thread quits, and quit discards any runnables still
        // waiting in its queue.
        closeConnection();
        if (this.mThread != null) {
            this.mThread.quit();
        }
        super.onDestroy();
        this.mAccessory = null;
        // The presenter answers through this instance, so a service made later needs its own.
        mWearablePresenter = null;
    }

    /**
     * Closes and removes each tracked connection. The map itself stays, now empty, and the method
     * returns true in every case.
     */
    public boolean closeConnection() {
        if (this.mConnectionsMap != null) {
            // Copy the ids first so entries can be removed while iterating
            List<Integer> connectionIds = new ArrayList<Integer>(this.mConnectionsMap.size());
            for (int index = 0; index < this.mConnectionsMap.size(); index++) {
                connectionIds.add(this.mConnectionsMap.keyAt(index));
            }
            for (Integer num : connectionIds) {
                this.mConnectionsMap.get(num.intValue()).close();
                this.mConnectionsMap.remove(num.intValue());
            }
        }
        return true;
    }

    @Override // com.samsung.android.sdk.accessory.SAAgent
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        // A non-zero result or a missing socket means no connection was made, so nothing is
        // recorded.
        if (result != 0 || socket == null) {
            return;
        }
        SafeAndSoundConnection connection = (SafeAndSoundConnection) socket;
        if (this.mConnectionsMap == null) {
            this.mConnectionsMap = new SparseArray<>();
        }
        // Connection id is taken from the low byte of the current time
        connection.mConnectionId = (int) (System.currentTimeMillis() & 255);
        // An id already in use is moved on to the next free one, so `put` never replaces an
        // earlier connection.
        while (this.mConnectionsMap.indexOfKey(connection.mConnectionId) >= 0) {
            // Example: a time whose low byte is 255 gives id 255. If 255 is taken, the id becomes
            // 256, so ids can go past the byte range.
            connection.mConnectionId++;
        }
        this.mConnectionsMap.put(connection.mConnectionId, connection);
        this.mBackgroundHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                Toast.makeText(SafeAndSoundProviderService.this.getBaseContext(), R.string.wearable_connected, 0).show();
            }
        });
        // The presenter is made once and keeps calling back into the instance that created it
        // until onDestroy clears it.
        if (mWearablePresenter == null) {
            mWearablePresenter = new WearablePresenter(this, (SafeAndSoundApplication) getApplication());
        }
    }

    @Override // com.samsung.android.sdk.accessory.SAAgent
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
    }

    @Override // com.samsung.android.sdk.accessory.SAAgent
    protected void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int result) {
    }

    @Override // com.samsung.android.sdk.accessory.SAAgent
    protected void onError(SAPeerAgent peerAgent, String message, int errorCode) {
        Log.e(TAG, "ERROR: " + errorCode + ": " + message);
    }

    private boolean processUnsupportedException(SsdkUnsupportedException exception) {
        exception.printStackTrace();
        int type = exception.getType();
        // Types 0 and 1 stop the service and types 2 and 3 only log. Any of these, or an unknown
        // type, returns true so onCreate stops early; type 4 returns false and setup continues.
        if (type == 0 || type == 1) {
            stopSelf();
        } else if (type == 2) {
            Log.e(TAG, "You need to install Samsung Accessory SDK to use this application.");
        } else if (type == 3) {
            Log.e(TAG, "You need to update Samsung Accessory SDK to use this application.");
        } else if (type == 4) {
            Log.e(TAG, "We recommend that you update your Samsung Accessory SDK before using this application.");
            return false;
        }
        return true;
    }

    public class SafeAndSoundConnection extends SASocket {
        public static final String TAG = "SafeAndSoundConnection";
        private int mConnectionId;

        @Override // com.samsung.android.sdk.accessory.SASocket
        public void onError(int channelId, String message, int errorCode) {
        }

        public SafeAndSoundConnection() {
            super(SafeAndSoundConnection.class.getName());
        }

        @Override // com.samsung.android.sdk.accessory.SASocket
        public void onReceive(int channelId, byte[] data) {
            // The bytes are decoded with the platform default charset and passed on with this
            // socket, so a reply can be routed back to it.
            SafeAndSoundProviderService.this.onDataAvailableonChannel(this, channelId, new String(data));
        }

        @Override // com.samsung.android.sdk.accessory.SASocket
        public void onServiceConnectionLost(int reason) {
            SparseArray<SafeAndSoundConnection> connectionsMap = SafeAndSoundProviderService.this.mConnectionsMap;
            if (connectionsMap != null) {
                // Only the map entry is dropped here; con is not touched.
                connectionsMap.remove(this.mConnectionId);
                SafeAndSoundProviderService.this.mBackgroundHandler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        Toast.makeText(SafeAndSoundProviderService.this.getBaseContext(), R.string.wearable_disconnected, 0).show();
                    }
                });
            }
        }
    }

    private void onDataAvailableonChannel(final SafeAndSoundConnection connection, long channelId, final String data) {
        this.mBackgroundHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Dispatch matches substrings anywhere in the text, in this order. Neither the arm
                // token nor the listen token contains "safeandsound-req", so they never fall into
                // the list branch.
                if (data.contains("safeandsound-req")) {
                    Log.d(SafeAndSoundProviderService.TAG, data);
                    SafeAndSoundProviderService.this.sendVehicleList(connection);
                    return;
                }
                if (data.contains("safeandsoundarm-req")) {
                    Log.d("Response", data);
                    SafeAndSoundProviderService.this.con = connection;
                    try {
                        // The arm request must carry a numeric vehicleid and a string status. If
                        // either is missing, or the text isn't JSON, the request is dropped with
                        // no reply.
                        JSONObject request = new JSONObject(data);
                        SafeAndSoundProviderService.mWearablePresenter.setArmStatus(request.getLong("vehicleid"), request.getString("status"));
                        return;
                    } catch (JSONException ignored) {
                        return;
                    }
                }
                data.contains("safeandsoundlisten-req");
            }
        });
    }

    /**
     * Stores the connection that later replies use, resets the state to failure, and empties
     * the previous list. The reply is sent from the presenter callback, not from here.
     */
    private void sendVehicleList(SafeAndSoundConnection connection) {
        this.mResult = "failure";
        this.mReason = 2;
        this.con = connection;
        if (!this.mTb.isEmpty()) {
            this.mTb.clear();
        }
        mWearablePresenter.GetVehicleList();
    }

    private void sendErrorMsg(SafeAndSoundConnection connection, String error) {
        String json;
        // Uses whatever mResult and mReason the caller set, with count 0 and an empty list. If
        // encoding fails, an empty payload is still queued.
        VehicleFetchModel.TBListRespMsg respMsg = new VehicleFetchModel.TBListRespMsg(this.mResult, this.mReason, error);
        try {
            json = respMsg.toJSON().toString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            json = "";
        }
        QueueResponse(json.getBytes());
    }

    private void sendTbListMsg() {
        String json;
        // The count sent is mTb.size(). The message copies the list, so clearing mTb afterwards
        // doesn't change it.
        VehicleFetchModel.TBListRespMsg respMsg = new VehicleFetchModel.TBListRespMsg(this.mResult, this.mReason, this.mTb.size(), this.mTb);
        try {
            json = respMsg.toJSON().toString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            json = "";
        }
        QueueResponse(json.getBytes());
    }

    @Override // za.co.sylario.netstar.safeandsound.modelInterface.IWearable
    public void SuccessfulVehiclesReceived(ArrayList<Vehicle> vehicles, Subscriber subscriber, ArrayList<VehicleLocation> locations) {
        String name;
        for (int i = 0; i < vehicles.size(); i++) {
            Vehicle vehicle = vehicles.get(i);
            // The vehicle name is used only when the subscriber's label equals the name string
            // resource and the name is non-empty; otherwise the registration is shown.
            if (!subscriber.getVehicleLabel().equals(getString(R.string.name)) || vehicle.getVehicleName().isEmpty()) {
                name = vehicle.getRegistration();
            } else {
                name = vehicle.getVehicleName();
            }
            VehicleLocation vehicleLocation = null;
            // The loop has no break, so if several locations share the vehicle id, the last one
            // wins.
            for (VehicleLocation candidate : locations) {
                if (candidate.getVehicleId().equals(vehicle.getId())) {
                    vehicleLocation = candidate;
                }
            }
            // Vehicles with no matching location are left out. Example: three vehicles with
            // locations for two of them give a reply with count 2.
            if (vehicleLocation != null) {
                vehicleLocation.setDateTime(vehicleLocation.getDateTime());
                this.mTb.add(new VehicleFetchModel.TBModelJson(vehicle.getId().longValue(), vehicle.getServiceDeal(), vehicle.getArmStatus(), name, vehicleLocation.getLatitude().doubleValue(), vehicleLocation.getLongitude().doubleValue(), vehicleLocation.getIsIgnitionOn().booleanValue(), vehicleLocation.getDateTimeFriendly(), vehicleLocation.getGeoAddress()));
            }
        }
        this.mResult = "success";
        this.mReason = 0;
        sendTbListMsg();
    }

    @Override // za.co.sylario.netstar.safeandsound.modelInterface.IWearable
    public void SuccessfulArmStatusReceived() {
        this.mResult = "success";
        this.mReason = 0;
        String json = "";
        // The three-argument form tags the reply with msgId safeandsoundarm-rsp and an empty
        // error.
        VehicleFetchModel.TBArmResponse armResponse = new VehicleFetchModel.TBArmResponse(this.mResult, this.mReason, "");
        try {
            json = armResponse.toJSON().toString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // If encoding failed, json is still empty and an empty payload is sent.
        QueueResponse(json.getBytes());
    }

    public void QueueResponse(byte[] data) {
        // Nothing is sent or queued until at least one connection has been made.
        if (this.mConnectionsMap != null) {
            if (this.sendQueue == null) {
                this.sendQueue = new ArrayList();
            }
            this.sendQueue.add(data);
            // Sends run on the caller's thread and block 200 ms after each message, which spaces
            // out the writes to the peer.
            while (!this.sendQueue.isEmpty()) {
                try {
                    this.con.send(SAFEANDSOUND_CHANNEL_ID, this.sendQueue.get(0));
                    Thread.sleep(200L);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                // Each message gets one attempt. It is removed even when send throws, so the loop
                // always ends.
                this.sendQueue.remove(0);
            }
        }
    }

    @Override // za.co.sylario.netstar.safeandsound.modelInterface.IWearable
    public void SendArmResponse(String result) {
        this.mReason = 0;
        String json = "";
        // The four-argument form gives the reply msgId safeandsoundlisten-rsp and the caller's
        // result text in place of the stored mResult.
        VehicleFetchModel.TBArmResponse armResponse = new VehicleFetchModel.TBArmResponse("safeandsoundlisten-rsp", result, this.mReason, "");
        try {
            json = armResponse.toJSON().toString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        QueueResponse(json.getBytes());
    }

    @Override // za.co.sylario.netstar.safeandsound.modelInterface.IWearable
    public void UnsuccessfulVehiclesReceived(String error, int code) {
        this.mResult = "success";
        this.mReason = 0;
        sendErrorMsg(this.con, error);
        Log.d("FAIL", error);
    }

    @Override // za.co.sylario.netstar.safeandsound.modelInterface.IWearable
    public void UnsuccessfulArmStatusReceived(String error, int code) {
        // The reply is marked as a failure. It uses the list-reply shape, so its msgId is
        // "safeandsound-rsp".
        this.mResult = "failure";
        this.mReason = 2;
        sendErrorMsg(this.con, error);
        Log.d("FAIL", error);
    }
}
