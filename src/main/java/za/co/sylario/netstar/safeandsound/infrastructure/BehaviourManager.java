/*
 * Requests driver scores and reads or updates the driving-behaviour goal, building a token-bearing
 * parameter map for each call and queuing it through the JSON request classes.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.BehaviourGoal;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.GetBehaviourGoal;
import za.co.sylario.netstar.safeandsound.webRequest.GetDriverScoreForVehicle;
import za.co.sylario.netstar.safeandsound.webRequest.UpdateBehaviourGoal;

public class BehaviourManager
{
    public void GetDriverScore(String token, Long vehicleId, IWebRequest requestVolleyResponse, SafeAndSoundApplication application)
    {
        GetDriverScoreForVehicle server = new GetDriverScoreForVehicle();

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("vehicleId", vehicleId);
        // The score query is fixed to the last 90 days, grouped by week, without incident details;
        // callers cannot change these.
        map.put("lastNoOfDay", 90);
        map.put("includeIncidents", false);
        map.put("periodType", "week");
        server.setParams(map);

        new JsonWebRequest(requestVolleyResponse, server, application);
    }

    public void GetBehaviourGoal(String token, IWebRequest requestVolleyResponse, SafeAndSoundApplication application)
    {
        GetBehaviourGoal server = new GetBehaviourGoal();

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        server.setParams(map);

        // Goals come back as a JSON array, while SetBehaviourGoal updates a single vehicle's goal
        // per call.
        new JsonArrayWebRequest(requestVolleyResponse, server, application);
    }

    public void SetBehaviourGoal(String token, BehaviourGoal behaviourGoal,
                                 IWebRequest requestVolleyResponse, SafeAndSoundApplication application)
    {
        UpdateBehaviourGoal server = new UpdateBehaviourGoal();

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        // Only the vehicle id and goal value of the BehaviourGoal are sent. A null behaviourGoal
        // throws here, before anything is queued.
        map.put("vehicleId", behaviourGoal.getVehicleId());
        map.put("goal", behaviourGoal.getGoal());
        server.setParams(map);

        new JsonWebRequest(requestVolleyResponse, server, application);
    }
}
