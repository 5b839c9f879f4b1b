/*
 * Carries the six values used to create an account and exposes them through ICreateAccountInput: a
 * one-time code, a username, an account number, a password with its confirmation, and the terms
 * flag. The constructor passes every argument through its setter, so values stored at construction
 * and through later setter calls go through the same path.
 */
package za.co.sylario.netstar.safeandsound.model;

import za.co.sylario.netstar.safeandsound.modelInterface.ICreateAccountInput;

public class CreateAccountInput implements ICreateAccountInput {
    /**
     * Package-private, so classes in this package can read or change these fields without going
     * through the setters.
     */
    String mOtp;
    String mUsername;
    String mAccountNumber;
    String mPassword;
    String mConfirmPassword;
    boolean mIsTermsAndConditionsAccepted;

    /**
     * Stores each value as given, with no null, empty or length checks, and does not compare
     * password with confirmPassword.
     */
    public CreateAccountInput(
            String otp,
            String username,
            String accountNumber,
            String password,
            String confirmPassword,
            boolean isTermsAndConditionsAccepted) {
        setOtp(otp);
        setUsername(username);
        setAccountNumber(accountNumber);
        setPassword(password);
        setConfirmPassword(confirmPassword);
        setIsTermsAndConditionsAccepted(isTermsAndConditionsAccepted);
    }

    @Override
    public String getOtp() {
        return mOtp;
    }

    public void setOtp(String mOtp) {
        this.mOtp = mOtp;
    }

    @Override
    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    @Override
    public String getAccountNumber() {
        return mAccountNumber;
    }

    public void setAccountNumber(String mAccountNumber) {
        this.mAccountNumber = mAccountNumber;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    @Override
    public String getConfirmPassword() {
        return mConfirmPassword;
    }

    public void setConfirmPassword(String mConfirmPassword) {
        this.mConfirmPassword = mConfirmPassword;
    }

    @Override
    public boolean getIsTermsAndConditionsAccepted() {
        return mIsTermsAndConditionsAccepted;
    }

    public void setIsTermsAndConditionsAccepted(boolean mIsTermsAndConditionsAccepted) {
        this.mIsTermsAndConditionsAccepted = mIsTermsAndConditionsAccepted;
    }
}
