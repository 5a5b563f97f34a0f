/*
 * Feeds a ViewPager2 two pages in list order: position 0 is HomeFragmentCombined, position 1
 * HomeFragmentProfile.
 */
package com.calsania.rooplay.view.home

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class HomePagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    // Each call makes a new page.
    private val fragments = listOf<() -> Fragment>(::HomeFragmentCombined, ::HomeFragmentProfile)

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]()
}
