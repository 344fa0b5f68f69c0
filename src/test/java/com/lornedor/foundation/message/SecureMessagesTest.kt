/*
 * Drives the secure inbox under Robolectric by placing a message in the shared stub gateway for
 * the first stub user, then reaching it through the dashboard's mail icon. Both tests follow the
 * same chain: add the message under the gateway's lock, open the dashboard, drain activities it
 * already started, tap the icon, then build each following screen from the intent the previous one
 * fired. The first test checks read marking, the shared attachment and a reply in the same thread
 * against gateway state; the second checks the share type of an attachment without a content type.
 */
package com.lornedor.foundation.message

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.message.ui.MessageActivity
import com.lornedor.foundation.message.ui.MessageDetailActivity
import com.lornedor.stubs.server.FoundationGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** The secure inbox of a signed-in customer (from the home header's mail action): read a message from the bank, fetch its file, answer it. */
@RunWith(RobolectricTestRunner::class)
class SecureMessagesTest {

    /**
     * The tests change this gateway's messages map directly, and the app under test reads the same
     * stub state.
     */
    private val gateway = StubServers.shared.gateway
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each screen below is started from the intent this returns, so the calls must follow the
     * order in which the app starts its screens.
     */
    private fun next(): Intent = SignIn.nextStarted()

    @Test
    fun readMessageFetchFileAndReply() {
        val user = StubServers.shared.users[0]
        // Eight characters of a random UUID, such as "a1b2c3d4", make the subject, file name and
        // reply unique, so lookups by content match only this test's records in the shared
        // gateway.
        val tag = UUID.randomUUID().toString().take(8)
        val file = FoundationGateway.Attachment("att-$tag", "letter-$tag.txt", "text/plain", "Card letter $tag")
        val received = FoundationGateway.Message("msg-$tag", "cards", "thr-$tag", "Your card is on its way $tag", false,
            FoundationGateway.now(), null, listOf(file))
        // getOrPut and add run under one lock on the gateway; a null customerId fails the test
        // here.
        synchronized(gateway) { gateway.messages.getOrPut(user.customerId!!) { CopyOnWriteArrayList() }.add(received) }

        // The inbox (the home header's mail icon, touched as a finger does) lists it; tapping it opens the thread and marks the message read.
        val dashboard = Dashboard.open()
        // Drains every activity already started by opening the dashboard, so the next call to
        // next() returns the inbox.
        while (shadowOf(app).nextStartedActivity != null) Unit
        val icon = Dashboard.mailAction(dashboard).actionView!!
        // A DOWN then an UP at (1,1), with zero event times, form a tap on the icon's action view.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        val inbox = Dashboard.started(next())
        SignIn.clickText(inbox, received.content)
        val detail = Dashboard.start(MessageDetailActivity::class.java, next())
        // received is the same object the gateway holds, so readAt turns non-null only when the
        // app's read request reaches the stub.
        waitUntil { received.readAt != null }

        // Its file is fetched through the signed download address and handed to a share sheet.
        SignIn.clickText(detail, file.fileName)
        val chooser = next()
        // The chooser carries the real share intent in EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val stream = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Reading the shared stream back must give the attachment's content, so the downloaded
        // bytes reach the share, not only a name.
        assertEquals(file.content, app.contentResolver.openInputStream(stream)!!.bufferedReader().readText())

        // A reply goes into the same thread.
        SignIn.clickText(detail, "reply_message_button")
        val reply = Dashboard.next<MessageActivity>()
        waitUntil { SignIn.editTexts(reply.window.decorView).isNotEmpty() }
        SignIn.editTexts(reply.window.decorView).first().setText("Thank you $tag")
        SignIn.clickText(reply, "send_message_button")
        // The reply screen finishes after sending, and its result must be RESULT_OK.
        waitUntil { reply.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(reply).resultCode)
        // single fails on zero or on several matches; the tag in the text keeps it to this test's
        // reply.
        val sent = gateway.messages[user.customerId]!!.single { it.content == "Thank you $tag" }
        assertTrue(sent.fromCustomer)
        assertEquals(received.threadId, sent.threadId)
    }

    @Test
    fun aFileServedWithoutContentTypeIsSharedAsAnyType() {
        val file = FoundationGateway.Attachment("att-x${UUID.randomUUID()}", "scan.bin", "", "Scan")
        val received = FoundationGateway.Message("msg-${file.id}", "cards", "thr-${file.id}", "Your scan ${file.id}", false,
            FoundationGateway.now(), null, listOf(file))
        synchronized(gateway) { gateway.messages.getOrPut(StubServers.shared.users[0].customerId!!) { CopyOnWriteArrayList() }.add(received) }
        val dashboard = Dashboard.open()
        while (shadowOf(app).nextStartedActivity != null) Unit
        val icon = Dashboard.mailAction(dashboard).actionView!!
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        SignIn.clickText(Dashboard.started(next()), received.content)
        SignIn.clickText(Dashboard.start(MessageDetailActivity::class.java, next()), file.fileName)
        assertEquals("*/*", next().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
    }
}
