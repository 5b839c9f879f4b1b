/*
 * Requests the terms and conditions through a JsonWebRequest with no token, using the fixed
 * application name as the only parameter; any result reaches the caller through the IWebRequest it
 * passes.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.TermsAndConditions;

public class TermsAndConditionsManager {

    public void GetTermsAndConditions(IWebRequest webRequest, SafeAndSoundApplication application) {
        TermsAndConditions request = new TermsAndConditions();
        Map<String, Object> params = new HashMap<>();
        params.put("application", "SafeAndSound");
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest,  request, application);
    }

}
