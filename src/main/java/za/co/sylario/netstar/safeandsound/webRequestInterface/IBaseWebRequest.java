/*
 * Implementers describe a web request: an endpoint, an integer request method code and a
 * replaceable parameter map.
 */
package za.co.sylario.netstar.safeandsound.webRequestInterface;

import java.util.Map;

public interface IBaseWebRequest {
    String getEndpoint();
    int getRequestMethod();
    Map<String, Object> getParams();
    void setParams(Map<String, Object> params);
}
