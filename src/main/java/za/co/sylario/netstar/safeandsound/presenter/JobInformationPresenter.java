/*
 * Sends work-item status updates through WorkItemManager and reports the result to the job
 * information view. Success for "WorkItemManager/setworkitemstatus" only notifies the view,
 * because the reply body is not used. Errors pass the server message and code straight through.
 * The busy state is cleared on MainPresenter's main view once the request queue is empty.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;

import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.infrastructure.WorkItemManager;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IJobInformationPresenter;
import za.co.sylario.netstar.safeandsound.viewInterface.IJobInformationView;

public class JobInformationPresenter implements IJobInformationPresenter, IWebRequest {
    private static final String TAG = JobInformationPresenter.class.getSimpleName();

    private IJobInformationView mJobInformationView;

    public JobInformationPresenter(IJobInformationView jobDetailsView) {
        mJobInformationView = jobDetailsView;
    }

    @Override
    public void OnResponseCompleted(String action, String success) {
        switch (action) {
            case "WorkItemManager/setworkitemstatus":
                // The reply body is ignored, and any successful reply counts as done.
                mJobInformationView.SetWorkItemStatusSuccessful();
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String action, String message, int responseCode) {
        switch (action) {
            case "WorkItemManager/setworkitemstatus":
                mJobInformationView.SetWorkItemStatusUnSuccessful(message, responseCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String requestPresenter, IWebRequest callBackView, int totalNumberOfRequests) {
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "Request Queue Size: " + totalNumberOfRequests);
        }
        // Clears the busy state on the main view, not on the job view, when no queued requests
        // remain.
        if (totalNumberOfRequests <= 0) {
            MainPresenter.getMainView().SetFinishProcessing();
        }
    }

    @Override
    public void SetWorkItemStatus(String workItemId, int statusCode, String notes) {
        WorkItemManager workItemManager = new WorkItemManager();
        // This presenter receives the reply. No busy state is set here before the request is sent.
        workItemManager.SetWorkItemStatus(workItemId, statusCode, notes, this, mJobInformationView.getSafeAndSoundApplication());
    }

    @Override
    public String getRequestPresenter() {
        // Reports its own class name, unlike the FAQ and feedback presenters, which report
        // MainPresenter.TAG.
        return TAG;
    }
}
