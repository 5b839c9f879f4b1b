/*
 * Describes the "SafeAndSound/configurationsettings" request, with "application" and "token" as
 * Input keys and no Result class.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetConfigurationSettings extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/configurationsettings";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {

        public static class Input {
            public static final String APPLICATION = "application";
            public static final String TOKEN = "token";
        }
    }
}
