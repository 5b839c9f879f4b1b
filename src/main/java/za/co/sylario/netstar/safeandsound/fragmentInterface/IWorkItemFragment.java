/*
 * Contract that WorkItemFragment implements and passes to its presenter: the status-list and
 * item-list results, each with a success and an error variant, plus lookup of a selected item.
 */
package za.co.sylario.netstar.safeandsound.fragmentInterface;

import java.util.ArrayList;
import java.util.List;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.WorkItem;

public interface IWorkItemFragment
{

    void RetrieveWorkItemsSuccessful(ArrayList<WorkItem> workItems);

    SafeAndSoundApplication getSafeAndSoundApplication();

    /**
     * WorkItemFragment's implementation matches the first argument against job status and the
     * second against description, and it returns a blank WorkItem rather than null when nothing
     * matches.
     */
    WorkItem GetWorkItem(String typeOfWork, String repairStatus);

    void RetrieveWorkItemsUnsuccessful(String errorBody, int statusCode);

    void GetWorkItemStatusListSuccessful(List<String> workItemStatuses);

    void GetWorkItemStatusListUnsuccessful(String errorBody, int statusCode);
}
