/*
 * Hosts the transaction screens: a nav host fragment inside activity_transaction, with an
 * SBSHeader serving as the action bar. Home presses step back through the navigation graph and
 * close the activity once the graph's start destination is showing.
 */
package com.lornedor.banking.application.banking.transaction.view

import android.os.Bundle
import android.view.MenuItem
import androidx.navigation.findNavController
import com.lornedor.banking.R
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.foundation.view.SBSAppActivity

class TransactionActivity : SBSAppActivity() {

    /**
     * Must run after setContentView, because the header is looked up in the inflated layout; the
     * title is blanked and the navigation icon forwards to the back dispatcher.
     */
    private fun setupHeader() {
        val header = findViewById<SBSHeader>(R.id.header)
        setSupportActionBar(header)
        header.setTitleText("")
        header.setNavigationIconByString("outline_arrow_back_24")
        header.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction)
        setupHeader()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val navController = findNavController(R.id.nav_host_fragment)
            // Check whether the current destination is the graph's start destination
            val current = navController.currentDestination
            // A null current destination skips this check and falls through to navigateUp.
            if (current != null && navController.graph.startDestinationId == current.id) {
                // Already at the start destination, finish the activity
                finish()
                return true
            }
            // Otherwise, navigate back within the fragment graph
            return navController.navigateUp()
        }
        return super.onOptionsItemSelected(item)
    }
}
