package com.calsania.rooplay.view.profilecreate

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ProfileCreatePagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * Page order follows this list, and getItemCount is its size. Each call makes a new page.
     */
    private val fragments = listOf(
        ::ProfileCreateFragmentName,
        ::ProfileCreateFragmentAge,
        ::ProfileCreateFragmentAvatar,
        ::ProfileCreateFragmentInterest,
    )

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]()
}
