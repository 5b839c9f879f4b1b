/*
 * Defines the JSON shapes exchanged with the peer: a single vehicle entry, a vehicle-list reply
 * that nests those entries, and an arm reply. Each class implements
 * WearableModel.JsonSerializable, with toJSON building a JSONObject and fromJSON reading the same
 * keys back. fromJSON casts its argument to JSONObject and uses the strict getters. A missing key
 * therefore throws JSONException and leaves the object partly updated. The provider service builds
 * these objects from its result fields and sends toJSON().toString() as bytes.
 */
package za.co.sylario.netstar.safeandsound.wearable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleFetchModel {

    /**
     * One vehicle entry in the list reply. Its fields map one-to-one onto the key constants below,
     * except mError, which is never written to JSON.
     */
    public static final class TBModelJson implements WearableModel.JsonSerializable {
        public static final String ADDRESS = "address";
        public static final String EARLYWARNING = "earlywarning";
        public static final String ID = "id";
        public static final String IGNITION = "ignition";
        public static final String LAT = "lat";
        public static final String LON = "lon";
        public static final String NAME = "name";
        public static final String STATUS = "status";
        public static final String TIME = "time";
        String mAddress;
        String mEarlyWarning;
        String mError;
        boolean mIgnition;
        double mLat;
        double mLon;
        String mName;
        String mStatus;
        String mTime;
        long mId = -1;

        public String getName() {
            return this.mName;
        }

        public long getId() {
            return this.mId;
        }

        /**
         * An empty entry with id -1. TBListRespMsg.fromJSON creates one before filling its fields.
         */
        public TBModelJson() {
            this.mIgnition = false;
            this.mEarlyWarning = "";
            this.mError = "";
            this.mStatus = "";
            this.mTime = "";
            this.mAddress = "";
            this.mId = -1L;
            this.mName = "";
            this.mLat = 0.0;
            this.mLon = 0.0;
        }

        /**
         * mError is always empty here; every other value comes straight from the caller.
         */
        public TBModelJson(long id, String earlyWarning, String status, String name, double lat, double lon, boolean ignition, String time, String address) {
            this.mError = "";
            this.mId = id;
            this.mEarlyWarning = earlyWarning;
            this.mStatus = status;
            this.mName = name;
            this.mLat = lat;
            this.mLon = lon;
            this.mIgnition = ignition;
            this.mTime = time;
            this.mAddress = address;
        }

        @Override // za.co.sylario.netstar.safeandsound.wearable.WearableModel.JsonSerializable
        public Object toJSON() throws JSONException {
            // org.json drops a key whose value is null, so a null name, time or address is left
            // out and fromJSON on that output would throw. A NaN or infinite lat or lon makes put
            // throw.
            JSONObject object = new JSONObject();
            object.put(ID, this.mId);
            object.put(EARLYWARNING, this.mEarlyWarning);
            object.put(STATUS, this.mStatus);
            object.put(NAME, this.mName);
            object.put(LAT, this.mLat);
            object.put(LON, this.mLon);
            object.put(IGNITION, this.mIgnition);
            object.put(TIME, this.mTime);
            object.put(ADDRESS, this.mAddress);
            return object;
        }

        @Override // za.co.sylario.netstar.safeandsound.wearable.WearableModel.JsonSerializable
        public void fromJSON(Object source) throws JSONException {
            JSONObject object = (JSONObject) source;
            this.mId = object.getLong(ID);
            this.mEarlyWarning = object.getString(EARLYWARNING);
            this.mStatus = object.getString(STATUS);
            this.mName = object.getString(NAME);
            this.mLat = object.getDouble(LAT);
            this.mLon = object.getDouble(LON);
            this.mIgnition = object.getBoolean(IGNITION);
            this.mTime = object.getString(TIME);
            this.mAddress = object.getString(ADDRESS);
        }
    }

    /**
     * Either the vehicle-list reply or an error reply with an empty list. msgId is always
     * safeandsound-rsp unless fromJSON reads another value.
     */
    public static final class TBListRespMsg implements WearableModel.JsonSerializable {
        public static final String COUNT = "count";
        public static final String ERROR = "error";
        public static final String LIST = "list";
        public static final String REASON = "reason";
        public static final String RESULT = "result";
        int mCount;
        String mError;
        String mMessageId = "safeandsound-rsp";
        int mReason;
        String mResult;
        public List<TBModelJson> msgTBList;

        public String getResult() {
            return this.mResult;
        }

        /**
         * Copies the given entries into a new list, so later changes to the caller's list don't
         * reach this message. count is stored as given, not taken from the list.
         */
        public TBListRespMsg(String result, int reason, int count, List<TBModelJson> list) {
            this.msgTBList = null;
            this.mResult = result;
            this.mReason = reason;
            this.mError = "";
            this.mCount = count;
            this.msgTBList = new ArrayList();
            this.msgTBList.addAll(list);
        }

        /**
         * Error form: count 0, an empty list, and the error text.
         */
        public TBListRespMsg(String result, int reason, String error) {
            this.msgTBList = null;
            this.mCount = 0;
            this.mResult = result;
            this.mReason = reason;
            this.mError = error;
            this.msgTBList = new ArrayList();
        }

        @Override // za.co.sylario.netstar.safeandsound.wearable.WearableModel.JsonSerializable
        public Object toJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("msgId", this.mMessageId);
            object.put(ERROR, this.mError);
            object.put(RESULT, this.mResult);
            object.put(REASON, this.mReason);
            object.put(COUNT, this.mCount);
            JSONArray array = new JSONArray();
            // Entries are encoded in list order, and one failing entry makes the whole message
            // fail.
            for (TBModelJson item : this.msgTBList) {
                array.put(item.toJSON());
            }
            object.put(LIST, array);
            return object;
        }

        @Override // za.co.sylario.netstar.safeandsound.wearable.WearableModel.JsonSerializable
        public void fromJSON(Object source) throws JSONException {
            JSONObject object = (JSONObject) source;
            this.mMessageId = object.getString("msgId");
            this.mError = object.getString(ERROR);
            this.mResult = object.getString(RESULT);
            this.mReason = object.getInt(REASON);
            // count is read as sent and not checked against the array length.
            this.mCount = object.getInt(COUNT);
            JSONArray array = object.getJSONArray(LIST);
            this.msgTBList = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                TBModelJson item = new TBModelJson();
                item.fromJSON(itemObject);
                this.msgTBList.add(item);
            }
        }
    }

    /**
     * Reply to an arm or listen request; it carries no vehicle data.
     */
    public static final class TBArmResponse implements WearableModel.JsonSerializable {
        public static final String ERROR = "error";
        public static final String REASON = "reason";
        public static final String RESULT = "result";
        String mError;
        String mMessageId;
        int mReason;
        String mResult;

        /**
         * Lets the caller choose the msgId, as SendArmResponse does for the listen reply.
         */
        public TBArmResponse(String messageId, String result, int reason, String error) {
            this.mMessageId = messageId;
            this.mResult = result;
            this.mReason = reason;
            this.mError = error;
        }

        /**
         * Defaults the msgId to the arm reply id.
         */
        public TBArmResponse(String result, int reason, String error) {
            this.mMessageId = WearableModel.SAFEANDSOUND_ARM_RSP;
            this.mResult = result;
            this.mReason = reason;
            this.mError = error;
        }

        @Override // za.co.sylario.netstar.safeandsound.wearable.WearableModel.JsonSerializable
        public Object toJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("msgId", this.mMessageId);
            object.put(ERROR, this.mError);
            object.put(RESULT, this.mResult);
            object.put(REASON, this.mReason);
            return object;
        }

        @Override // za.co.sylario.netstar.safeandsound.wearable.WearableModel.JsonSerializable
        public void fromJSON(Object source) throws JSONException {
            JSONObject object = (JSONObject) source;
            this.mMessageId = object.getString("msgId");
            this.mError = object.getString(ERROR);
            this.mResult = object.getString(RESULT);
            this.mReason = object.getInt(REASON);
        }
    }
}
