package za.co.sylario.netstar.safeandsound.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A heading of the alert management list with the names of the alerts under it.
 */
public class AlertNotificationGroup {

    private String mGroupName;
    private List<String> mGroupChildren = new ArrayList<>();

    public AlertNotificationGroup(String groupName) {
        mGroupName = groupName;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public List<String> getGroupChildren() {
        return mGroupChildren;
    }
}
