/*
 * Declares an input that carries a single token string.
 */
package za.co.sylario.netstar.safeandsound.modelInterface;

public interface ISubscriberInput {

    String getToken();
}
