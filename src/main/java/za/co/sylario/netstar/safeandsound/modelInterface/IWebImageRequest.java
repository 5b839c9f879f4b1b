/*
 * Declares the callback contract for image requests. Each call is identified by a uuid string. A
 * success delivers a Bitmap, and a failure delivers a description and a numeric reference. A
 * finish callback reports how many requests remain queued.
 */
package za.co.sylario.netstar.safeandsound.modelInterface;

import android.graphics.Bitmap;

public interface IWebImageRequest {

    void OnImageResponseCompleted(String uuid, Bitmap response);
    void onErrorImageResponseCompleted(String uuid, String description, int reference);
    void onImageRequestFinished(String uuid, IWebImageRequest response, int numInQueue );
    String getImageRequestPresenter();
}
