/*
 * Sends create, update, delete and list calls for alert notification settings, each as a parameter
 * map carrying the session token. Add/update serialises the AlertNotification model into the map;
 * the other two send only ids or the token.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.AlertNotification;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.AddOrUpdateAlert;
import za.co.sylario.netstar.safeandsound.webRequest.DeleteAlertNotification;
import za.co.sylario.netstar.safeandsound.webRequest.GetAlertNotifications;

public class AlertNotificationManager
{
    public void AddOrUpdateAlertNotification(String token, AlertNotification alert, IWebRequest requestVolleyResponse, SafeAndSoundApplication application)
    {
        AddOrUpdateAlert server = new AddOrUpdateAlert();

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);

        // Only fields marked with Gson's @Expose annotation are written. HTML escaping is off, so
        // characters such as < or & stay literal in the JSON.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
        String jsonObject = gson.toJson(alert);
        // Parsing the text back into a JsonObject stores the alert as a structured value, so a
        // Gson serialisation of the map nests it as an object rather than as a quoted string.
        JsonObject notification = new JsonParser().parse(jsonObject).getAsJsonObject();
        map.put("notification", notification);

        server.setParams(map);

        new JsonWebRequest(requestVolleyResponse, server, application, true, true);
    }

    public void DeleteAlert(String token, Long id, IWebRequest request, SafeAndSoundApplication application)
    {
        DeleteAlertNotification server = new DeleteAlertNotification();

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("id", id);
        // The type is fixed to "Notification" for every delete made through this class, so the id
        // is never sent alone.
        map.put("type", "Notification");
        server.setParams(map);

        new JsonWebRequest(request, server, application);
    }

    public void GetAlertNotifications(String token, IWebRequest requestVolleyResponse, SafeAndSoundApplication application)
    {
        GetAlertNotifications server = new GetAlertNotifications();

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        server.setParams(map);

        new JsonArrayWebRequest(requestVolleyResponse, server, application);
    }
}
