/*
 * Handles the behaviour button. It shows BehaviourFragment or, when that screen is already
 * visible, refreshes its driver scores through the view held statically by BehaviourPresenter. A
 * disabled service brings up a dialog unless the screen is already shown, in which case the screen
 * is told the service state.
 */
package za.co.sylario.netstar.safeandsound.main;

import android.view.View;

import androidx.fragment.app.Fragment;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.fragment.BehaviourFragment;
import za.co.sylario.netstar.safeandsound.presenter.BehaviourPresenter;

public class BehaviourHelper {
    public static final String TAG = "BehaviourHelper";
    /**
     * Static and shared; the last constructor call decides which activity is used.
     */
    private static MainActivity mMainActivity;

    public BehaviourHelper(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public void BehaviourButtonClick() {
        Fragment containerFragment = MainActivity.getFragmentHelper().getContainerFragment();
        mMainActivity.getInfoContainer().setVisibility(View.GONE);
        mMainActivity.getCloseVehicleActionContainerButton().setVisibility(View.GONE);
        // Entered when the service is off or the behaviour screen is already in the container; the
        // else branch navigates to it.
        if (!MainActivity.getVehicleHelper().isBehaviourServiceEnabled() || containerFragment instanceof BehaviourFragment) {
            if (containerFragment instanceof BehaviourFragment) {
                BehaviourFragment behaviourFragment = (BehaviourFragment) containerFragment;
                behaviourFragment.ServiceEnabled(MainActivity.getVehicleHelper().isBehaviourServiceEnabled());
                if (MainActivity.getVehicleHelper().isBehaviourServiceEnabled()) {
                    mMainActivity.SetBusyProcessing();
                    BehaviourPresenter.getBehaviourView().RetrieveDriverScores();
                    mMainActivity.HideSearchResultsButton();
                }
            } else if (!MainActivity.getVehicleHelper().isBehaviourServiceEnabled()) {
                mMainActivity.ServiceNotEnabledDialog();
            }
        } else {
            // fetchCreateFragment returns null after creating and navigating to a new fragment, so
            // only an existing one is refreshed here and navigated to below.
            if (MainActivity.getFragmentHelper().getFragment(BehaviourFragment.class) != null) {
                // Fragment already exists, so refresh its driver scores
                BehaviourPresenter.getBehaviourView().RetrieveDriverScores();
            }
            Fragment mFragment = MainActivity.getFragmentHelper().fetchCreateFragment(BehaviourFragment.class);
            if (mFragment != null) {
                MainActivity.getFragmentHelper().navigateToFragment(mFragment);
            }
            mMainActivity.HideSearchResultsButton();
        }
    }
}
