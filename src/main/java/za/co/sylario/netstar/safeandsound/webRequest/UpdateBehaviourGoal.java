/*
 * Defines the call that sets a behaviour goal for a vehicle, taking a token, vehicleId and goal;
 * method code 1, with the reply read under Response.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class UpdateBehaviourGoal extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/setbehaviourgoal";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String VEHICLE_ID = "vehicleId";
            public static final String GOAL = "goal";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
