/*
 * Declares a username lookup from id and mobile numbers, and sending the username and password by
 * SMS or email.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

public interface IRetrieveUsernamePresenter {

    void RetrieveUsername(String idNumber, String MobileNumber);

    void RetrieveUsernameAndPasswordBySMS(String Username);
    void RetrieveUsernameAndPasswordByEmail(String Username);
}
