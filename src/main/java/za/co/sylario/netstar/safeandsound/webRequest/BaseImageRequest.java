package za.co.sylario.netstar.safeandsound.webRequest;

import za.co.sylario.netstar.safeandsound.webRequestInterface.IBaseImageRequest;

/**
 * Holds a package name, a size and an image name through plain setters and getters. It implements
 * IBaseImageRequest and does not extend BaseWebRequest, so it has no parameter map and no request
 * method.
 */
public class BaseImageRequest implements IBaseImageRequest {
    /**
     * All three fields start null and stay null until their setters run, and nothing here checks
     * the values.
     */
    String mPackageName;
    String mSize;
    String mImageName;

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public String getSize() {
        return mSize;
    }

    public void setSize(String size) {
        mSize = size;
    }

    @Override
    public String getImageName() {
        return mImageName;
    }

    public void setImageName(String imageName) {
        mImageName = imageName;
    }

    /**
     * Returns null, because this class defines no endpoint.
     */
    @Override
    public String getEndpoint() {
        return null;
    }
}
