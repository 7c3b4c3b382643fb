package app.adapter;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Page list adapter backed by a caller-supplied list of fragments that may be null until
 * setFragments runs.
 */
public final class FragmentListPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    public List<? extends Fragment> fragments;

    public final void setFragments(List<? extends Fragment> list) {
        this.fragments = list;
        notifyDataSetChanged();
    }

    // number of pages
    @Override
    public int getCount() {
        // Throws if no list has been set yet, while getItem below falls back instead.
        return this.fragments.size();
    }

    // fragment shown on the given page
    @Override
    public Fragment getItem(int i) {
        if (this.fragments != null) {
            return fragments.get(i);
        }
        // With no list, each call returns a new blank Fragment rather than throwing.
        return new Fragment();
    }

    public FragmentListPagerAdapter(androidx.fragment.app.FragmentManager fm) {
        super(fm);
    }
}
