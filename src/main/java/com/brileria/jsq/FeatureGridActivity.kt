/*
 * Presents the app's features as swipeable pages of cards and sends a tapped card to the screen it
 * stands for. A fixed list of FeatureCard values goes to FeaturePageAdapter along with a click
 * callback, and the adapter is set on a ViewPager2. A row of dot views is built from the adapter's
 * page count and restyled from onPageSelected, so the highlighted dot follows the shown page.
 * onCreate must run in order: window flags, layout, view lookup, then pager setup, because the
 * lateinit view fields are read only after initViews assigns them. Cards with negative ids open
 * their own screens, and every other id is passed as an extra to one shared activity.
 */
package com.brileria.jsq

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.card.MaterialCardView
import com.brileria.jsq.adapter.FeaturePageAdapter
import com.brileria.jsq.calendar.ui.MarriageFortuneActivity
import com.brileria.jsq.calendar.ui.WealthFortuneActivity
import com.brileria.jsq.model.FeatureCard

/**
 * 功能展示的ViewPager2 Activity
 */
class FeatureGridActivity : AppCompatActivity() {

    /**
     * Assigned in initViews; reading it earlier throws because it is lateinit.
     */
    private lateinit var viewPager: ViewPager2
    private lateinit var indicatorContainer: LinearLayout
    private lateinit var btnSettings: ImageView

    
    /**
     * Faded and slid into place once by animateTopCard, right after the views are looked up.
     */
    private lateinit var topCard: MaterialCardView
    /**
     * Opens SettingsActivity through the listener attached in setupSettingsButton.
     */
    private lateinit var settingsButton: MaterialCardView

    // 定义卡片数据
    private val featureCards = listOf(
        // ========== 精选功能 ==========
        FeatureCard(
            id = -1,
            title = "拍照解题",
            description = "智能识题解答",
            iconRes = android.R.drawable.ic_menu_camera,
            gradientColorStart = Color.parseColor("#FF6B35")
        ),
        FeatureCard(
            id = -2,
            title = "日历",
            description = "日历 / 黄历 / 天气",
            iconRes = android.R.drawable.ic_menu_my_calendar,
            gradientColorStart = Color.parseColor("#4CAF50")
        ),
        FeatureCard(
            id = -3,
            title = "一生财运",
            description = "AI智能财运分析",
            iconRes = android.R.drawable.ic_menu_myplaces,
            gradientColorStart = Color.parseColor("#FFD700")
        ),
        FeatureCard(
            id = -4,
            title = "八字合婚",
            description = "姻缘契合度测算",
            iconRes = android.R.drawable.ic_menu_info_details,
            gradientColorStart = Color.parseColor("#FF69B4")
        ),
        
        // ========== 计算器功能 ==========
        FeatureCard(
            id = 0,
            title = "基础计算器",
            description = "基本的加减乘除运算",
            iconRes = android.R.drawable.ic_menu_edit
        ),
        FeatureCard(
            id = 1,
            title = "科学计算器",
            description = "支持高级数学函数",
            iconRes = android.R.drawable.ic_menu_compass
        ),
        FeatureCard(
            id = 14,
            title = "体脂率测量",
            description = "估算体脂率(%)",
            iconRes = android.R.drawable.ic_menu_info_details
        ),
        FeatureCard(
            id = 2,
            title = "个税计算器",
             description = "计算个人所得税",
             iconRes = android.R.drawable.ic_menu_myplaces
         ),
         FeatureCard(
             id = 3,
             title = "房贷计算器",
             description = "计算房贷月供",
             iconRes = android.R.drawable.ic_menu_view
        ),
        FeatureCard(
            id = 4,
            title = "汇率转换",
            description = "实时货币汇率转换",
            iconRes = android.R.drawable.ic_menu_rotate
         ),
         FeatureCard(
             id = 5,
             title = "进制转换",
             description = "二/八/十/十六进制转换",
             iconRes = android.R.drawable.ic_menu_sort_by_size
         ),
         
         // === 实用功能 ===
         FeatureCard(
             id = 6,
             title = "大写金额",
             description = "人民币数字转中文大写",
             iconRes = android.R.drawable.ic_menu_agenda
         ),
         FeatureCard(
             id = 7,
             title = "长度转换",
             description = "米、千米、英尺等单位",
             iconRes = android.R.drawable.ic_menu_mapmode
         ),
         FeatureCard(
             id = 8,
             title = "面积转换",
             description = "平方米、公顷、亩等单位",
             iconRes = android.R.drawable.ic_menu_crop
         ),
         FeatureCard(
             id = 9,
             title = "体积转换",
             description = "立方米、升、毫升等单位",
             iconRes = android.R.drawable.ic_menu_zoom
         ),
         FeatureCard(
             id = 10,
             title = "温度转换",
             description = "摄氏度、华氏度、开尔文",
             iconRes = android.R.drawable.ic_menu_day
         ),
         FeatureCard(
             id = 11,
             title = "速度转换",
             description = "米/秒、千米/时等单位",
             iconRes = android.R.drawable.ic_media_ff
         ),
         FeatureCard(
             id = 12,
             title = "时间转换",
             description = "秒、分钟、小时、天等",
             iconRes = android.R.drawable.ic_menu_recent_history
         ),
         FeatureCard(
             id = 13,
             title = "重量转换",
             description = "克、千克、吨、磅等单位",
             iconRes = android.R.drawable.ic_menu_gallery
         ),
         FeatureCard(
             id = 15,
             title = "亲戚称呼",
             description = "计算复杂的亲戚关系称呼",
             iconRes = android.R.drawable.ic_menu_my_calendar
         )
     )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 设置沉浸式状态栏
        setupStatusBar()
        
