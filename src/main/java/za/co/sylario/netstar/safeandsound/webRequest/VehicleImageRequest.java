/*
 * Image request for the vehicle_image endpoint; each getter override only returns the
 * BaseImageRequest value, and no request method code is set here.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class VehicleImageRequest extends BaseImageRequest {

    @Override
    public String getImageName() {
        return super.getImageName();
    }

    @Override
    public String getSize() {
        return super.getSize();
    }

    @Override
    public String getPackageName() {
        return super.getPackageName();
    }

    @Override
    public String getEndpoint() {
        return "vehicle_image";
    }
}
