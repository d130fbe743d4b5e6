package kr.pelvara.common.setting

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import core.Preferences
import kr.pelvara.common.AppTest
import kr.pelvara.common.R
import kr.pelvara.common.friend.mainScreen
import kr.pelvara.common.friend.open
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class FaqTest : AppTest() {

    @Test
    fun faqsExpandAndFeedbackIsSent() {
        val faq = open(mainScreen(), R.id.drawerFaq, FaqActivity::class.java)
        val list = faq.findViewById<RecyclerView>(R.id.recycler_view_faq)
        val faqs = server.backend.faqs()
        // The rows arrive after an asynchronous request, so the test waits rather than reading an
        // empty RecyclerView; `getChildAt` only reaches laid-out rows, so every FAQ must fit on
        // screen for this to finish.
        waitUntil { list.childCount == faqs.size }
        assertEquals(faqs.map { it["title"] }, (0 until faqs.size).map {
            list.getChildAt(it).findViewById<TextView>(R.id.text_faq_title).text.toString()
        })
        // The answer opens and closes under its title
        val row = list.getChildAt(1)
        val answer = row.findViewById<TextView>(R.id.text_faq_content)
        assertEquals(View.GONE, answer.visibility)
        // The header is the click target; one click shows the answer and the next click hides it
        // again.
        row.findViewById<View>(R.id.layout_faq_header).performClick()
        assertEquals(View.VISIBLE, answer.visibility)
        assertEquals(faqs[1]["content"], answer.text.toString())
        row.findViewById<View>(R.id.layout_faq_header).performClick()
        assertEquals(View.GONE, answer.visibility)
        // A row reused for another question shows that question's state
        val adapter = list.adapter as FaqActivity.FaqAdapter
        // A holder made outside the list can be bound to any position by hand, which is what
        // recycling does to a row.
        val holder = adapter.createViewHolder(list, 0)
        // The content view is looked up before `bindViewHolder` runs, but its visibility is read
        // after, so the result is the state that binding to `position` gave the row.
        fun shown(position: Int) = holder.itemView.findViewById<View>(R.id.text_faq_content).also { adapter.bindViewHolder(holder, position) }.visibility
        // Binding to 0 and clicking expands question 0; binding the same holder to 1 must then
        // hide the answer, and binding back to 0 must show it again.
        shown(0)
        holder.itemView.findViewById<View>(R.id.layout_faq_header).performClick()
        assertEquals(View.GONE, shown(1))
        assertEquals(View.VISIBLE, shown(0))

        faq.findViewById<View>(R.id.button_feedback).performClick()
        // The sheet is a fragment whose view exists only after a later main-looper pass, so the
        // wait is on its view and not just on the tag.
        waitUntil { faq.supportFragmentManager.findFragmentByTag("FeedbackDialog")?.view != null }
        val sheet = faq.supportFragmentManager.findFragmentByTag("FeedbackDialog")!!.requireView()
        val text = sheet.findViewById<EditText>(R.id.editTextFeedback)
        val send = sheet.findViewById<Button>(R.id.buttonSend)
        // With empty text the send button starts disabled.
        assertFalse(send.isEnabled)
        // Blank text sends nothing
        text.setText(" \n ")
        // Whitespace alone enables the button, so the blank check happens on send and not in the
        // button's enabled state.
        assertTrue(send.isEnabled)
        send.performClick()
        // Idling the main looper runs whatever the click posted before asserting that the backend
        // got nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(server.backend.feedbacks().none { it.userId == Preferences.userId() })

        text.setText("  Please add stickers  ")
        send.performClick()
        // The sheet closing is the sign that the send finished.
        waitUntil { faq.supportFragmentManager.findFragmentByTag("FeedbackDialog") == null }
        assertEquals(faq.getString(R.string.feedbackSent), ShadowToast.getTextOfLatestToast())
        val sent = server.backend.feedbacks().single { it.userId == Preferences.userId() }.text
        // The text is trimmed of its leading and trailing spaces and followed by a newline before
        // the appended app version and user key.
        assertTrue(sent, sent.startsWith("Please add stickers\n"))
        assertTrue(sent, sent.contains("App Version : 1.0\n") && sent.contains("User Key : " + Preferences.userKey()))
    }
}
