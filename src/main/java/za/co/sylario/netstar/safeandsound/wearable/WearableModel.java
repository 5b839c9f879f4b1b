/*
 * Holds the msgId strings shared by requests and replies, and the two-way JSON contract that the
 * wearable messages implement.
 */
package za.co.sylario.netstar.safeandsound.wearable;

import org.json.JSONException;

public class WearableModel {
    public static final String MSG_ID = "msgId";
    public static final String SAFEANDSOUND_ARM_REQ = "safeandsoundarm-req";
    public static final String SAFEANDSOUND_ARM_RSP = "safeandsoundarm-rsp";
    public static final String SAFEANDSOUND_LISTEN_RESP = "safeandsoundlisten-rsp";
    public static final String SAFEANDSOUND_LISTEN_RQST = "safeandsoundlisten-req";
    public static final String SAFEANDSOUND_LIST_REQ = "safeandsound-req";
    public static final String SAFEANDSOUND_LIST_RSP = "safeandsound-rsp";

    /**
     * toJSON returns the object to send and fromJSON fills this instance from one. Both are typed
     * Object, so implementers cast.
     */
    public interface JsonSerializable {
        void fromJSON(Object obj) throws JSONException;

        Object toJSON() throws JSONException;
    }
}
