/*
 * Declares one call, RetrieveFAQs, with no parameters and no return value.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

public interface IFaqPresenter {
    void RetrieveFAQs();
}
