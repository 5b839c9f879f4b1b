/*
 * Declares one parameterless call that retrieves the terms and conditions.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

public interface ITermsAndConditionsPresenter {

    void RetrieveTermsAndConditions();
}
