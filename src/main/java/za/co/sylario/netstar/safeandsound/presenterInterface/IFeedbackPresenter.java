/*
 * Declares fetching feedback assistance types and submitting feedback carried in a TraceInfo.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

import za.co.sylario.netstar.safeandsound.model.TraceInfo;

public interface IFeedbackPresenter {

    void RetrieveFeedbackAssistanceTypes();

    void SubmitFeedback(TraceInfo mTraceInfo);
}
