/*
 * Pages through test questions and reveals them step by step. addPage records a fragment class and
 * its arguments, and getItem creates the fragment from them. getCount exposes only one page past
 * the highest answered position, so markAnsweredEntry unlocks the next page. Live fragments are
 * tracked per position so callers can reach them through getRegisteredFragment.
 */
package de.evlator.schlankfit.model;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import de.evlator.schlankfit.TestQuestionsPageFragment;

import java.util.ArrayList;

public class TestPagerAdapter extends FragmentPagerAdapter {

    /**
     * Class and arguments from which getItem creates the page fragment.
     */
    static final class TabInfo {

        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> _class, Bundle _args) {

            clss = _class;
            args = _args;
        }
    }

    private final Context mContext;
    private final ArrayList<TabInfo> entrys = new ArrayList<TabInfo>();
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    /**
     * Highest answered position; -1 means none yet, which leaves exactly one page visible.
     */
    private int answeredPos = -1;

    public TestPagerAdapter(FragmentActivity activity, FragmentManager fm) {

        super(fm);

        mContext = activity;
    }

    @Override
    public Fragment getItem(int position) {

        TabInfo info = entrys.get(position);
        // Builds the page from the stored class name and arguments.
        return TestQuestionsPageFragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    @Override
    public int getCount() {
        // With answeredPos -1, this gives min(1, size), so only the first page shows. After
        // marking position 2 it gives min(4, size). With no pages added it gives 0.
        return Math.min(answeredPos + 2, entrys.size());
    }
    /**
     * Total pages added, regardless of how many are unlocked.
     */
    public int getRealCount() {
        return entrys.size();
    }

    /**
     * Returns true and refreshes only when pos raises the mark; an equal or lower pos leaves the
     * visible count unchanged.
     */
    public boolean markAnsweredEntry(int pos)
    {
        boolean result = false;
        if(pos > answeredPos){
            answeredPos = pos;
            this.notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    // Save a reference to the created Fragment, no matter whether it came
    // from getItem() or the FragmentManager, keyed by its ViewPager position.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    // Drop the saved reference for the ViewPager position being destroyed.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public void addPage(Class<?> _class, Bundle _args) {

        entrys.add(new TabInfo(_class, _args));

        notifyDataSetChanged();
    }

    /**
     * Null for any position whose fragment is not currently instantiated.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
