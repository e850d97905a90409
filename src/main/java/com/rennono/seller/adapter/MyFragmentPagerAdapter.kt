/*
 * Keeps fragments and their titles in two parallel lists filled by addFragment, and serves the
 * page count, each page's fragment and each page's title by index from them.
 */
package com.rennono.seller.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * One page per added fragment, titled for the tab strip.
 */
class MyFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    /**
     * Adding both together keeps the two lists the same length, so any position valid for one is
     * valid for the other.
     */
    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
