/*
 * Declares the values a create-account form supplies: account number, one-time code, username,
 * password and its confirmation, and whether the terms were accepted.
 */
package za.co.sylario.netstar.safeandsound.modelInterface;

public interface ICreateAccountInput {

    String getAccountNumber();
    String getConfirmPassword();
    boolean getIsTermsAndConditionsAccepted();
    String getOtp();
    String getPassword();
    String getUsername();
}
