/*
 * Declares requesting a code and accepting terms and conditions, both taking the same
 * IRequestCodeInput.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

import za.co.sylario.netstar.safeandsound.modelInterface.IRequestCodeInput;

public interface IRequestOtpPresenter {

    void RequestCode(IRequestCodeInput mRequestCodeRequest);
    void AcceptTermsAndConditions(IRequestCodeInput mRequestCodeRequest);
}
