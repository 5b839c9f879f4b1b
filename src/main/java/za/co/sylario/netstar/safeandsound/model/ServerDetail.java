package za.co.sylario.netstar.safeandsound.model;

import za.co.sylario.netstar.safeandsound.modelInterface.IServerDetail;

/**
 * The server addresses: the base URL of the API and the base URL of vehicle images.
 */
public class ServerDetail implements IServerDetail {
    String mBaseUrl;
    String mImageBaseUrl;

    @Override
    public String getBaseUrl() {
        return mBaseUrl;
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String getImageBaseUrl() {
        return mImageBaseUrl;
    }

    public void setImageBaseUrl(String imageBaseUrl) {
        mImageBaseUrl = imageBaseUrl;
    }
}
