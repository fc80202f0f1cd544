/*
 * Shows a privacy-policy screen before the app goes on to SplashActivity. If MyApplication already
 * records agreement, it forwards straight on. Otherwise it shows the policy in a WebView with
 * JavaScript, caching and DOM storage turned off, and sends link taps to external apps. Agreeing
 * requires the checkbox, records agreement and moves on, while declining just closes the screen.
 */
package com.brileria.jsq

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import com.brileria.jsq.utils.TToast

class PrivacyAgreementActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val myApp = application as MyApplication
        if (myApp.isPrivacyAgreed()) {
            Log.i("PrivacyAgreementActivity", "用户已经同意隐私政策，直接跳转到SplashActivity")
            startActivity(Intent(this, SplashActivity::class.java))
            // finish takes this screen off the back stack. The return skips inflating a layout
            // that would never be shown.
            finish()
            return
        }

        Log.i("PrivacyAgreementActivity", "首次打开应用，显示隐私政策页面")
        setContentView(R.layout.activity_privacy_agreement)

        supportActionBar?.hide()

        val webViewPrivacyPolicy: WebView = findViewById(R.id.webViewPrivacyPolicy)
        val cbAgree: CheckBox = findViewById(R.id.cb_agree)
        val btnAgree: Button = findViewById(R.id.btn_agree)
        val btnDisagree: Button = findViewById(R.id.btn_disagree)

        // 配置 WebView 安全设置
        webViewPrivacyPolicy.settings.apply {
            javaScriptEnabled = false  // 禁用 JavaScript
            cacheMode = WebSettings.LOAD_NO_CACHE  // 防止缓存
            domStorageEnabled = false  // 禁用 DOM storage
        }

        // 页面内链接交给外部应用打开
        webViewPrivacyPolicy.webViewClient = object : WebViewClient() {
            // Returning true after handing the link to another app keeps the WebView on the policy
            // page. If no app accepts the link, the exception is printed and returning false lets
            // the WebView load the link itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        return true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return false
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                Log.e("PrivacyAgreementActivity", "加载隐私政策失败: $description")
            }
        }

        // The page is fetched over HTTPS, so its text and links cannot be altered on the way.
        webViewPrivacyPolicy.loadUrl("https://203.0.113.10/privacy_policy.html")

        btnAgree.setOnClickListener {
            if (cbAgree.isChecked) {
                // Agreement is stored only here. Declining leaves it unset, so a later start of
                // this activity shows the policy again.
                myApp.setPrivacyAgreed(true)
                Log.i("PrivacyAgreementActivity", "用户已同意隐私政策，已调用 MyApplication.setPrivacyAgreed(true)")
                val intent = Intent(this, SplashActivity::class.java)
                startActivity(intent)
                // Finishing after starting SplashActivity means Back does not return to the policy
                // screen.
                finish()
            } else {
                TToast.show(this, "请先勾选同意隐私政策")
            }
        }

        btnDisagree.setOnClickListener {
            finish()
        }
    }
}
