/*
 * Base class for every web request class in the package: it holds the parameter map and supplies a
 * null endpoint and request method 1 as defaults, which subclasses override.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.webRequestInterface.IBaseWebRequest;

public class BaseWebRequest implements IBaseWebRequest {
    /**
     * Null until setParams is called, so getParams returns null on a new request.
     */
    private Map<String, Object> mParams;

    @Override
    public Map<String, Object> getParams() {
        return mParams;
    }

    @Override
    public void setParams(Map<String, Object> parms)
    {
        // Builds a new map on each call, replacing any earlier one, so later changes to the
        // caller's map are not seen here, though the value objects are shared. A null argument
        // throws NullPointerException at entrySet().
        mParams = new HashMap<>();
        for (Map.Entry<String, Object> entry : parms.entrySet()) {
            mParams.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public String getEndpoint() {
        return null;
    }

    /**
     * Every subclass in this package returns 1, except GetMeasurementSystems and GetTimeZones,
     * which return 0.
     */
    @Override
    public int getRequestMethod() {
        return 1;
    }
}
