package com.lornedor.foundation.common.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Clase base abstracta para Fragments.
 *
 * baseViewModel está inicializado con un lazy.
 */
abstract class MainBaseFragment: Fragment() {

  /**
   * Built on first read of baseViewModel and scoped to this fragment.
   */
  private val baseViewModelLazy: kotlin.Lazy<SFoundationBaseViewModel> = lazy {
    ViewModelProvider(this, BaseViewModelFactory()).get(SFoundationBaseViewModel::class.java)
  }
  val baseViewModel: SFoundationBaseViewModel get() = baseViewModelLazy.value
}
