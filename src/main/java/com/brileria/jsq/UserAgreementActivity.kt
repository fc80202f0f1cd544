/*
 * Shows a fixed user agreement screen: onCreate hides the action bar, inflates the layout, binds a
 * back button and four text views, wires the button, then fills each text view with HTML turned
 * into styled text. initViews must run before the other two steps, because they read the lateinit
 * fields and would throw UninitializedPropertyAccessException if those were unset. The four HTML
 * blocks map one to one onto the text views, and the fourth block goes into textViewUserAgreement
 * rather than a numbered section view.
 */
package com.brileria.jsq

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class UserAgreementActivity : AppCompatActivity() {

    private lateinit var btnBack: ImageView
    private lateinit var textViewUserAgreement: TextView
    private lateinit var textViewSection1: TextView
    private lateinit var textViewSection2: TextView
    private lateinit var textViewSection3: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Remove default title bar
        supportActionBar?.hide()

        setContentView(R.layout.activity_user_agreement)

        // Binding first, then listeners, then content, matches the lateinit fields each later step
        // depends on.
        initViews()
        setupClickListeners()
        loadUserAgreement()
    }

    private fun initViews() {
        btnBack = findViewById(R.id.btnBack)
        textViewUserAgreement = findViewById(R.id.textViewUserAgreement)
        textViewSection1 = findViewById(R.id.textViewSection1)
        textViewSection2 = findViewById(R.id.textViewSection2)
        textViewSection3 = findViewById(R.id.textViewSection3)
        
        // 设置超链接支持
        textViewUserAgreement.movementMethod = LinkMovementMethod.getInstance()
        // All four views get the link handler, though only the third block's HTML holds an anchor;
        // without it that link would render but not respond to taps.
        textViewSection1.movementMethod = LinkMovementMethod.getInstance()
        textViewSection2.movementMethod = LinkMovementMethod.getInstance()
        textViewSection3.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupClickListeners() {
        btnBack.setOnClickListener {
            // Closing the activity returns the user to whichever screen launched it.
            finish()
        }
    }

    /**
     * Each raw string starts at column zero, so trimIndent only drops the blank first and last
     * lines around the markup.
     */
    private fun loadUserAgreement() {
        // Section 1: 服务内容
        val section1Content = """
<p><b>《计算器全能》应用</b>是一款提供多种计算服务的应用程序，包括：</p>
<p>• <font color='#FF5252'>基础计算</font>：加减乘除、百分比等基本运算</p>
<p>• <font color='#FF5252'>科学计算</font>：三角函数、对数、指数等高级运算</p>
<p>• <font color='#FF5252'>汇率转换</font>：实时获取国际汇率，进行货币换算</p>
<p>• <font color='#FF5252'>贷款计算</font>：房贷、车贷等还款方案计算</p>
<p>• <font color='#FF5252'>税务计算</font>：个人所得税、增值税等税务计算</p>

<p>我们会不断改进和完善服务，可能会随时更新功能或修复问题。</p>
        """.trimIndent()
        
        // Section 2: 使用规则
        val section2Content = """
<p>使用《计算器全能》应用时，您需要遵守以下规则：</p>

<p><b>1. 合法使用</b></p>
<p>您必须遵守中华人民共和国相关法律法规，不得利用本应用从事任何违法违规行为。</p>

<p><b>2. 保护账号安全</b></p>
<p>如果您创建了账号，请妥善保管账号信息，对账号下的所有行为负责。</p>

<p><b>3. 正确使用</b></p>
<p>计算结果仅供参考，您应自行核实其准确性，我们不对因使用计算结果而导致的任何损失承担责任。</p>
        """.trimIndent()
        
        // Section 3: 知识产权
        val section3Content = """
<p>《计算器全能》应用及其所有元素和组件，包括但不限于：</p>

<p>• 应用程序代码</p>
<p>• 用户界面设计</p>
<p>• 图标和图像</p>
<p>• 商标和标识</p>
<p>• 文字内容</p>

<p>均受中华人民共和国法律法规和相应的国际条约保护。未经书面许可，您不得以任何方式复制、修改、传播或在公开场合使用《计算器全能》应用的任何内容。</p>

<p><a href="https://www.agreement-site.example/copyright">了解更多知识产权信息</a></p>
        """.trimIndent()
        
        // Section 4: 免责声明 + 协议修改 + 法律适用
        val content4 = """
<h3 style="color:#FF5252;">免责声明</h3>
<p>您理解并同意，《计算器全能》应用可能会因为各种原因导致暂停服务，包括但不限于系统维护、系统故障、网络故障、电力故障等。我们将尽力减少服务中断时间，但对于因此类原因导致的服务中断，我们不承担任何责任。</p>

<h3 style="color:#FF5252;">协议修改</h3>
<p>我们保留随时修改本协议的权利，修改后的协议将通过应用内公告或其他合理方式通知您。如您不同意修改后的协议，您有权停止使用《计算器全能》应用。如您继续使用《计算器全能》应用，则视为您接受修改后的协议。</p>

<h3 style="color:#FF5252;">法律适用与争议解决</h3>
<p>本协议的成立、生效、履行和解释，均适用中华人民共和国大陆地区法律。因本协议引起的或与本协议有关的任何争议，双方应友好协商解决；协商不成的，任何一方均有权将争议提交至有管辖权的人民法院提起诉讼。</p>
        """.trimIndent()

        // 使用 Html.fromHtml 方法来渲染 HTML 内容
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Compact mode separates block elements such as p and h3 with one line break instead
            // of two, keeping the paragraphs tight.
            textViewSection1.text = Html.fromHtml(section1Content, Html.FROM_HTML_MODE_COMPACT)
            textViewSection2.text = Html.fromHtml(section2Content, Html.FROM_HTML_MODE_COMPACT)
            textViewSection3.text = Html.fromHtml(section3Content, Html.FROM_HTML_MODE_COMPACT)
            textViewUserAgreement.text = Html.fromHtml(content4, Html.FROM_HTML_MODE_COMPACT)
        } else {
            // The single-argument fromHtml is deprecated from API 24, and each @Suppress covers
            // only the statement after it, hence the repetition.
            @Suppress("DEPRECATION")
            textViewSection1.text = Html.fromHtml(section1Content)
            @Suppress("DEPRECATION")
            textViewSection2.text = Html.fromHtml(section2Content)
            @Suppress("DEPRECATION")
            textViewSection3.text = Html.fromHtml(section3Content)
            @Suppress("DEPRECATION")
            textViewUserAgreement.text = Html.fromHtml(content4)
        }
    }


}
