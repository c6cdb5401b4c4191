/*
 * Moves the user from the given activity to the coach, client or login screen, based on the
 * signed-in user's role.
 */
package com.valterel.kahunas.supportingFiles

import androidx.appcompat.app.AppCompatActivity
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.coach.CoachActivity
import com.valterel.kahunas.login.LoginActivity
import com.valterel.kahunas.supportingFiles.Extensions.switchToActivity

class KIOSceneDelegate {

	companion object{
		val shared: KIOSceneDelegate by lazy { KIOSceneDelegate() }
	}

	fun setCurrentActivityFrom(currentActivity: AppCompatActivity) {
		val currentUser = DataManager.shared.currentUser
		// Coach wins when both flags are set; no user, or neither flag, leads to login.
		if(currentUser?.isCoach == true) {
			currentActivity.switchToActivity(CoachActivity::class.java)
		} else if (DataManager.shared.currentUser?.isClient == true) {
			currentActivity.switchToActivity(ClientActivity::class.java)
		} else {
			currentActivity.switchToActivity(LoginActivity::class.java)
		}
	}
}
