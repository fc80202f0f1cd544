/*
 * Shows whether the privacy policy is agreed, opens the policy page, and lets the user withdraw
 * agreement. The agreement flag is read from and written to MyApplication, and updateStatus
 * reflects it in the label and enables the withdraw button only while it is agreed.
 */
package com.brileria.jsq

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brileria.jsq.utils.TToast

/**
 * 隐私中心：查看隐私政策同意状态，可撤回同意
 */
class PrivacyCenterActivity : AppCompatActivity() {

    private lateinit var tvConsentStatus: TextView
    private lateinit var btnWithdrawConsent: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_privacy_center)

        tvConsentStatus = findViewById(R.id.tvConsentStatus)
        btnWithdrawConsent = findViewById(R.id.btnWithdrawConsent)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnViewPolicy).setOnClickListener {
            startActivity(Intent(this, PrivacyPolicyActivity::class.java))
        }
        // After withdrawing, updateStatus runs again so the label changes to 未同意 and the button is
        // disabled, so it cannot be pressed a second time.
        btnWithdrawConsent.setOnClickListener {
            (application as MyApplication).setPrivacyAgreed(false)
            TToast.show(this, "已撤回同意，下次启动时将重新征求您的同意")
            updateStatus()
        }
        // Runs once on create so the screen shows the stored state before any tap.
        updateStatus()
    }

    private fun updateStatus() {
        val agreed = (application as MyApplication).isPrivacyAgreed()
        tvConsentStatus.text = if (agreed) "已同意" else "未同意"
        btnWithdrawConsent.isEnabled = agreed
    }
}
