// Stand-in for androidx.navigation:navigation-fragment-ktx (not served here): its one extension
// that the app calls, doing what NavHostFragment.findNavController does.
package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

fun Fragment.findNavController(): NavController = NavHostFragment.findNavController(this)
