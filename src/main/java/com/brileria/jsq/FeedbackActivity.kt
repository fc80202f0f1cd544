/*
 * Collects feedback text and contact details, rejects feedback that is empty after trimming with a
 * short toast, and otherwise shows a thank-you toast and closes the screen 1.5 seconds later.
 * initViews must run before setupClickListeners, because the listeners are attached to the
 * lateinit views it assigns.
 */
package com.brileria.jsq

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class FeedbackActivity : AppCompatActivity() {

    private lateinit var btnBack: ImageView
    private lateinit var editTextFeedback: EditText
    private lateinit var editTextContact: EditText
    private lateinit var btnSubmit: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        supportActionBar?.hide()
        
        setContentView(R.layout.activity_feedback)

        initViews()
        setupClickListeners()
    }

    private fun initViews() {
        btnBack = findViewById(R.id.btnBack)
        editTextFeedback = findViewById(R.id.editTextFeedback)
        editTextContact = findViewById(R.id.editTextContact)
        btnSubmit = findViewById(R.id.btnSubmit)
    }

    private fun setupClickListeners() {
        btnBack.setOnClickListener {
            finish()
        }

        btnSubmit.setOnClickListener {
            submitFeedback()
        }
    }

    private fun submitFeedback() {
        // Trimming means input made only of spaces or newlines counts as empty and is rejected
        // below.
        val feedback = editTextFeedback.text.toString().trim()
        val contact = editTextContact.text.toString().trim()

        // 验证输入
        if (TextUtils.isEmpty(feedback)) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show()
            return
        }

        // 这里可以添加实际的反馈提交逻辑
        // 例如：发送到服务器、保存到本地等
        
        Toast.makeText(this, "感谢您的反馈！我们会尽快处理。", Toast.LENGTH_LONG).show()
        
        // 延迟关闭页面，让用户看到提示
        btnSubmit.postDelayed({
            // Posted on the button to run after 1500 ms, so the long toast is on screen before the
            // activity closes.
            finish()
        }, 1500)
    }
}
