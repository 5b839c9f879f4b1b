/*
 * Delivers the terms-and-conditions text as a string, or a failure message and error code.
 */
package za.co.sylario.netstar.safeandsound.viewInterface;

public interface ITermsAndConditionsView extends IBaseView{

    void RetrieveTermsAndConditionsSuccessful(String termsAndConditions);
    void RetrieveTermsAndConditionsUnsuccessful(String message, int errorCode);
}
