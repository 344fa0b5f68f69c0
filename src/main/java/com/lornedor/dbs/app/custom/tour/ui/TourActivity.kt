/*
 * Shows a one-time image tour before the landing page. onCreate checks an encrypted flag and, if
 * it is set, goes straight to the landing page; otherwise it wires up the pager, the indicator and
 * the buttons, then fetches an image list from remote config. When the fetch completes, the parsed
 * list, or three default drawables on failure, is pushed into the adapter, and string sources are
 * preloaded through Glide. Leaving through Next on the last page or through Skip opens the landing
 * page, switches session debug off and stores the flag so the tour is not shown again.
 */
package com.lornedor.dbs.app.custom.tour.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.viewpager2.widget.ViewPager2
import com.anbesabank.anbesaplus.R
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Task
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.dbs.app.custom.tour.adapter.TourScreenAdapter
import com.lornedor.dbs.app.utils.CustomEncryptedPrefs
import com.lornedor.dbs.app.utils.getLocalizedString
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.controller.AppSessionController
import com.lornedor.foundation.landingpage.view.LandingPageActivity
import com.lornedor.foundation.lowcode.controller.LowCodeController
import org.koin.java.KoinJavaComponent

class TourActivity : MainActivity() {

    private val viewPager by lazy { findViewById<ViewPager2>(R.id.viewPager) }
    private val tabLayout by lazy { findViewById<TabLayout>(R.id.vp_indicator) }
    private val nextButton by lazy { findViewById<SBSButton>(R.id.btnNext) }
    private val skipButton by lazy {
        findViewById<SBSImageView>(R.id.imgSkip)
    }
    /**
     * Set by the page-change callback and advanced by Next.
     */
    private var currentPage = 0
    private var adapter: TourScreenAdapter? = null
    /**
     * Replaced outright when the remote JSON parses and appended to otherwise; the page-count
     * checks read this list's size, not the adapter's.
     */
    private var tourImages: ArrayList<Any> = arrayListOf()
    private val sessionController: AppSessionController by KoinJavaComponent.inject(AppSessionController::class.java)

    companion object {
        private const val PREF_KEY_SHOWN = "tour_shown_key"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_tour)
        // Only finishToLanding writes this flag, so a tour closed any other way is shown again on
        // the next launch.
        if (CustomEncryptedPrefs.getBoolean(PREF_KEY_SHOWN, false)) {
            // Skip tour, open landing page directly
            startActivity(Intent(this, LandingPageActivity::class.java))
            finish()
            return
        }
        // Debug stays on for the whole tour; finishToLanding turns it off.
        sessionController.setDebug(true)
        // The adapter has to exist before the remote fetch completes, otherwise adapter?.setImages
        // skips and the pager stays empty, so the pager is set up before fetchImagesRemoteConfig.
        setupViewPager()
        setupNextButton()
        bindSkipButton()
        fetchImagesRemoteConfig()
    }

    /**
     * Runs only when the fetch or the parse fails, and appends to whatever tourImages already
     * holds.
     */
    private fun addDefaultImages() {
        tourImages.add(R.drawable.image_welcome)
        tourImages.add(R.drawable.image_welcome)
        tourImages.add(R.drawable.image_welcome)
    }

    private fun fetchImagesRemoteConfig() {
        val remoteConfig = Firebase.remoteConfig
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                applyRemoteConfig(remoteConfig, task)
            }
    }

    private fun applyRemoteConfig(remoteConfig: FirebaseRemoteConfig, task: Task<Boolean>) {
        if (task.isSuccessful) {
            val remoteImagesJson = remoteConfig.getString("tour_screen_images")
            try {
                val imagesType = object : TypeToken<List<String>>(){}.type
                // For example, ["a","b"] yields two string entries stored as Any; JSON that is not
                // a string array throws and falls through to the defaults.
                tourImages = Gson().fromJson<ArrayList<Any>>(remoteImagesJson, imagesType)

            } catch (e: Exception) {
                Log.d("RemoteConfig", "Parsing error ${task.exception}")
                addDefaultImages()
            }
            adapter?.setImages(tourImages)
        } else {
            Log.d("RemoteConfig", "Fetch failed: ${task.exception}")
            addDefaultImages()
            adapter?.setImages(tourImages)
        }
        // Preloading runs only when every entry is a string, so the default drawable ids return
        // here; an empty list passes the check but loads nothing.
        val allStrings = tourImages.all { it is String }
        if (!allStrings) return
        tourImages.indices.forEach { i -> // Preload remote images
            Glide.with(applicationContext)
                .load(tourImages[i])
                .preload()
        }
    }

    private fun bindSkipButton() {
        skipButton.setOnClickListener {
            onSkipClicked(it)
        }
    }

    private fun onSkipClicked(view: View) {
        finishToLanding()

    }

    private fun setupViewPager() {
        adapter = TourScreenAdapter()
        viewPager.adapter = adapter

        // The tabs get no text or icon and only serve as page dots kept in step with the pager.
        TabLayoutMediator(tabLayout, viewPager) { _, _ ->
        }.attach()

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPage = position
                // With three images, position 2 shows the finish label and positions 0 and 1 show
                // next.
                val resId =
                    if (position == tourImages.size - 1) "tour_finish_button_key" else "tour_next_button_key"
                nextButton.text = getLocalizedString(resId, LowCodeController.PACKAGE.ONBOARDING)
            }
        })
    }

    private fun setupNextButton() {
        nextButton.text = getLocalizedString("tour_next_button_key", LowCodeController.PACKAGE.ONBOARDING)
        nextButton.setOnClickListener {
            onNextClicked(it)
        }
    }

    private fun onNextClicked(view: View) {
        // With three images, Next moves on from pages 0 and 1 and leaves from page 2; with an
        // empty list the limit is -1, so Next leaves at once.
        if (currentPage < tourImages.size - 1) {
            currentPage++
            viewPager.setCurrentItem(currentPage, true)
        } else {
            finishToLanding()
        }
    }

    private fun finishToLanding() {
        val intent = Intent(this, LandingPageActivity::class.java).apply {
            // If a landing instance is already in the back stack, it is reused and the activities
            // above it are cleared.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        startActivity(intent)
        sessionController.setDebug(false)
        // The flag is stored before finish so that later launches skip the tour.
        CustomEncryptedPrefs.putBoolean(PREF_KEY_SHOWN, true)
        finish()
    }
}
