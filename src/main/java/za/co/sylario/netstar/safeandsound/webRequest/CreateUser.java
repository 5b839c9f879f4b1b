/*
 * Describes the "Registration/registeruser" request, the only endpoint here under Registration,
 * and its five Input keys.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class CreateUser extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "Registration/registeruser";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {

        /**
         * Empty, so no result key names are defined for this request.
         */
        public static class Result {
        }

        public static class Input {

            /**
             * Unlike most sibling Input classes, this one defines no "token" key.
             */
            public static final String ACCOUNT_NUMBER = "accountNumber";
            public static final String OTP = "oneTimePassword";
            public static final String PASSWORD = "password";
            public static final String TERMS_AND_CONDITIONS_ACCEPTED = "termsAndConditionsAccepted";
            public static final String USERNAME = "userName";
        }
    }
}
