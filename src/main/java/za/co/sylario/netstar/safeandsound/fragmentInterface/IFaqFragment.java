/*
 * Callbacks for a FAQ screen: the application accessor, and the result of retrieving FAQs as
 * either the list or an error body with status code.
 */
package za.co.sylario.netstar.safeandsound.fragmentInterface;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.FAQ;

public interface IFaqFragment
{
    SafeAndSoundApplication getSafeAndSoundApplication();

    void RetrieveFAQSuccessful(ArrayList<FAQ> faq);

    void RetrieveFAQUnsuccessful(String errorBody, int statusCode);
}
