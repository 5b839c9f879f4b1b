/*
 * Declares one call that sets a work item's status by an int inspection id, with notes and a
 * token.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

public interface IJobInformationPresenter {
    void SetWorkItemStatus(String token, int InspectionID, String notes);
}
