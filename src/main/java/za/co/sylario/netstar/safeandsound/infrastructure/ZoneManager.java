/*
 * Creates, updates, deletes and lists geozones on the server, with the token in each method's
 * params map. Add/update serialises the whole Geozone, delete sends only its id with a fixed type,
 * and list sends the token alone through JsonArrayWebRequest.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.Geozone;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.AddUpdateGeoZoneRequest;
import za.co.sylario.netstar.safeandsound.webRequest.DeleteGeoZoneRequest;
import za.co.sylario.netstar.safeandsound.webRequest.GeoZonesRequest;

public class ZoneManager {

    public void AddUpdateGeoZone(final String token, Geozone geoZone, IWebRequest webRequest, SafeAndSoundApplication application) {
        AddUpdateGeoZoneRequest request = new AddUpdateGeoZoneRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        // Only fields marked with Gson's @Expose annotation are written, so a new Geozone field is
        // not sent unless it is annotated.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        final String geoZoneString = gson.toJson(geoZone);
        // The JSON text is parsed back into a JsonObject, so the params entry holds a structured
        // object rather than a JSON string.
        final JsonParser parser = new JsonParser();
        final JsonObject jsonObject = parser.parse(geoZoneString).getAsJsonObject();
        params.put("geoZone", jsonObject);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest, request, application);
    }

    public void DeleteGeoZone(final String token, Geozone geoZone, IWebRequest webRequest, SafeAndSoundApplication application) {
        DeleteGeoZoneRequest request = new DeleteGeoZoneRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        // geoZone must be non-null because getId is called on it, and only its id reaches the
        // server.
        params.put("id", geoZone.getId());
        params.put("type", "GEOZONE");
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest, request, application);
    }

    public void GetGeoZones(final String token, IWebRequest webRequest, SafeAndSoundApplication application) {
        GeoZonesRequest request = new GeoZonesRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        request.setParams(params);
        JsonArrayWebRequest jsonArrayWebRequest = new JsonArrayWebRequest(webRequest, request, application);
    }
}
