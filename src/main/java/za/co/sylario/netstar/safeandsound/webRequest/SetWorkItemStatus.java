/*
 * Defines the WorkItemManager call that sets a work item's status: method code 1, inputs token, id
 * and status, and the reply read under Response; the generic id key carries the work item.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class SetWorkItemStatus extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "WorkItemManager/setworkitemstatus";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String ID = "id";
            public static final String STATUS = "status";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
