/*
 * Runs a local customer-service chat screen. The user types a message, which is appended to an
 * in-memory list shown in a RecyclerView, and a canned reply chosen by keyword is appended one
 * second later. onCreate wires the views, the adapter and the listeners, then seeds two welcome
 * messages. Every message text goes through TextUtils.htmlEncode before it is stored, while reply
 * selection reads the raw text. messageList is the shared state: each add is followed by an
 * adapter notification and a scroll to the last index.
 */
package com.brileria.jsq

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CustomerServiceActivity : AppCompatActivity() {

    private lateinit var btnBack: ImageView
    private lateinit var recyclerViewChat: RecyclerView
    private lateinit var editTextMessage: EditText
    private lateinit var btnSend: Button
    private lateinit var messageAdapter: MessageAdapter

    /**
     * Holds the messages shown in the chat in display order. The adapter is built over this list,
     * so each add here must be followed by a notify call, or the RecyclerView will not show the
     * new row.
     */
    private val messageList = ArrayList<Message>()

    /**
     * The call order matters. initViews must run before setupRecyclerView and setupClickListeners
     * because they use the lateinit views. setupRecyclerView must run before addWelcomeMessages
     * because that method uses messageAdapter. Reversing either pair throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 隐藏ActionBar
        supportActionBar?.hide()
        
        // 设置布局
        setContentView(R.layout.activity_customer_service)

        // 初始化视图组件
        initViews()
        
        // 初始化RecyclerView
        setupRecyclerView()
        
        // 设置点击监听器
        setupClickListeners()
        
        // 添加欢迎消息
        addWelcomeMessages()
    }

    private fun initViews() {
        btnBack = findViewById(R.id.btnBack)
        recyclerViewChat = findViewById(R.id.recyclerViewChat)
        editTextMessage = findViewById(R.id.editTextMessage)
        btnSend = findViewById(R.id.btnSend)
    }

    private fun setupRecyclerView() {
        messageAdapter = MessageAdapter(messageList)
        val layoutManager = LinearLayoutManager(this)
        // stackFromEnd makes the list fill from the bottom, so a short conversation such as the
        // two welcome messages sits next to the input box instead of at the top.
        layoutManager.stackFromEnd = true
        recyclerViewChat.layoutManager = layoutManager
        recyclerViewChat.adapter = messageAdapter
        
        // 布局底部上移（高度变小）时，自动滚动到底部
        recyclerViewChat.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) {
                // The listener acts only when the view's bottom edge moves up, meaning the view
                // got shorter. Posting the scroll defers it until the current layout pass ends, so
                // the last item stays visible in the smaller area.
                recyclerViewChat.post {
                    scrollToBottom()
                }
            }
        }
    }

    private fun setupClickListeners() {
        // 返回按钮
        btnBack.setOnClickListener {
            finish()
        }
        
        // 发送按钮
        btnSend.setOnClickListener {
            sendMessage()
        }
        
        // 输入框焦点变化时滚动到底部
        editTextMessage.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // The scroll runs 300 ms after the input gains focus rather than at once. If the
                // view then shrinks, the layout listener scrolls again.
                editTextMessage.postDelayed({
                    scrollToBottom()
                }, 300)
            }
        }
    }

    private fun addWelcomeMessages() {
        val currentTime = getCurrentTime()
        
        // 添加第一条欢迎消息
        val welcomeMessage = Message(
            TextUtils.htmlEncode("您好，欢迎使用在线客服。我是智能客服小助手，有什么可以帮您解决的问题吗？"),
            currentTime,
            MessageType.RECEIVED
        )
        messageList.add(welcomeMessage)
        
        // 添加第二条欢迎消息
        val assistanceMessage = Message(
            TextUtils.htmlEncode("您可以咨询产品使用、功能介绍、账号问题等，我会尽力为您解答。"),
            currentTime,
            MessageType.RECEIVED
        )
        // Both welcome messages share one timestamp and are added before a single full refresh, so
        // one notifyDataSetChanged covers the two rows.
        messageList.add(assistanceMessage)
        
        // 通知适配器数据变化
        messageAdapter.notifyDataSetChanged()
        
        // 滚动到底部
        scrollToBottom()
    }

    private fun sendMessage() {
        val messageText = editTextMessage.text.toString().trim()
        
        // Because of the trim above, input made only of spaces or newlines counts as empty.
        // Nothing is sent, the box is not cleared and no reply is scheduled.
        if (messageText.isEmpty()) {
            return
        }
        
        // 创建发送消息
        val currentTime = getCurrentTime()
        // The stored text is HTML-escaped, so "a<b" is stored as "a&lt;b".
        val sendMessage = Message(
            TextUtils.htmlEncode(messageText),
            currentTime,
            MessageType.SENT
        )
        
        // 添加到消息列表
        messageList.add(sendMessage)
        // After the add, the new message is the last element, so its position is size - 1. With
        // the two welcome messages, the first user message lands at index 2.
        messageAdapter.notifyItemInserted(messageList.size - 1)
        scrollToBottom()
        
        // 清空输入框
        editTextMessage.setText("")
        
        // 模拟自动回复
        simulateReply(messageText)
    }
    
    /**
     * Receives the trimmed text before HTML escaping, so keyword checks see the characters the
     * user typed. Each send schedules its own reply, so two quick sends give two replies, each
     * about one second after its message.
     */
    private fun simulateReply(userMessage: String) {
        // 延迟1秒后模拟回复
        recyclerViewChat.postDelayed({
            val currentTime = getCurrentTime()
            // This runs inside the delayed block, so the reply's timestamp is the time it appears,
            // not the time the user sent.
            val replyText = getAutoReply(userMessage)
            
            val replyMessage = Message(
                TextUtils.htmlEncode(replyText),
                currentTime, 
                MessageType.RECEIVED
            )
            
            messageList.add(replyMessage)
            messageAdapter.notifyItemInserted(messageList.size - 1)
            scrollToBottom()
        }, 1000)
    }
    
    /**
     * The branches are tested top to bottom and the first match wins, so a message containing both
     * 你好 and 汇率 gets a greeting reply. contains is case-sensitive, so the English keyword below
     * matches only lowercase "bug". Each branch returns one of its five replies, picked by
     * random(). None of the lists is empty, so random() does not throw here.
     */
    private fun getAutoReply(userMessage: String): String {
        // 按关键词分类回复
        when {
            // 问候语
            userMessage.contains("你好") || userMessage.contains("您好") -> {
                val replies = listOf(
                    "您好，很高兴为您服务！请问有什么可以帮到您的吗？",
                    "您好！欢迎使用我们的客服系统，有什么我能帮您解决的问题吗？",
                    "您好，我是智能客服小助手，很高兴能为您提供帮助！",
                    "您好！感谢您联系我们的客服中心，请问有什么需要咨询的吗？",
                    "您好！很高兴与您交流，我是您的专属客服顾问，请问有什么可以帮到您的吗？"
                )
                return replies.random()
            }
            
            // 感谢
            userMessage.contains("谢谢") -> {
                val replies = listOf(
                    "不客气，为您服务是我的荣幸！还有其他问题吗？",
                    "您太客气了，能帮到您我很开心！如果还有其他问题，随时可以咨询我。",
                    "不用谢，这是我应该做的。希望您对我们的服务感到满意！",
                    "很高兴能够帮到您！如果后续有任何问题，欢迎随时联系我们。",
                    "为您解决问题是我的荣幸，希望您使用我们的计算器应用愉快！"
                )
                return replies.random()
            }
            
            // 功能相关问题
            userMessage.contains("功能") || userMessage.contains("使用") -> {
                val replies = listOf(
                    "我们的计算器应用提供基础计算、科学计算、汇率转换、贷款计算、税务计算等功能。您可以在主界面选择相应的功能进行使用。需要具体了解哪个功能吗？",
                    "我们的应用有多种实用功能，包括：基础计算器、科学计算器、汇率转换、贷款计算器和个税计算器。您想了解哪一项功能的具体使用方法吗？",
                    "我们的应用功能丰富，涵盖日常计算、科学计算、金融计算等多个方面。您可以通过底部导航栏切换不同的功能模块。您对哪个功能特别感兴趣吗？",
                    "我们的计算器应用提供了全方位的计算功能，从基础的四则运算到复杂的科学计算，从汇率转换到贷款计算，应有尽有。您可以点击主界面上的相应图标进入不同的功能模块。",
                    "我们的计算器支持基础计算、科学计算、三角函数、对数函数等多种运算，还有汇率转换、贷款计算和个税计算等实用工具。您可以点击应用底部的标签切换不同功能。请问您需要哪方面的帮助？"
                )
                return replies.random()
            }
            
            // 汇率相关问题 
            userMessage.contains("汇率") -> {
                val replies = listOf(
                    "汇率转换功能支持多种货币之间的转换，数据来源于国际金融市场。您只需输入金额并选择需要转换的货币，系统会自动计算结果。",
                    "我们的汇率转换功能支持超过150种货币，包括美元、欧元、英镑、日元等主要货币。汇率数据每日更新，确保转换结果的准确性。",
                    "汇率功能可以帮您快速计算不同货币之间的换算结果。只需选择原始货币和目标货币，输入金额，就能得到实时的汇率转换结果。我们的数据每天从国际金融市场获取更新。",
                    "我们的汇率转换工具非常直观易用。您可以输入金额，选择从哪种货币转换到哪种货币，系统会立即显示结果。我们还提供了过去7天的汇率走势图，帮助您分析汇率变化。",
                    "汇率转换功能使用非常简单：首先选择您要转换的原始货币，然后选择目标货币，输入金额后点击计算按钮即可。我们还提供了常用货币快速选择功能，方便您频繁使用的货币对。"
                )
                return replies.random()
            }
            
            // 税务计算问题
            userMessage.contains("税") || userMessage.contains("个税") -> {
                val replies = listOf(
                    "税务计算功能可以帮助您计算个人所得税，只需输入税前收入和相关扣除项，系统会自动计算应缴税额。",
                    "我们的个税计算器完全按照最新的税收政策进行计算，支持专项附加扣除、五险一金、子女教育等多项扣除。您只需填写相关信息，系统就能给出准确的税费计算结果。",
                    "个人所得税计算器可以帮您快速计算应缴税额，并且支持多种扣除项目的设置。您可以输入月收入、年终奖、五险一金缴纳情况等，系统会自动计算出您的应缴税额。",
                    "我们的税务计算器采用最新的税率表和税收政策，可以准确计算您的个人所得税。系统会根据您的收入情况和可扣除项目，自动计算出税前、税后收入和应缴税额。",
                    "个税计算功能非常实用，它可以帮您分析不同收入水平下的税负情况。您可以输入工资、奖金和其他收入，系统会给出详细的税前、税后收入分析，帮助您合理进行税务规划。"
                )
                return replies.random()
            }
            
            // 贷款计算问题
            userMessage.contains("贷款") || userMessage.contains("房贷") || userMessage.contains("车贷") -> {
                val replies = listOf(
                    "贷款计算功能支持等额本金和等额本息两种还款方式，可以计算每月还款金额、利息总额等信息。您只需输入贷款金额、期限和利率即可。",
                    "我们的贷款计算器可以模拟房贷、车贷等各类贷款的还款计划。您可以选择等额本息或等额本金的还款方式，系统会生成详细的还款计划表，包括每月还款金额、利息和本金占比等信息。",
                    "贷款计算器可以帮您分析不同还款方式的差异。您可以输入贷款金额、期限和利率，系统会同时计算等额本息和等额本金两种方式的还款情况，帮助您选择最适合的还款方式。",
                    "我们的贷款计算器不仅可以计算基本的还款金额，还能生成完整的还款计划表。您可以看到每月的还款金额、本金和利息的分配情况，以及累计已还金额和剩余待还金额。",
                    "贷款计算器可以帮您计算房贷、车贷或其他个人贷款的还款情况。您可以输入贷款金额、贷款期限和年利率，系统会自动计算每月还款金额、总利息和还款总额。您还可以比较不同还款方式的差异，选择最适合自己的方案。"
                )
                return replies.random()
            }
            
            // 账号相关问题
            userMessage.contains("账号") || userMessage.contains("注册") || userMessage.contains("登录") -> {
                val replies = listOf(
                    "您可以使用微信或QQ账号登录我们的应用。如果遇到登录问题，可以尝试重新授权或更新应用版本。",
                    "我们的应用支持微信、QQ和手机号码三种登录方式。登录后您可以使用云同步功能，在不同设备上同步您的计算历史和偏好设置。",
                    "登录我们的应用非常简单，点击登录按钮后选择您喜欢的登录方式即可。如果遇到登录问题，可以尝试清除应用缓存或重新安装应用。",
                    "我们提供了多种登录方式，包括微信、QQ和手机号码。登录后您可以享受个性化设置和数据同步功能。如果遇到登录问题，可能是网络问题或授权过期，请尝试重新登录。",
                    "您可以通过微信、QQ或手机号码登录我们的应用。我们采用了安全的第三方登录方式，不会存储您的密码。登录后，您可以享受更多个性化服务和云同步功能。"
                )
                return replies.random()
            }
            
            // 更新问题
            userMessage.contains("更新") || userMessage.contains("版本") -> {
                val replies = listOf(
                    "我们会定期推出新版本，修复已知问题并增加新功能。您可以在设置页面的'检查更新'选项查看是否有新版本可用。",
                    "我们的应用通常每月更新一次，主要是修复已知问题、优化性能和增加新功能。您可以在应用商店中查看最新版本，或开启自动更新功能。",
                    "最新版本已于上周发布，增加了多项新功能并修复了一些稳定性问题。如果您还没有更新，建议尽快更新到最新版本以获得最佳体验。",
                    "我们非常重视用户反馈，每次更新都会根据用户建议改进应用。您可以在设置中开启'自动更新'，这样就能第一时间体验新功能。",
                    "我们的应用会定期推出更新，包括功能改进、界面优化和性能提升。当有新版本可用时，您会收到通知。您也可以在设置页面中手动检查更新。"
                )
                return replies.random()
            }
            
            // 问题反馈
            userMessage.contains("问题") || userMessage.contains("错误") || userMessage.contains("bug") -> {
                // Reached only when no earlier branch matched. A message such as 汇率错误 is therefore
                // answered by the exchange-rate branch, not here.
                val replies = listOf(
                    "很抱歉给您带来不便。请您详细描述遇到的问题，包括操作步骤和错误提示，我们会尽快为您解决。",
                    "非常抱歉您遇到了问题。为了更好地帮助您，请提供以下信息：设备型号、系统版本、应用版本以及问题发生的具体步骤。这将帮助我们更快地定位和解决问题。",
                    "感谢您的反馈。我们的技术团队会认真处理您报告的问题。为了加快解决速度，请提供问题发生时的具体情况和错误信息。您也可以尝试重启应用或设备，这通常能解决一些常见问题。",
                    "对于您遇到的问题，我们深表歉意。请您提供问题的截图或录屏，以及问题发生前的操作步骤，这将帮助我们更准确地定位问题。我们的开发团队会优先处理您的反馈。",
                    "感谢您报告这个问题。我们建议您先尝试以下解决方法：1)更新应用到最新版本；2)重启应用和设备；3)清除应用缓存。如果问题仍然存在，请提供更多详细信息，我们会尽快解决。"
                )
                return replies.random()
            }
            
            // 默认回复
            else -> {
                // Text that matches none of the keywords above ends here, including any English
                // text that does not contain "bug".
                val replies = listOf(
                    "感谢您的咨询。您的问题可能需要更专业的解答，我们已记录您的问题，将会有专人与您联系。您也可以通过意见反馈功能提交更详细的问题描述。",
                    "您提出的问题很有价值。为了给您提供更准确的答案，我们的客服人员会在工作时间内与您联系。",
                    "非常感谢您的咨询。您的问题已收到，我们会尽快处理并回复您。如果您有更多详细信息要提供，请随时告知我们。",
                    "感谢您的反馈。我们会将您的问题转交给相关团队进行处理。如果您有紧急需求，可以通过应用内的'意见反馈'功能直接联系我们的技术支持团队。",
                    "感谢您的耐心。我们理解您的问题可能需要更专业的帮助。我们已将您的问题记录下来，并会在工作时间内安排专业客服人员与您联系。同时，您可以查看我们的常见问题解答区，那里可能已有类似问题的解决方案。"
                )
                return replies.random()
            }
        }
    }

    private fun getCurrentTime(): String {
        // Formats the time as 24-hour hours and minutes, so 2:05 PM becomes "14:05". A new
        // SimpleDateFormat is built on each call, so no formatter instance is shared between
        // calls.
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        return sdf.format(Date())
    }

    private fun scrollToBottom() {
        if (messageList.isNotEmpty()) {
            // The guard skips scrolling when the list is empty, since size - 1 would then be -1,
            // which is not a valid position.
            recyclerViewChat.scrollToPosition(messageList.size - 1)
        }
    }
}
