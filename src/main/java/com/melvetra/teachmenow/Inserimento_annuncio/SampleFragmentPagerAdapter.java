/*
 * Supplies the two pages of the ad form: First_tab at position 0, titled "Generali", and
 * Second_tab at position 1, titled "Specifiche".
 */
package com.melvetra.teachmenow.Inserimento_annuncio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 2;
    private String tabTitles[] = new String[] { "Generali", "Specifiche"};


    public SampleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {

        // Positions other than 0 and 1 return null; getCount limits the pager to those two.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new First_tab();
                break;
            case 1:
                fragment = new Second_tab();
                break;

        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Valid only for positions 0 and 1; any other index is out of the array.
        return tabTitles[position];
    }


}
