/*
 * Supplies a ViewPager with tutorial pages: each addPage call stores a fragment class and its
 * arguments and refreshes the pager, and getItem creates the page fragment from those stored
 * values when the pager asks for a position.
 */
package de.evlator.schlankfit.model;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.evlator.schlankfit.TutorialPageFragment;

import java.util.ArrayList;

public class TutorialPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Class and arguments from which getItem creates the page.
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

	public TutorialPagerAdapter(FragmentActivity activity, FragmentManager fm) {

		super(fm);

		mContext = activity;
	}

	@Override
	public Fragment getItem(int position) {

		TabInfo info = entrys.get(position);
		return TutorialPageFragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public int getCount() {

		return entrys.size();
	}

	/**
	 * Pages show in the order they were added; each call refreshes the pager.
	 */
	public void addPage(Class<?> _class, Bundle _args) {

		entrys.add(new TabInfo(_class, _args));

		notifyDataSetChanged();
	}

}
