/*
 * Describes the "WorkItemManager/getworkitemstatuslist" request, with "token" as its only Input
 * key and "Response" as its Result key.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetWorkItemStatusList extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "WorkItemManager/getworkitemstatuslist";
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
