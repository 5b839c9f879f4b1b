/*
 * Declares account creation from ICreateAccountInput and ResendOtp, which reuses IRequestCodeInput
 * as its input type.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

import za.co.sylario.netstar.safeandsound.modelInterface.ICreateAccountInput;
import za.co.sylario.netstar.safeandsound.modelInterface.IRequestCodeInput;

public interface ICreateNewAccountPresenter {

    void CreateAccount(ICreateAccountInput mICreateAccountInput);
    void ResendOtp(IRequestCodeInput mRequestCodeRequest);

}
