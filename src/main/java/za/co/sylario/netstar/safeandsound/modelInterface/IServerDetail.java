/*
 * Declares a holder of a server base URL that can be both read and replaced.
 */
package za.co.sylario.netstar.safeandsound.modelInterface;

public interface IServerDetail {

    String getBaseUrl();
    void setBaseUrl(String baseUrl);
}
