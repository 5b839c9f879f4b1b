package za.co.sylario.netstar.safeandsound.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Pages of the share vehicles screen: My vehicles, then Shared with me. Pages are handled as in
 * BehaviourFragmentPagerAdapter, in the screen's own child fragment manager.
 */
public class ShareVehiclesFragmentPagerAdapter extends BehaviourFragmentPagerAdapter {

    public ShareVehiclesFragmentPagerAdapter(Context context, FragmentManager fragmentManager, List<Fragment> fragments, List<String> fragmentTitles) {
        super(context, fragmentManager, fragments, fragmentTitles);
    }
}
