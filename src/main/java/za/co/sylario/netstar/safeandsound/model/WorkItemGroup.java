package za.co.sylario.netstar.safeandsound.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A job status heading of the work item list, with its work items and their labels.
 */
public class WorkItemGroup {

    private String mGroupName;
    private List<WorkItem> mWorkItems = new ArrayList<>();
    private List<String> mGroupChildren = new ArrayList<>();

    public WorkItemGroup(String groupName) {
        mGroupName = groupName;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public List<WorkItem> getworkItems() {
        return mWorkItems;
    }

    public List<String> getGroupChildren() {
        return mGroupChildren;
    }
}
