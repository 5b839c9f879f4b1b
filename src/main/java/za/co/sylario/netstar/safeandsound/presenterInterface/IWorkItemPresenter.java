/*
 * Declares fetching a work item and its status list, both by a string inspection id, unlike the
 * int id in IJobInformationPresenter.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

public interface IWorkItemPresenter {

    void RetrieveWorkItem(String InspectionID);
    void GetWorkItemStatusList(String InspectionID);
}
