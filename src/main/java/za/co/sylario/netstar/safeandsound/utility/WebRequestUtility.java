package za.co.sylario.netstar.safeandsound.utility;

/**
 * Builds request URLs. Base URLs have no trailing slash and endpoints no leading slash.
 */
public class WebRequestUtility
{
    /**
     * "https://telematics.example" and "SafeAndSound/vehicles" give
     * "https://telematics.example/SafeAndSound/vehicles".
     */
    public static String GetTelematicsApiUrl(String baseUrl, String endpoint)
    {
        return baseUrl + "/" + endpoint;
    }

    /**
     * Image URL of the form {imageBaseUrl}/{packageName}/{size}/{imageName}.
     */
    public static String GetTelematicsImageUrl(String imageBaseUrl, String packageName, String size, String imageName)
    {
        return imageBaseUrl + "/" + packageName + "/" + size + "/" + imageName;
    }
}
