/*
 * Describes the request to "SafeAndSound/getbehaviourgoals"; the path is plural while the class
 * name is singular. It takes a "token" key and has "Response" as its Result key.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetBehaviourGoal extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/getbehaviourgoals";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {

        public static class Result {
            public static final String Response = "Response";
        }

        public static class Input {
            public static final String TOKEN = "token";
        }
    }
}
