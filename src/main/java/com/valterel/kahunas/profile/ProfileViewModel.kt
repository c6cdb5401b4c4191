/*
 * ProfileFragment gets this scoped to itself; it holds no state.
 */
package com.valterel.kahunas.profile

import androidx.lifecycle.ViewModel

class ProfileViewModel : ViewModel()