        // The layout is inflated before initViews, because every findViewById there searches this
        // layout; without it the lookups find nothing.
        setContentView(R.layout.activity_feature_grid)
        
        // Runs before setupViewPager, which reads viewPager and indicatorContainer.
        initViews()
        setupViewPager()
    }

    /**
     * 设置沉浸式状态栏
     */
    private fun setupStatusBar() {
        // 使用 systemUiVisibility 让布局延伸到状态栏下方
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        
        // With the fullscreen layout flag, a transparent bar lets the top bar's own background
        // show behind the status bar.
        window.statusBarColor = Color.TRANSPARENT
        
        // 状态栏文字颜色（深色）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ORs onto the flags already set so the stable and fullscreen layout flags are kept;
            // the light flag exists from API 23 (M) and draws the status bar icons dark for a
            // light background.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or 
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    private fun initViews() {
        viewPager = findViewById(R.id.featureViewPager)
        indicatorContainer = findViewById(R.id.pageIndicatorContainer)
        btnSettings = findViewById(R.id.btnSettings)
        
        topCard = findViewById(R.id.topCard)
        settingsButton = findViewById(R.id.settingsButton)

        // 设置状态栏高度占位
        val statusBarHeight = getStatusBarHeight()
        // The layout extends under the status bar, so top padding equal to the bar height keeps
        // the top bar's content below the system icons; a height of 0 adds no padding.
        findViewById<LinearLayout>(R.id.topBarContainer).setPadding(0, statusBarHeight, 0, 0)

        // 启动顶部卡片的进入动画
        animateTopCard()
        
        // 设置设置页面按钮点击事件
        setupSettingsButton()
    }
    
    /**
     * 顶部卡片进入动画
     */
    private fun animateTopCard() {
        // 初始状态：透明
        topCard.alpha = 0f
        // The offset is in pixels, not dp; the card slides from 30 px above its place down to 0
        // while fading in over 400 ms.
        topCard.translationY = -30f
        
        // 流畅的入场动画
        topCard.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(400)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }
    
    /**
     * 设置设置页面按钮
     */
    private fun setupSettingsButton() {
        // The shrink-and-restore animation is started and the activity is launched at once,
        // without waiting for the animation to end.
        settingsButton.setOnClickListener { view ->
            // 按压缩放动画
            view.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(100)
                .withEndAction {
                    // Runs after the 100 ms shrink to 0.95 ends and restores full size in another
                    // 100 ms, so a press animates for about 200 ms in all.
                    view.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(100)
                        .start()
                }
                .start()
            
            // 启动设置页面
            val intent = Intent(this, SettingsActivity::class.java)
            // overridePendingTransition is called right after startActivity to replace the default
            // transition with slide in from the right and slide out to the left.
            startActivity(intent)
            
            // 页面过渡动画
            overridePendingTransition(R.anim.page_slide_in_right, R.anim.page_slide_out_left)
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name at run time; getIdentifier
     * returns 0 when no such resource exists, and then the method returns 0.
     */
    private fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    private fun setupViewPager() {
        // The adapter gets the list in declaration order, so display order follows the list, not
        // the ids (id 14 sits between 1 and 2); each tap comes back through onCardClicked.
        val adapter = FeaturePageAdapter(featureCards) { card ->
            onCardClicked(card)
        }
        viewPager.adapter = adapter

        // 设置页面切换效果
        viewPager.setPageTransformer { page, position ->
            val absPosition = Math.abs(position)
            
            // position is the page's offset from the centered page in page widths: 0 is centered
            // and -1 and 1 are the adjacent pages. A page at 0.5 gets alpha 1 - 0.1 = 0.9 and
            // scale 1 - 0.025 = 0.975; at 1 it reaches alpha 0.8 and scale 0.95.
            when {
                // 左侧屏幕外的页面
                position < -1 -> {
                    page.alpha = 0f
                }
                // 当前页及相邻的可见页面
                position <= 1 -> {
                    // 轻微淡入淡出
                    page.alpha = 1f - (0.2f * absPosition)
                    // 轻微缩放效果
                    val scale = 1f - (0.05f * absPosition)
                    page.scaleX = scale
                    page.scaleY = scale
                }
                // 右侧屏幕外的页面
                else -> {
                    // Pages more than one width to the right are hidden in the same way as those
                    // to the left.
                    page.alpha = 0f
                }
            }
        }

        // 设置页面指示器
        setupPageIndicator(adapter.getPageCount())

        // 监听页面变化
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Called when a new page becomes selected; position is used directly as the index
                // of the dot to highlight.
                updatePageIndicator(position)
            }
        })
    }

    private fun setupPageIndicator(pageCount: Int) {
        // Clears earlier dots so a repeated call does not add a second row.
        indicatorContainer.removeAllViews()
        
        // 如果只有单页，不显示指示器区域
        if (pageCount <= 1) {
            // With one page or none the container stays empty, so updatePageIndicator later loops
            // over zero children and changes nothing.
            findViewById<View>(R.id.indicatorCard).visibility = View.GONE
            return
        } else {
            findViewById<View>(R.id.indicatorCard).visibility = View.VISIBLE
        }

        // Dot 0 starts active, matching the pager's first page, so the first state is drawn
        // without waiting for onPageSelected.
        for (i in 0 until pageCount) {
            val indicator = View(this)
            
            // 激活的指示器更宽
            val width = (if (i == 0) 24 else 8) * resources.displayMetrics.density
            // Sizes are dp times density: at a density of 3.0 the active dot is 72 px wide and the
            // others 24 px, all 24 px tall, with 18 px margins on each side.
            val height = (8) * resources.displayMetrics.density
            
            val params = LinearLayout.LayoutParams(width.toInt(), height.toInt())
            params.setMargins((6 * resources.displayMetrics.density).toInt(), 0, (6 * resources.displayMetrics.density).toInt(), 0)
            indicator.layoutParams = params
            
            // 激活与非激活使用不同背景
            indicator.setBackgroundResource(if (i == 0) R.drawable.bg_indicator_active_new else R.drawable.bg_indicator_inactive_new)
            
            // 初始状态为透明，准备进入动画
            indicator.alpha = 0f
            // Each dot grows from zero scale and alpha with a slight overshoot; a delay of i * 50
            // ms staggers them, so with 5 pages the last dot starts 200 ms after the first.
            indicator.scaleX = 0f
            indicator.scaleY = 0f
            
            // 创建进入动画
            indicator.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setStartDelay((i * 50).toLong()) // 交错延迟
                .setInterpolator(OvershootInterpolator(1.5f))
                .start()
            
            indicatorContainer.addView(indicator)
        }
    }

    /**
     * Restyles every dot on each selection: the dot whose index equals position becomes active and
     * the rest inactive; a position with no matching child leaves all dots inactive.
     */
    private fun updatePageIndicator(position: Int) {
        val childCount = indicatorContainer.childCount
        for (i in 0 until childCount) {
            val indicator = indicatorContainer.getChildAt(i)
            val isActive = i == position
            
            // 更新背景样式
            indicator.setBackgroundResource(if (isActive) R.drawable.bg_indicator_active_new else R.drawable.bg_indicator_inactive_new)
            
            // 动画尺寸改变
            val targetWidth = (if (isActive) 24 else 8) * resources.displayMetrics.density
            // Width is compared in whole pixels, as set in setupPageIndicator, so dots already at
            // their target width are not animated; going from page 0 to 1 animates only dots 0 and
            // 1.
            val currentWidth = indicator.layoutParams.width
            
            if (currentWidth != targetWidth.toInt()) {
                val animator = ValueAnimator.ofInt(currentWidth, targetWidth.toInt())
                // On each frame the interpolated width is written into the layout params, which
                // are then reassigned so the dot is laid out again at the new width.
                animator.addUpdateListener { animation ->
                    val layoutParams = indicator.layoutParams
                    layoutParams.width = animation.animatedValue as Int
                    indicator.layoutParams = layoutParams
                }
                animator.duration = 300
                animator.interpolator = AccelerateDecelerateInterpolator()
                animator.start()
            }
            
            // 轻微缩放动画
            val scale = if (isActive) 1.1f else 1.0f
            // The active dot also scales to 1.1 over 200 ms, alongside the 300 ms width change.
            indicator.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(200)
                .start()
        }
    }

    /**
     * Ids -1 and -2 go through the launcher objects of PhotoSearchFeature and CalendarFeature, -3
     * and -4 open their activities directly, and any other id, including one not in the list,
     * opens WeChatMainActivity.
     */
    private fun onCardClicked(card: FeatureCard) {
        // 根据卡片ID启动不同的功能
        when (card.id) {
            -1 -> {
                // 拍照解题
                PhotoSearchFeature.launcher.launch(this)
            }
            -2 -> {
                // 日历功能
                CalendarFeature.launcher.launch(this)
            }
            -3 -> {
                // 一生财运
                val intent = Intent(this, WealthFortuneActivity::class.java)
                startActivity(intent)
            }
            -4 -> {
                // 八字合婚
                val intent = Intent(this, MarriageFortuneActivity::class.java)
                startActivity(intent)
            }
            else -> {
                // 计算器及转换工具
                val intent = Intent(this, WeChatMainActivity::class.java)
                // The card's id, not its position in the list, is sent under FEATURE_INDEX, so the
                // receiving activity sees values 0 to 15.
                intent.putExtra("FEATURE_INDEX", card.id)
                startActivity(intent)
            }
        }
    }


}
