package za.co.sylario.netstar.safeandsound.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Pages of the share vehicles screen: My vehicles, then Shared with me. Pages are handled as in
 * BehaviourFragmentPagerAdapter; this screen is created anew each time it opens, so the removal of
 * the previous pages matters here.
 */
public class ShareVehiclesFragmentPagerAdapter extends BehaviourFragmentPagerAdapter {

    public ShareVehiclesFragmentPagerAdapter(Context context, FragmentManager fragmentManager, List<Fragment> fragments, List<String> fragmentTitles) {
        super(context, fragmentManager, fragments, fragmentTitles);
    }
}
