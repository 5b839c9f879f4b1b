package za.co.sylario.netstar.safeandsound.model;

/**
 * A row of the navigation drawer: icon, label, whether it is shown, and its list position.
 */
public class DrawerItem {
    int mIcon;
    String mName;
    boolean mEnabled;
    int mPosition;

    public DrawerItem(int icon, String name, boolean enabled, int position) {
        mIcon = icon;
        mName = name;
        mEnabled = enabled;
        mPosition = position;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
