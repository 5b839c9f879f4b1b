/*
 * Describes the "AppDiagnostics/assistancetypes" request. Its Result key is "Content", not
 * "Response", and it defines no Input keys.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetFeedbackAssistanceTypes extends BaseWebRequest {
    @Override
    public String getEndpoint() {
        return "AppDiagnostics/assistancetypes";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {

        public static class Result {
            public static final String CONTENT = "Content";
        }
    }
}
