/*
 * Feeds a manual-review screen that shows labels and a full-screen map. The map data is the
 * uiDataObserver given at construction, and the map title is always null. Labels are built from
 * mapValues, and the object data provider is fixed once, when the provider is created.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.lowcode.controller.FullScreenMapDataProvider
import com.lornedor.foundation.lowcode.controller.LabelMapScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider

class ManualReviewDataProvider(
  context: Context,
  stageName: String,
  override var action: (Any?) -> Unit,
  private val mapValues: Map<*, *>,
  private val uiDataObserver: LiveData<Pair<String?, List<String>>?>,
  override var bottomButtonAction: ((Any?) -> Unit)?,
  override var topButtonAction: (Any?) -> Unit,
): OnboardingDataProvider(context, stageName, action, null), LabelMapScreenDataProvider,
  FullScreenMapDataProvider, StickyButtonActionDataProvider {

  // Resolved once at construction, falling back to this provider
  private var dataProvider: ObjectDataProvider = super.objectDataProvider ?: this

  override fun getDataProvider(): ObjectDataProvider {
    return dataProvider
  }

  override fun getMapTitle(): String? {
    return null
  }

  override fun getMapData(): LiveData<Pair<String?, List<String>>?>? {
    return uiDataObserver
  }

  /**
   * Each label shows its value's text.
   */
  override fun getLabels(): Map<String, LiveData<String>> {
    // Each call builds new LiveData objects from the current entries. Keys go through toString, so
    // two keys with the same text keep only the later value, and null values become empty strings;
    // for example {1: 5, "a": null} gives {"1": "5", "a": ""}.
    return mapValues.entries.associate { (key, value) -> key.toString() to MutableLiveData(value?.toString().orEmpty()) }
  }
}
