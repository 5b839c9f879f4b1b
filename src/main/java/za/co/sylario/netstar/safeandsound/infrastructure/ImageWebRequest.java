/*
 * Downloads a telematics image as a bitmap with Volley and reports either the bitmap, or a message
 * and status code, to an IWebImageRequest callback. The constructor does all the work. It builds
 * the URL from the configured image base URL plus the package, size and name from the descriptor,
 * creates the request with its success and error listeners, and queues it on the image request
 * queue singleton. Results are keyed by the descriptor's endpoint, so a callback handling several
 * images can tell them apart.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebImageRequest;
import za.co.sylario.netstar.safeandsound.utility.WebRequestUtility;
import za.co.sylario.netstar.safeandsound.webRequestInterface.IBaseImageRequest;

import java.net.HttpURLConnection;

public class ImageWebRequest
{
    public static final String TAG = ImageWebRequest.class.getSimpleName();

    /**
     * Delegates to the four-argument constructor with caching on; that inner instance is the one
     * that builds and queues the request.
     */
    public ImageWebRequest(IWebImageRequest webImageRequest, IBaseImageRequest baseImageRequest, SafeAndSoundApplication application)
    {
        new ImageWebRequest(webImageRequest, baseImageRequest, application, true);
    }

    public ImageWebRequest(final IWebImageRequest webImageRequest, final IBaseImageRequest baseImageRequest,
                           final SafeAndSoundApplication application,  final boolean shouldCache)
    {
        String baseUrl = SettingsConfiguration.getServerDetail().getImageBaseUrl();
        String packageName = baseImageRequest.getPackageName();
        String size = baseImageRequest.getSize();
        String imageName = baseImageRequest.getImageName();

        String baseURLEndPoint = WebRequestUtility.GetTelematicsImageUrl(baseUrl, packageName, size, imageName);

        // A max width and height of 0 let Volley decode the image at its full size, with no
        // resizing.
        ImageRequest imageRequest = new ImageRequest(baseURLEndPoint,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response)
                    {
                        if(DebugConstants.showLogMessages)
                        {
                           Log.d(TAG, "onResponse: EndPoint: " + baseURLEndPoint);
                        }

                        webImageRequest.OnImageResponseCompleted(baseImageRequest.getEndpoint(), response);
                    }
                }, 0, 0, null, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if(DebugConstants.showLogMessages)
                        {
                            Log.e(TAG, "onErrorResponse: EndPoint: " + baseImageRequest.getEndpoint() + " | Response: " + error.toString());
                        }

                        String errorMessage = null;
                        int errorStatusType;

                        NetworkResponse networkResponse = error.networkResponse;

                        // Only an error that carries a server response with a body reaches the
                        // status switch, and the status code is passed on unchanged.
                        if (networkResponse != null && networkResponse.data != null)
                        {
                            errorStatusType = networkResponse.statusCode;

                            switch (networkResponse.statusCode)
                            {
                                case HttpURLConnection.HTTP_BAD_REQUEST:
                                    errorStatusType = HttpURLConnection.HTTP_BAD_REQUEST;
                                    // A 400 body is decoded with the platform default charset, and
                                    // its "Error" field becomes the message. If the body is not
                                    // JSON or lacks that field, the message stays null.
                                    String jsonRequestError = new String(networkResponse.data);
                                    try
                                    {
                                        JSONObject jsonObject = new JSONObject(jsonRequestError);
                                        errorMessage = jsonObject.getString("Error");
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    break;

                                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                                    errorStatusType = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                                    // For a 408, the message is the whole error text with the
                                    // class name included, or "Unknown Error" when Volley gave no
                                    // message.
                                    if (!TextUtils.isEmpty(error.getMessage()))
                                    {
                                        errorMessage = error.toString();
                                    }
                                    else
                                    {
                                        errorMessage = "Unknown Error";
                                    }
                                    break;

                                default:
                                    // Any other status reports a null message, for example
                                    // (endpoint, null, 404) for a 404.
                                    errorStatusType = networkResponse.statusCode;
                                    errorMessage = null;
                            }

                            webImageRequest.onErrorImageResponseCompleted(baseImageRequest.getEndpoint(), errorMessage, errorStatusType);
                        }
                        else if (error.toString() != null && error.toString().contains("TimeoutError"))
                        {
                            errorStatusType = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                            errorMessage = error.getMessage();
                            webImageRequest.onErrorImageResponseCompleted(baseImageRequest.getEndpoint(), errorMessage, errorStatusType);
                        }
                        else
                        {
                            // Every other failure without a response, such as a connection error,
                            // is reported as 400 with the message "Unidentified".
                            errorStatusType = HttpURLConnection.HTTP_BAD_REQUEST;
                            webImageRequest.onErrorImageResponseCompleted(baseImageRequest.getEndpoint(), "Unidentified", errorStatusType);
                        }
                    }
                }
        );

        SafeAndSoundImageRequestQueue.getInstance(application).addToRequestQueue(imageRequest, webImageRequest, shouldCache);
    }
}
