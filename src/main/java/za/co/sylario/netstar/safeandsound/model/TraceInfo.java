package za.co.sylario.netstar.safeandsound.model;

/**
 * A feedback message with the session token and a description of the app and device.
 * StackTrace is not filled in by the feedback screen.
 */
public class TraceInfo {
    String mToken;
    String mAssistanceType;
    String mRequest;
    String mMessage;
    String mStackTrace;
    String mVersion;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getAssistanceType() {
        return mAssistanceType;
    }

    public void setAssistanceType(String assistanceType) {
        mAssistanceType = assistanceType;
    }

    public String getRequest() {
        return mRequest;
    }

    public void setRequest(String request) {
        mRequest = request;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getStackTrace() {
        return mStackTrace;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }
}
