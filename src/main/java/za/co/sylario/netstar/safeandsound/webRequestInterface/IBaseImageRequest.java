/*
 * Implementers describe an image request through endpoint, package name, image name and size
 * strings.
 */
package za.co.sylario.netstar.safeandsound.webRequestInterface;

public interface IBaseImageRequest {
    String getEndpoint();
    String getPackageName();
    String getImageName();
    String getSize();
}
