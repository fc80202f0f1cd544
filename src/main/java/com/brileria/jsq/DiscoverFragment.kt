/*
 * Inflates the discover layout and sets fixed text on its comingSoonText view in code, overriding
 * any text the layout gives it. The fragment keeps no other state.
 */
package com.brileria.jsq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

class DiscoverFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_discover, container, false)
        val comingSoonText = view.findViewById<TextView>(R.id.comingSoonText)
        comingSoonText.text = "敬请期待\n\n更多精彩功能即将上线..."
        return view
    }
}
