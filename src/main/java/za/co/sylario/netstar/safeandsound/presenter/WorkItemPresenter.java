/*
 * Fetches a driver's work items and the list of work item statuses through WorkItemManager, and
 * routes each reply to the work item view by request URL. A body Gson cannot parse is sent down
 * the same failure path as a server error, with status 0.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IWorkItemFragment;
import za.co.sylario.netstar.safeandsound.infrastructure.WorkItemManager;
import za.co.sylario.netstar.safeandsound.model.WorkItem;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IWorkItemPresenter;

public class WorkItemPresenter implements IWorkItemPresenter, IWebRequest
{
    private static final String TAG = "WorkItemPresenter";

    private Gson mGson;
    /**
     * An instance field, so each presenter reports only to the view it was built with.
     */
    IWorkItemFragment mWorkItemView;

    public  WorkItemPresenter (IWorkItemFragment workItemView)
    {
        mGson = new GsonBuilder().create();
        mWorkItemView = workItemView;
    }
    @Override
    public void RetrieveWorkItem(String DriverId) {
        WorkItemManager workItemManager = new WorkItemManager();
        workItemManager.GetAllWorkItems(DriverId, this, mWorkItemView.getSafeAndSoundApplication());
    }

    @Override
    public void GetWorkItemStatusList(String DriverId) {
        WorkItemManager workItemManager = new WorkItemManager();
        workItemManager.GetWorkItemStatusList(DriverId, this, mWorkItemView.getSafeAndSoundApplication());
    }


    @Override
    public void OnResponseCompleted(String requestURL, String response)
    {
        // A body Gson cannot parse is reported to the view as an unsuccessful request.
        try
        {
        switch (requestURL)
        {
            case "WorkItemManager/getworkitemstatuslist":
              // The TypeToken keeps the String element type through erasure, so Gson returns a
              // typed list.
              Type type = new TypeToken<List<String>>(){}.getType();
                ArrayList<String> workItemStatusList = mGson.fromJson(response, type);
                mWorkItemView.GetWorkItemStatusListSuccessful(workItemStatusList);
                break;
            case "WorkItemManager/getdriverworkitems":

                Type workItemlisttype = new TypeToken<List<WorkItem>>(){}.getType();
                // An empty body makes fromJson return null, and that null is passed straight to
                // the view.
                ArrayList<WorkItem> workItemList = mGson.fromJson(response, workItemlisttype);
                mWorkItemView.RetrieveWorkItemsSuccessful(workItemList);
                break;

        }
        }
        catch (JsonParseException e)
        {
            if (DebugConstants.showLogMessages)
                Log.e(TAG, "Could not parse response for " + requestURL, e);
            // Status 0 marks a local parse failure, apart from any HTTP code. Only
            // JsonParseException and its subclasses are caught, so other exceptions, including
            // those thrown by the view callbacks, propagate.
            onErrorResponseCompleted(requestURL, e.getMessage(), 0);
        }
    }

    @Override
    public void onErrorResponseCompleted(String requestURL, String errorMsg, int statusCode)
    {
        // URLs not listed are ignored.
        switch (requestURL)
        {
            case "WorkItemManager/getdriverworkitems":
                mWorkItemView.RetrieveWorkItemsUnsuccessful(errorMsg, statusCode);
                break;
            case "WorkItemManager/getworkitemstatuslist":
                mWorkItemView.GetWorkItemStatusListUnsuccessful(errorMsg, statusCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String requestName, IWebRequest requestPresenter, int queueCount) {
        if (DebugConstants.showLogMessages)
            Log.d(TAG, "Request Queue Size: " +queueCount);

        // Requires MainPresenter's main view to be set, because it is dereferenced once the queue
        // count reaches zero or below.
        if (queueCount <=0)
            MainPresenter.getMainView().SetFinishProcessing();
    }

    @Override
    public String getRequestPresenter() {
        return MainPresenter.TAG;
    }
}
