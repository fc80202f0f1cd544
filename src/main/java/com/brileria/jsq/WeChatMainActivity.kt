/*
 * Hosts the calculator and converter pages in a ViewPager2 under a custom top bar whose title
 * follows the current page. onCreate sets the flags that let content run under the status bar,
 * inflates the layout, binds and pads the views, and attaches the page adapter and title callback.
 * It then wires the top buttons and finally jumps to the page named by the FEATURE_INDEX extra,
 * defaulting to the first page. User swiping is turned off, so that jump is the only page change
 * made in this file.
 */
package com.brileria.jsq

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

class WeChatMainActivity : AppCompatActivity() {
    
    private lateinit var viewPager: ViewPager2
    private lateinit var btnBack: ImageView
    private lateinit var btnSettings: ImageView
    private lateinit var txtTitle: TextView

    /**
     * updateTitle looks titles up by page position, so this order must follow the adapter's page
     * order.
     */
    private val pageTitles = arrayOf(
        "基础计算器",
        "科学计算器",
        "个税计算器",
        "房贷计算器",
        "汇率转换",
        "进制转换",
        "大写金额",
        "长度转换",
        "面积转换",
        "体积转换",
        "温度转换",
        "速度转换",
        "时间转换",
        "重量转换",
        "体脂率测量",
        "亲戚称呼"
    )
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setupStatusBar()
        
        setContentView(R.layout.activity_wechat_main)
        
        initViews()
        setupViewPager()
        setupTopNavigation()
        
        // 检查是否有传入的功能索引
        val featureIndex = intent.getIntExtra("FEATURE_INDEX", 0)
        // The jump happens after the page callback is registered, so moving to another page also
        // updates the title; passing false skips the scroll animation.
        viewPager.setCurrentItem(featureIndex, false)
    }
    
    private fun setupStatusBar() {
        // 内容延伸到状态栏下方
        window.decorView.systemUiVisibility = (
            android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        )
    }
    
    private fun initViews() {
        viewPager = findViewById(R.id.viewPager)
        btnBack = findViewById(R.id.btnBack)
        btnSettings = findViewById(R.id.btnSettings)
        txtTitle = findViewById(R.id.txtTitle)

        val topNavigationContainer = findViewById<LinearLayout>(R.id.topNavigationContainer)
        // Because content is laid out under the status bar, the top bar is pushed down by the
        // bar's height to stay clear of it.
        topNavigationContainer.setPadding(0, getStatusBarHeight(), 0, 0)
    }

    /**
     * Reads the platform's own status_bar_height dimension by name; if the lookup finds no
     * resource, the result is 0 and no padding is added.
     */
    private fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }
    
    private fun setupViewPager() {
        val adapter = ViewPagerAdapter(this)
        viewPager.adapter = adapter
        
        // 设置缓存页面数量
        viewPager.offscreenPageLimit = 14
        
        viewPager.isUserInputEnabled = false // 禁用手动滑动
        
        // 监听页面变化
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateTitle(position)
            }
        })
    }
    
    private fun setupTopNavigation() {
        btnBack.setOnClickListener {
            // Closes this activity, returning to the previous screen in the back stack.
            finish()
        }
        
        btnSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }
    
    /**
     * Positions outside the title list leave the current title unchanged instead of throwing.
     */
    private fun updateTitle(position: Int) {
        if (position >= 0 && position < pageTitles.size) {
            txtTitle.text = pageTitles[position]
        }
    }
}
