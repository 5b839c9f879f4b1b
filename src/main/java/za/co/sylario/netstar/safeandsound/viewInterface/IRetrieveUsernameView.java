/*
 * Username-retrieval screen: clears and sets the contact-value error, reports results, and
 * retrieves by either email address or phone number.
 */
package za.co.sylario.netstar.safeandsound.viewInterface;

public interface IRetrieveUsernameView  extends IBaseView
{
	void ClearErrors();

	void SetCommunicationValueError(String values);

	void RetrieveUsernameSuccessful(String message);

	void RetrieveUsernameUnsuccessful(String message, int errorCode);

	void RetrieveUsernameAndPasswordEmail(String emailAddress);

	void RetrieveUsernameAndPasswordSMS(String phoneNumber);

}
