/*
 * Names the four work-item status strings and, on each call, builds a new mutable list of them in
 * the order Pending, Complete, Cancelled, InProgress, so callers may change it freely.
 */
package za.co.sylario.netstar.safeandsound.common;

import java.util.ArrayList;

public class WorkItemConstraints
{
    public static final String PENDING = "Pending";
    public static final String COMPLETE = "Complete";
    public static final String CANCELLED = "Cancelled";
    public static final String IN_PROGRESS = "InProgress";

    public static ArrayList<String> getWorkItemList()
    {
        ArrayList<String> statusList = new ArrayList<>();

        statusList.add(PENDING);
        statusList.add(COMPLETE);
        statusList.add(CANCELLED);
        statusList.add(IN_PROGRESS);

        return statusList;
    }
}
