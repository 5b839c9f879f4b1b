/*
 * Declares a single password-change call that takes its input through IChangePasswordInput.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

import za.co.sylario.netstar.safeandsound.modelInterface.IChangePasswordInput;

public interface IChangePasswordPresenter {

    void ChangePassword(IChangePasswordInput changePasswordInput);
}
