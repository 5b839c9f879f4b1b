package za.co.sylario.netstar.safeandsound.main;

import androidx.appcompat.widget.Toolbar;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;

/**
 * Keeps the main toolbar's screen title. The drawer shows the app name while open, and the screen
 * title comes back when it closes.
 */
public class ToolbarHelper {
    public static final String TAG = "ToolbarHelper";
    private Toolbar mToolbar;
    private MainActivity mMainActivity;
    private String mToolbarTitle;

    /**
     * The toolbar's current title becomes the stored screen title.
     */
    public void init(Toolbar toolbar, MainActivity mainActivity) {
        mToolbar = toolbar;
        mMainActivity = mainActivity;
        mToolbarTitle = toolbar.getTitle() == null ? null : toolbar.getTitle().toString();
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public String getToolbarTitle() {
        return mToolbarTitle;
    }

    public void setToolbarTitle(String title) {
        mToolbarTitle = title;
        mToolbar.setTitle(title);
    }

    public void onDrawerOpened() {
        mToolbar.setTitle(mMainActivity.getString(R.string.app_name));
    }

    public void onDrawerClosed() {
        mToolbar.setTitle(mToolbarTitle);
    }
}
