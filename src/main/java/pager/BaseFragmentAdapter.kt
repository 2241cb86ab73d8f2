package pager

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** A ViewPager2 adapter of an activity's pages; subclasses give the count and each page. */
abstract class BaseFragmentAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity)
