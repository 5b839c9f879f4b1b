/*
 * Defines the call that sets the measurement system: endpoint, method code 1, inputs token and
 * measurementSystem, and Response as the reply key; no vehicle id is among its inputs.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class SetMeasurementSystem extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/setmeasurementsystem";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String MEASUREMENT_SYSTEM = "measurementSystem";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
