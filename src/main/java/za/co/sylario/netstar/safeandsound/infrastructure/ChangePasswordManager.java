/*
 * Sends a password change holding the session token plus the current and new passwords taken from
 * the input object, through the JSON object request class; the result comes back to the given
 * callback.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.modelInterface.IChangePasswordInput;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.ChangePassword;

public class ChangePasswordManager
{
    public void ChangePassword(String token, IChangePasswordInput changePasswordInput,
                               IWebRequest requestVolleyResponse, SafeAndSoundApplication application)
    {
        ChangePassword server = new ChangePassword();

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        // Both passwords go into the map as given. No check is made here that they are non-empty
        // or differ.
        map.put("currentPassword", changePasswordInput.getCurrentPassword());
        map.put("newPassword", changePasswordInput.getNewPassword());
        server.setParams(map);

        new JsonWebRequest(requestVolleyResponse, server, application);
    }
}
