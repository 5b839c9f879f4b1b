package za.co.sylario.netstar.safeandsound.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of the behaviour screen: Rating, then Analysis. The pages are added to the manager passed
 * in (the activity's), in the pager's container. A pager rebuilt with the same id leaves the old
 * pages behind there, so pages in that container that are not this adapter's are removed first.
 */
public class BehaviourFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private final List<Fragment> mFragments;
    private final List<String> mFragmentTitles;
    private FragmentTransaction mTransaction;

    public BehaviourFragmentPagerAdapter(Context context, FragmentManager fragmentManager, List<Fragment> fragments, List<String> fragmentTitles) {
        mFragmentManager = fragmentManager;
        mFragments = fragments;
        mFragmentTitles = fragmentTitles;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitles.get(position);
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        mTransaction = mFragmentManager.beginTransaction();
        for (Fragment fragment : mFragmentManager.getFragments()) {
            if (fragment.getId() == container.getId() && !mFragments.contains(fragment)) {
                mTransaction.remove(fragment);
            }
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = mFragments.get(position);
        if (!fragment.isAdded()) {
            mTransaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        mTransaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        mTransaction.commitNowAllowingStateLoss();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }
}
