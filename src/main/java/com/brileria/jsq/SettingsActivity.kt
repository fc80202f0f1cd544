/*
 * Settings screen that binds its rows, opens a separate screen for each of feedback, customer
 * service, privacy policy, privacy center and user agreement, runs a manual update check, and
 * shows the installed version name. onCreate hides the action bar, sets the layout, then binds
 * views, attaches listeners and fills in the version. A long press on the version text opens a
 * dialog that edits the backend base URL. The dialog saves that URL in shared preferences under
 * "backend_base_url_override" and applies it at once by re-initialising CalendarApiClient.
 */
package com.brileria.jsq

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.brileria.jsq.calendar.data.remote.CalendarApiClient
import com.brileria.jsq.update.UpdateManager
import com.brileria.jsq.utils.SharedPreferencesUtils

/**
 * 设置界面
 * 包含反馈、客服、关于（隐私政策/用户协议）等功能入口
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * All views are lateinit and assigned only in initViews, so reading one before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var btnBack: ImageView
    private lateinit var layoutFeedback: LinearLayout
    private lateinit var layoutCustomerService: LinearLayout
    private lateinit var layoutPrivacyPolicy: LinearLayout
    private lateinit var layoutPrivacyCenter: LinearLayout
    private lateinit var layoutUserAgreement: LinearLayout
    private lateinit var layoutCheckUpdate: LinearLayout
    private lateinit var textViewVersion: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_settings)

        // Order matters: the two calls after this one read the lateinit view fields, so views must
        // be bound first.
        initViews()
        setupClickListeners()
        setupVersionInfo()
    }

    private fun initViews() {
        btnBack = findViewById(R.id.btnBack)
        layoutFeedback = findViewById(R.id.layoutFeedback)
        layoutCustomerService = findViewById(R.id.layoutCustomerService)
        layoutPrivacyPolicy = findViewById(R.id.layoutPrivacyPolicy)
        layoutPrivacyCenter = findViewById(R.id.layoutPrivacyCenter)
        layoutUserAgreement = findViewById(R.id.layoutUserAgreement)
        layoutCheckUpdate = findViewById(R.id.layoutCheckUpdate)
        textViewVersion = findViewById(R.id.textViewVersion)
    }

    private fun setupClickListeners() {
        // 返回按钮
        btnBack.setOnClickListener {
            finish()
        }

        // 问题反馈（跳转内置反馈页）
        layoutFeedback.setOnClickListener {
            val intent = Intent(this, FeedbackActivity::class.java)
            startActivity(intent)
        }

        // 联系客服（跳转内置客服沟通页）
        layoutCustomerService.setOnClickListener {
            val intent = Intent(this, CustomerServiceActivity::class.java)
            startActivity(intent)
        }

        // 隐私政策（从设置页进入内置政策页）
        layoutPrivacyPolicy.setOnClickListener {
            val intent = Intent(this, PrivacyPolicyActivity::class.java)
            startActivity(intent)
        }

        // 隐私中心
        layoutPrivacyCenter.setOnClickListener {
            val intent = Intent(this, PrivacyCenterActivity::class.java)
            startActivity(intent)
        }

        // 用户协议
        layoutUserAgreement.setOnClickListener {
            val intent = Intent(this, UserAgreementActivity::class.java)
            startActivity(intent)
        }

        // 检查更新
        layoutCheckUpdate.setOnClickListener {
            Toast.makeText(this, "正在检查更新...", Toast.LENGTH_SHORT).show()
            // The lambda only shows the "already latest" toast; when and whether it runs is up to
            // UpdateManager.checkUpdateManually.
            UpdateManager.checkUpdateManually(this) {
                Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 设置版本信息
     */
    private fun setupVersionInfo() {
        // 动态获取版本号
        try {
            // Flag 0 asks for no extra package data; any exception from the lookup falls through
            // to the fixed version text below.
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = packageInfo.versionName
            textViewVersion.text = "当前版本: v$version"
        } catch (e: Exception) {
            textViewVersion.text = "当前版本: v1.1.3"
        }

        // 长按版本号：打开后端地址切换
        textViewVersion.setOnLongClickListener {
            showBackendUrlDialog()
            // Returning true consumes the long press, so no ordinary click is delivered
            // afterwards.
            true
        }
    }

    /**
     * 展示后端 BaseUrl 切换对话框
     * - 把用户输入的 URL 存到 SharedPreferences
     * - 修改后立即调用 CalendarApiClient.init(url)
     */
    private fun showBackendUrlDialog() {
        // An empty string, whether stored or the default, means no override is saved.
        val current = SharedPreferencesUtils.getString(
            this,
            "backend_base_url_override",
            ""
        ).trim()

        // Without an override the field is prefilled with the fallback address, so the user edits
        // it rather than typing from scratch.
        val displayText = if (current.isNotBlank()) current else "http://203.0.113.1:8080/calc-api/"

        val editText = EditText(this).apply {
            hint = "例如：http://203.0.113.1:8080/calc-api/"
            setText(displayText)
            // Puts the cursor at the end of the prefilled text.
            setSelection(text.length)
        }

        AlertDialog.Builder(this)
            .setTitle("后端地址（联调）")
            .setMessage("长按版本号打开此设置。留空则使用 BuildConfig 默认值。")
            .setView(editText)
            .setPositiveButton("保存") { _, _ ->
                // 去掉末尾的 / 后再补齐一个
                val trimmed = editText.text?.toString()?.trim().orEmpty().trimEnd('/')
                val newBase = if (trimmed.isNotBlank()) "$trimmed/" else ""
                SharedPreferencesUtils.putString(this, "backend_base_url_override", newBase)
                // A blank entry is saved as "" but the client still gets the fallback address, so
                // the stored value and the active client differ in form.
                CalendarApiClient.init(newBase.ifBlank { "http://203.0.113.1:8080/calc-api/" })
                Toast.makeText(this, "已切换后端: ${newBase.ifBlank { "http://203.0.113.1:8080/calc-api/" }}", Toast.LENGTH_LONG).show()
            }
            .setNeutralButton("清除") { _, _ ->
                SharedPreferencesUtils.remove(this, "backend_base_url_override")
                // Removing the key makes later reads return the "" default, which matches the
                // saved-blank case in the Save button.
                CalendarApiClient.init("http://203.0.113.1:8080/calc-api/")
                Toast.makeText(this, "已恢复默认后端: http://203.0.113.1:8080/calc-api/", Toast.LENGTH_LONG).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
