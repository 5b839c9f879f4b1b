/*
 * Three form values are set once in the constructor and read back through the IChangePasswordInput
 * getters; nothing here trims, compares or checks them for null.
 */
package za.co.sylario.netstar.safeandsound.model;

import za.co.sylario.netstar.safeandsound.modelInterface.IChangePasswordInput;

/**
 * Holds the change-password form values exactly as given; the presenter checks them.
 */
public class ChangePasswordInput implements IChangePasswordInput {
    /**
     * These fields are package-private, so other classes in the model package can read or change
     * them without the getters.
     */
    String mCurrentPassword;
    String mNewPassword;
    String mConfirmNewPassword;

    public ChangePasswordInput(String currentPassword, String newPassword, String confirmNewPassword) {
        mCurrentPassword = currentPassword;
        mNewPassword = newPassword;
        mConfirmNewPassword = confirmNewPassword;
    }

    @Override
    public String getCurrentPassword() {
        return mCurrentPassword;
    }

    @Override
    public String getNewPassword() {
        return mNewPassword;
    }

    @Override
    public String getConfirmNewPassword() {
        return mConfirmNewPassword;
    }
}
