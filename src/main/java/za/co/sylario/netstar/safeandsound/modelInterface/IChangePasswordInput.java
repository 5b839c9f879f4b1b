/*
 * Declares the three password values a change-password form supplies: current, new, and the
 * repeated new password.
 */
package za.co.sylario.netstar.safeandsound.modelInterface;

public interface IChangePasswordInput {
    String getConfirmNewPassword();
    String getCurrentPassword();
    String getNewPassword();
}
