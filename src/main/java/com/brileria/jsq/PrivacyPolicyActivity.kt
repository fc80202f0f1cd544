/*
 * Full-screen page with the action bar hidden. It shows the fixed string POLICY_TEXT and closes
 * when the back icon is tapped.
 */
package com.brileria.jsq

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * 隐私政策页：显示应用内置的政策文本，返回键关闭
 */
class PrivacyPolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_privacy_policy)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvPolicyContent).text = POLICY_TEXT
    }

    companion object {
        /**
         * Raw string: its line breaks and blank lines are shown exactly as typed. No trimIndent is
         * applied, so continuation lines must stay flush left or the indentation appears on
         * screen.
         */
        const val POLICY_TEXT = """我们重视您的隐私。本政策说明本应用如何处理您的信息。

一、我们处理的信息
1. 计算器与换算工具的输入和历史记录只保存在您的设备上。
2. 使用日历、黄历、天气、择吉、算命、起名、财运与合婚功能时，您输入的城市、日期、姓名、性别和出生时间会发送到我们的服务器，用于计算并返回结果；结果会在设备上缓存。
3. 使用拍照解题时，您拍摄的题目图片会发送到识图与解题服务，仅用于识别和解答该题目。
4. 在您同意本政策后，广告服务可能按其规则使用设备信息展示开屏广告。

二、权限
相机权限仅在拍照解题时申请；网络权限用于上述请求。

三、您的选择
您可以在“设置 - 隐私中心”查看和撤回对本政策的同意。撤回后，下次启动应用时将重新征求您的同意，且不再初始化广告服务。

四、联系我们
如有疑问，可通过“设置 - 联系客服”或“意见反馈”与我们联系。"""
    }
}
