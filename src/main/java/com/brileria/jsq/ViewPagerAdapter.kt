/*
 * Supplies a ViewPager2 with sixteen pages, building a new fragment for each position from a fixed
 * table.
 */
package com.brileria.jsq

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /**
     * Must match the when table: positions 0 to 15 each have a branch, and raising this count
     * without adding a branch makes createFragment throw.
     */
    override fun getItemCount(): Int = 16

    /**
     * Called by FragmentStateAdapter when a page needs a fragment; for example, position 12 yields
     * the time converter.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> CalculatorFragment()
            1 -> ScientificCalculatorFragment()
            2 -> TaxCalculatorFragment()
            3 -> MortgageCalculatorFragment()
            4 -> ExchangeRateFragment()
            5 -> NumberBaseConverterFragment()
            6 -> ChineseAmountFragment()
            7 -> LengthConverterFragment()
            8 -> AreaConverterFragment()
            9 -> VolumeConverterFragment()
            10 -> TemperatureConverterFragment()
            11 -> SpeedConverterFragment()
            12 -> TimeConverterFragment()
            13 -> WeightConverterFragment()
            14 -> BodyFatCalculatorFragment()
            15 -> RelationshipCalculatorFragment()
            else -> throw IllegalArgumentException("Invalid position $position")
        }
    }
}
