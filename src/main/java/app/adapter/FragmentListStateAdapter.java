/*
 * Feeds ViewPager2 pages from a growing list of fragment instances the caller builds. addFragment
 * appends and notifies, and createFragment returns the stored instance for that position.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public final class FragmentListStateAdapter extends FragmentStateAdapter {
    public List<Fragment> fragments = new ArrayList<>();

    @Override
    public Fragment createFragment(int i) {
        return fragments.get(i);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * Null is ignored, so the page count equals the non-null fragments added.
     */
    public final void addFragment(Fragment fragment) {
        if (fragment != null) {
            fragments.add(fragment);
            notifyDataSetChanged();
        }
    }

    public FragmentListStateAdapter(androidx.fragment.app.FragmentActivity activity) {
        super(activity);
    }
}
