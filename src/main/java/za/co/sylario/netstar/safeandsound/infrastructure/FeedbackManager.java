/*
 * Loads the list of feedback assistance types and submits a feedback record built from a TraceInfo
 * object. The types call sends no parameters and takes its reply as plain text; the submit call
 * sends a JSON object.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.TraceInfo;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.GetFeedbackAssistanceTypes;
import za.co.sylario.netstar.safeandsound.webRequest.SubmitTraceInfo;

public class FeedbackManager
{
    public void GetFeedbackAssistanceTypes(IWebRequest requestVolleyResponse, SafeAndSoundApplication application)
    {
        GetFeedbackAssistanceTypes server = new GetFeedbackAssistanceTypes();
        new StringWebRequest(requestVolleyResponse, server, application);
    }

    public void SubmitFeedback(TraceInfo traceInfo, IWebRequest requestVolleyResponse, SafeAndSoundApplication application)
    {
        SubmitTraceInfo server = new SubmitTraceInfo();

        // The trace fields are grouped in their own map and nested under the single key traceInfo,
        // so the body has one top-level field wrapping the six values.
        Map traceInfoMap = new HashMap<>();
        traceInfoMap.put("token", traceInfo.getToken());
        traceInfoMap.put("assistanceType", traceInfo.getAssistanceType());
        traceInfoMap.put("request", traceInfo.getRequest());
        traceInfoMap.put("message", traceInfo.getMessage());
        traceInfoMap.put("stackTrace", traceInfo.getStackTrace());
        traceInfoMap.put("version", traceInfo.getVersion());

        Map<String, Object> map = new HashMap<>();
        map.put("traceInfo", traceInfoMap);
        server.setParams(map);

        new JsonWebRequest(requestVolleyResponse, server, application);
    }
}
