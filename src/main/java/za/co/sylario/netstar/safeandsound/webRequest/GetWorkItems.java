/*
 * Describes the "WorkItemManager/getdriverworkitems" request, which takes a "token" key and has
 * "Response" as its Result key.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetWorkItems extends BaseWebRequest {

    /**
     * An explicit no-argument constructor that does nothing beyond what the default constructor
     * would do.
     */
    public GetWorkItems() {
    }

    @Override
    public String getEndpoint() {
        return "WorkItemManager/getdriverworkitems";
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
