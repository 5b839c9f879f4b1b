/*
 * Handles the two sign-up calls: asking for a one-time password for an account number, and
 * creating the user with that code. Neither call carries a session token.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.modelInterface.ICreateAccountInput;
import za.co.sylario.netstar.safeandsound.modelInterface.IRequestCodeInput;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.CreateUser;
import za.co.sylario.netstar.safeandsound.webRequest.RequestOtp;

public class CreateNewAccountManager
{
    public void CreateUserAccount(ICreateAccountInput createAccountInput, IWebRequest requestVolleyResponse, SafeAndSoundApplication application)
    {
        CreateUser server = new CreateUser();

        Map<String, Object> map = new HashMap<>();
        // Each value is read straight from the input object, and none is validated before sending.
        map.put("oneTimePassword", createAccountInput.getOtp());
        map.put("userName", createAccountInput.getUsername());
        map.put("password", createAccountInput.getPassword());
        map.put("accountNumber", createAccountInput.getAccountNumber());
        map.put("termsAndConditionsAccepted", createAccountInput.getIsTermsAndConditionsAccepted());
        server.setParams(map);

        new JsonWebRequest(requestVolleyResponse, server, application);
    }

    public void RequestOtp(IRequestCodeInput requestCodeInput, IWebRequest requestVolleyResponse, SafeAndSoundApplication application)
    {
        RequestOtp server = new RequestOtp();

        Map<String, Object> map = new HashMap<>();
        map.put("accountNumber", requestCodeInput.getAccountNumber());
        // The notification method is sent as its toString text, so renaming its values changes
        // what the server receives. A null method throws before the request is queued.
        map.put("communicationType", requestCodeInput.getNotificationMethod().toString());
        server.setParams(map);

        new JsonWebRequest(requestVolleyResponse, server, application);
    }
}
