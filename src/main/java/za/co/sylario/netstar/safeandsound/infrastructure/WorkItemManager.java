/*
 * Sends the work item requests: changing one item's status, fetching the list of statuses and
 * fetching all work items, each with the token in its params map. The status change goes through
 * JsonWebRequest and the two list fetches through JsonArrayWebRequest. Results come back only
 * through the caller's IWebRequest.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.GetWorkItemStatusList;
import za.co.sylario.netstar.safeandsound.webRequest.GetWorkItems;
import za.co.sylario.netstar.safeandsound.webRequest.SetWorkItemStatus;

public class WorkItemManager {

    /**
     * The primitive id is boxed to a Long when stored, and status is sent as given; nothing here
     * compares it with the values from GetWorkItemStatusList.
     */
    public void SetWorkItemStatus(final String token, final long id, final String status, IWebRequest webRequest, SafeAndSoundApplication application) {
        SetWorkItemStatus request = new SetWorkItemStatus();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("id", id);
        params.put("status", status);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest,  request, application);
    }

    public void GetWorkItemStatusList(final String token, IWebRequest webRequest, SafeAndSoundApplication application) {
        GetWorkItemStatusList request = new GetWorkItemStatusList();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        request.setParams(params);
        JsonArrayWebRequest jsonArrayWebRequest = new JsonArrayWebRequest(webRequest,  request, application);
    }

    public void GetAllWorkItems(final String token, IWebRequest webRequest, SafeAndSoundApplication application) {
        GetWorkItems request = new GetWorkItems();
        Map<String, Object> params = new HashMap<>();
        params.put("token",token);
        request.setParams(params);
        JsonArrayWebRequest jsonArrayWebRequest = new JsonArrayWebRequest(webRequest,  request, application);
    }

}
