/*
 * Callbacks for a feedback screen: retrieving assistance types and submitting feedback, each with
 * a success and an error variant, plus setting a message error and clearing all errors. A
 * successful submission carries its response as a String.
 */
package za.co.sylario.netstar.safeandsound.fragmentInterface;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;

public interface IFeedbackFragment
{
    SafeAndSoundApplication getSafeAndSoundApplication();

    void RetrieveFeedbackAssistanceTypesSuccessful(ArrayList<String> feedbackAssistanceTypes);

    void RetrieveFeedbackAssistanceTypesUnsuccessful(String errorBody, int statusCode);

    void SetFeedbackMessageError(String errorMessage);

    void ClearAllErrors();

    void SubmitFeedbackSuccessful(String feedbackResponse);

    void SubmitFeedbackUnsuccessful(String errorBody, int statusCode);
}
