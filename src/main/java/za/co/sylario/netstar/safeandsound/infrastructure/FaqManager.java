/*
 * Fetches the FAQ list as a JSON array, sending only a fixed app name and no session token.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.GetFrequentlyAskedQuestions;

public class FaqManager
{
    public void GetFAQs(IWebRequest requestVolleyResponse, SafeAndSoundApplication application)
    {
        GetFrequentlyAskedQuestions server = new GetFrequentlyAskedQuestions();

        Map<String, Object> map = new HashMap<>();
        // The app name is a literal here, not read from resources.
        map.put("appName", "SafeAndSound");
        server.setParams(map);

        new JsonArrayWebRequest(requestVolleyResponse, server, application);
    }
}
