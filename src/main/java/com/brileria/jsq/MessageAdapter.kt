/*
 * Binds each Message into a single row layout that holds both a sent and a received bubble, and
 * shows only the one matching the message type. Content is parsed as HTML before display, and the
 * time string is shown as given. The list is read directly and the adapter has no update method.
 */
package com.brileria.jsq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * 聊天消息列表适配器：发送的消息靠右，收到的消息靠左
 */
class MessageAdapter(
    private val messages: List<Message>
) : RecyclerView.Adapter<MessageAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layoutSent: LinearLayout = view.findViewById(R.id.layoutSent)
        val tvSentContent: TextView = view.findViewById(R.id.tvSentContent)
        val tvSentTime: TextView = view.findViewById(R.id.tvSentTime)
        val layoutReceived: LinearLayout = view.findViewById(R.id.layoutReceived)
        val tvReceivedContent: TextView = view.findViewById(R.id.tvReceivedContent)
        val tvReceivedTime: TextView = view.findViewById(R.id.tvReceivedTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = messages[position]
        val sent = message.type == MessageType.SENT
        // Both visibilities are set on every bind because holders are reused; setting only one
        // side would leave a recycled row showing the other message's bubble as well.
        holder.layoutSent.visibility = if (sent) View.VISIBLE else View.GONE
        holder.layoutReceived.visibility = if (sent) View.GONE else View.VISIBLE
        // 内容里的换行在 HTML 中会被合并，先换成 <br> 以保留分行
        val content = HtmlCompat.fromHtml(message.content.replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Only the visible bubble's text views are written; the hidden side keeps its old text,
        // which is not shown while it stays GONE.
        if (sent) {
            holder.tvSentContent.text = content
            holder.tvSentTime.text = message.time
        } else {
            holder.tvReceivedContent.text = content
            holder.tvReceivedTime.text = message.time
        }
    }

    override fun getItemCount(): Int = messages.size
}
