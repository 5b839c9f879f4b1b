/*
 * Turns shared-vehicle actions into web requests, each taking an IWebRequest that receives the
 * results. Every method fills a new parameter map, attaches it to its request object and
 * constructs a request class, which sends it at once. The two list lookups go through
 * JsonArrayWebRequest and the rest through JsonWebRequest. The two methods that send a
 * SharedVehicleAccess first convert it into a Gson JsonObject so that it travels as a nested JSON
 * object, and they send with HTML escaping disabled.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.SharedVehicleAccess;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.AddOrUpdateVehicleSharedAccess;
import za.co.sylario.netstar.safeandsound.webRequest.ConfirmUser;
import za.co.sylario.netstar.safeandsound.webRequest.DeleteVehicleSharedAccess;
import za.co.sylario.netstar.safeandsound.webRequest.DeleteVehicleSharedWithUser;
import za.co.sylario.netstar.safeandsound.webRequest.GetSharedVehicleAccessList;
import za.co.sylario.netstar.safeandsound.webRequest.GetSharedVehicleForUser;
import za.co.sylario.netstar.safeandsound.webRequest.SendAccountDetailsEmail;
import za.co.sylario.netstar.safeandsound.webRequest.SendAccountDetailsSMS;

public class ShareVehiclesManager
{
    //region Public Methods
    public void GetVehiclesSharedWithUser(String token, IWebRequest iWebRequest, SafeAndSoundApplication application)
    {
        GetSharedVehicleForUser getSharedVehicleForUser = new GetSharedVehicleForUser();

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);

        getSharedVehicleForUser.setParams(params);

        // A list lookup, so it goes through JsonArrayWebRequest rather than JsonWebRequest.
        new JsonArrayWebRequest(iWebRequest, getSharedVehicleForUser, application);
    }

    public void GetSharedVehicleAccessList(String token, IWebRequest iWebRequest, SafeAndSoundApplication application)
    {
        GetSharedVehicleAccessList getSharedVehicleAccessList = new GetSharedVehicleAccessList();

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);

        getSharedVehicleAccessList.setParams(params);

        new JsonArrayWebRequest(iWebRequest, getSharedVehicleAccessList, application);
    }

    public void DeleteVehicleSharedWithUser(String token, Long vehicleId, IWebRequest iWebRequest, SafeAndSoundApplication application)
    {
        DeleteVehicleSharedWithUser deleteVehicleSharedWithUser = new DeleteVehicleSharedWithUser();

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("vehicleId", vehicleId);

        deleteVehicleSharedWithUser.setParams(params);

        // Three-argument form: monitored, and serialized with whatever Gson JsonWebRequest
        // currently holds.
        new JsonWebRequest(iWebRequest, deleteVehicleSharedWithUser, application);
    }

    public void AddOrUpdateVehicleSharedAccess(String token, SharedVehicleAccess sharedVehicleAccess, IWebRequest iWebRequest, SafeAndSoundApplication application)
    {
        AddOrUpdateVehicleSharedAccess addOrUpdateVehicleSharedAccess = new AddOrUpdateVehicleSharedAccess();

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);

        Gson vehicleSharedGson = new GsonBuilder().disableHtmlEscaping().create();
        String sharedVehicleAccessAsString = vehicleSharedGson.toJson(sharedVehicleAccess);
        JsonParser parser = new JsonParser();
        // The parse back yields a JsonObject, which the outer serializer writes as a nested
        // object, whereas the string itself would go out as one quoted JSON string. A null
        // sharedVehicleAccess serializes to "null", and getAsJsonObject then throws
        // IllegalStateException before any request is made.
        JsonObject sharedVehicleAccessAsJsonObject = parser.parse(sharedVehicleAccessAsString).getAsJsonObject();

        params.put("sharedVehicleAccess", sharedVehicleAccessAsJsonObject);

        addOrUpdateVehicleSharedAccess.setParams(params);

        // The final true makes JsonWebRequest replace its static Gson with a non-escaping one, and
        // that replacement applies to all later requests as well as this one.
        new JsonWebRequest(iWebRequest, addOrUpdateVehicleSharedAccess, application, true, true);
    }

    public void DeleteVehicleSharedAccess(String token, Long sharedVehicleAccessId, IWebRequest iWebRequest, SafeAndSoundApplication application)
    {
        DeleteVehicleSharedAccess deleteVehicleSharedAccess = new DeleteVehicleSharedAccess();

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("sharedVehicleAccessId", sharedVehicleAccessId);

        deleteVehicleSharedAccess.setParams(params);

        new JsonWebRequest(iWebRequest, deleteVehicleSharedAccess, application);
    }

    public void ConfirmUserDetails(String token, SharedVehicleAccess sharedVehicleAccess, IWebRequest iWebRequest, SafeAndSoundApplication application)
    {
        ConfirmUser confirmUser = new ConfirmUser();

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);

        Gson vehicleSharedGson = new GsonBuilder().disableHtmlEscaping().create();
        String sharedVehicleAccessAsString = vehicleSharedGson.toJson(sharedVehicleAccess);
        JsonParser parser = new JsonParser();
        // Same conversion as in AddOrUpdateVehicleSharedAccess, with the same exception when the
        // argument is null.
        JsonObject sharedVehicleAccessAsJsonObject = parser.parse(sharedVehicleAccessAsString).getAsJsonObject();

        params.put("sharedVehicleAccess", sharedVehicleAccessAsJsonObject);

        confirmUser.setParams(params);

        // Like AddOrUpdateVehicleSharedAccess, this switches JsonWebRequest's shared Gson to
        // non-escaping for the rest of the process.
        new JsonWebRequest(iWebRequest, confirmUser, application, true, true);
    }

    public void SendAccountDetailsViaEmail(Long vehicleOwnerId, IWebRequest iWebRequest, SafeAndSoundApplication application)
    {
        SendAccountDetailsEmail sendAccountDetailsEmail = new SendAccountDetailsEmail();

        HashMap<String, Object> params = new HashMap<>();
        // The two account-detail requests carry only the owner id and no session token.
        params.put("ownerId", vehicleOwnerId);

        sendAccountDetailsEmail.setParams(params);

        new JsonWebRequest(iWebRequest, sendAccountDetailsEmail, application);
    }

    public void SendAccountDetailsViaSMS(Long vehicleOwnerId, IWebRequest iWebRequest, SafeAndSoundApplication application)
    {
        SendAccountDetailsSMS sendAccountDetailsSMS = new SendAccountDetailsSMS();

        HashMap<String, Object> params = new HashMap<>();
        params.put("ownerId", vehicleOwnerId);

        sendAccountDetailsSMS.setParams(params);

        new JsonWebRequest(iWebRequest, sendAccountDetailsSMS, application);
    }
    //endregion
}
