/*
 * Declares the callback contract for text web requests. Each call is identified by a uuid string.
 * A success delivers the response body, a failure delivers a description and a reference, and a
 * finish callback reports how many requests remain queued.
 */
package za.co.sylario.netstar.safeandsound.modelInterface;

public interface IWebRequest {

    void OnResponseCompleted(String uuid, String response);
    void onErrorResponseCompleted(String uuid, String description, int reference);
    void onRequestFinished(String uuid, IWebRequest response, int numinqueue);
    String getRequestPresenter();
}
