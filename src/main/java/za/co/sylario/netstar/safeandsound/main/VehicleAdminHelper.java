package za.co.sylario.netstar.safeandsound.main;

import android.view.View;

import androidx.fragment.app.Fragment;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.fragment.VehicleAdminFragment;
import za.co.sylario.netstar.safeandsound.presenter.VehicleAdminPresenter;

/**
 * Opens the vehicle admin screen, or reloads it for the active vehicle when it already exists. The
 * screen has no service flag, so it always opens.
 */
public class VehicleAdminHelper {
    public static final String TAG = "VehicleAdminHelper";
    private static MainActivity mMainActivity;

    public VehicleAdminHelper(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public void VehicleAdminButtonClick() {
        Fragment containerFragment = MainActivity.getFragmentHelper().getContainerFragment();
        mMainActivity.getInfoContainer().setVisibility(View.GONE);
        mMainActivity.getCloseVehicleActionContainerButton().setVisibility(View.GONE);
        // A kept fragment keeps its view and does not fetch again by itself, so it is reloaded
        // here.
        if (MainActivity.getFragmentHelper().getFragment(VehicleAdminFragment.class) != null) {
            VehicleAdminPresenter.getVehicleAdminView().RetrieveVehicleAdminInfo();
        }
        if (!(containerFragment instanceof VehicleAdminFragment)) {
            // Null means the fragment was just created and shown by fetchCreateFragment.
            Fragment mFragment = MainActivity.getFragmentHelper().fetchCreateFragment(VehicleAdminFragment.class);
            if (mFragment != null) {
                MainActivity.getFragmentHelper().navigateToFragment(mFragment);
            }
        }
        mMainActivity.HideSearchResultsButton();
    }
}
