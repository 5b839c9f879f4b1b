/*
 * Defines the authentication call: endpoint path, method code 1, and inputs userName, password,
 * appName, language and version. It takes credentials and no token, unlike the SafeAndSound calls
 * that send one.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class SignIn extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/authenticate";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String USERNAME = "userName";
            public static final String PASSWORD = "password";
            public static final String APP_NAME = "appName";
            public static final String LANGUAGE = "language";
            public static final String VERSION = "version";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
