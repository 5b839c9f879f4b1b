/*
 * Defines the diagnostics call that requests assistance, sending a token together with trace
 * details: trace info, assistance type, the request, app version, a message and a stack trace.
 * Method code 1; the reply is read under Response.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class SubmitTraceInfo extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "AppDiagnostics/requestassistance";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String TRACE_INFO = "traceInfo";
            public static final String ASSISTANCE_TYPE = "assistanceType";
            public static final String REQUEST = "request";
            public static final String VERSION = "version";
            public static final String MESSAGE = "message";
            public static final String STACK_TRACE = "stackTrace";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
