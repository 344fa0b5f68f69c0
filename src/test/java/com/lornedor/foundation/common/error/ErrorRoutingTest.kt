/*
 * Passes SBSFoundationException values with different HTTP statuses and bodies to
 * ErrorHandlerRouterImpl.getErrorScreenIntent. It then checks which activity the returned intent
 * targets, or that no intent comes back. For intents aimed at ErrorActivity, shown launches the
 * activity and drains the main looper so its fragment transaction commits. It then returns the
 * fragment in the content container, which reveals the error screen the activity chose from the
 * intent. The router receives its context when the test instance is built.
 */
package com.lornedor.foundation.common.error

import android.content.Intent
import android.os.Looper
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.error.ui.BusinessErrorFragment
import com.lornedor.foundation.common.error.ui.ErrorActivity
import com.lornedor.foundation.common.error.ui.TechnicalUnavailableFragment
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A failed call's error goes to the screen its status and feedbacks call for, and that screen shows. */
@RunWith(RobolectricTestRunner::class)
class ErrorRoutingTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own router.
     */
    private val router = ErrorHandlerRouterImpl().apply { setContext(RuntimeEnvironment.getApplication()) }

    private fun shown(intent: Intent) = Robolectric.buildActivity(ErrorActivity::class.java, intent).setup().get().let {
        shadowOf(Looper.getMainLooper()).idle()
        // android.R.id.content is the container where ErrorActivity is expected to place its
        // fragment.
        it.supportFragmentManager.findFragmentById(android.R.id.content)
    }

    @Test
    fun errorsOpenTheirScreens() {
        // A 401 with no action routes to SBSErrorActivity, with a model whose screen pair holds
        // the session-expired message as its second element.
        val expired = router.getErrorScreenIntent(SBSFoundationException(401, SBSFoundationException.ACTION.NONE), PACKAGE.BANKING, null)!!
        assertEquals(SBSErrorActivity::class.java.name, expired.component?.className)
        val model = expired.getSerializableExtra("error_data") as SBSErrorActivity.SBSErrorModel
        assertEquals("error_security_session_expired", model.sbsErrorScreen?.second)

        // The body carries one BUS-type feedback; with status 422, it leads to the business error
        // fragment.
        val feedback = """{"feedbacks":[{"code":"limit_exceeded","label":"Limit exceeded","origin":"banking","severity":"ERROR",
            "source":"payments","spanId":"s1","type":"BUS"}],"returnCode":"ERROR","ticketId":"t1","traceId":"r1"}"""
        // Unlike the other calls, this one passes the FOUNDATION package and an ERROR status.
        val business = router.getErrorScreenIntent(SBSFoundationException(422, SBSFoundationException.ACTION.NONE, feedback),
            PACKAGE.FOUNDATION, Resource.STATUS.ERROR)!!
        assertEquals(ErrorActivity::class.java.name, business.component?.className)
        assertTrue(shown(business) is BusinessErrorFragment)

        // A 503 leads to the technical-unavailable fragment.
        val unavailable = router.getErrorScreenIntent(SBSFoundationException(503, SBSFoundationException.ACTION.NONE), PACKAGE.BANKING, null)!!
        assertTrue(shown(unavailable) is TechnicalUnavailableFragment)

        // A 500 while the resource status is LOADED_FROM_NETWORK gives null, so no error screen
        // opens.
        assertNull(router.getErrorScreenIntent(SBSFoundationException(500, SBSFoundationException.ACTION.NONE), PACKAGE.BANKING, Resource.STATUS.LOADED_FROM_NETWORK))
    }

    @Test
    fun anAuthenticationErrorBodyOpensTheErrorScreen() {
        // An OAuth-style error body with error and error_description on a 400 still routes to
        // ErrorActivity.
        val body = """{"error":"invalid_grant","error_description":"Account is not fully set up"}"""
        val intent = router.getErrorScreenIntent(SBSFoundationException(400, SBSFoundationException.ACTION.NONE, body), PACKAGE.BANKING, null)!!
        assertEquals(ErrorActivity::class.java.name, intent.component?.className)
    }
}
