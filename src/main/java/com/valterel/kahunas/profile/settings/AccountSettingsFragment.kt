/*
 * Fills two spinners, one with the three themes and one with every time zone ID the JVM knows,
 * selects the values kept through DataManager, and then listens for changes. A new theme is saved
 * and handed to KIOThemeManager; a new zone is saved and applied at once with applyTimezone.
 * setData must run after the adapters are set, since it selects by index into these same lists.
 */
package com.valterel.kahunas.profile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.valterel.kahunas.databinding.FragmentAccountSettingsBinding
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import org.joda.time.DateTimeZone
import java.util.TimeZone

/** The "Settings" tab: the app theme and the time zone, applied when chosen and kept on the device. */
class AccountSettingsFragment : Fragment() {

    companion object {
        /**
         * Order matters: index 0, System, is the fallback when no theme is kept or the kept one is
         * not in the list.
         */
        val themes = listOf("System", "Light", "Dark")

        const val timezoneKey = "AccountSettings.timezone"

        /** Makes this time zone the app's, for dates shown and sent. */
        fun applyTimezone(id: String) {
            // TimeZone returns GMT for an ID it does not know. Both the Java default and the Joda
            // default are set, so dates made through either library agree.
            val timeZone = TimeZone.getTimeZone(id)
            TimeZone.setDefault(timeZone)
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(timeZone))
        }
    }

    private var binding: FragmentAccountSettingsBinding? = null

    /**
     * Read once per fragment; spinner positions index directly into this list.
     */
    private val timezones = TimeZone.getAvailableIDs().toList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAccountSettingsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.themeSpinner.adapter = adapter(themes)
        binding.timezoneSpinner.adapter = adapter(timezones)
        setData()

        // A spinner reports its first selection too; only a change of the kept value does anything.
        onSelected(binding.themeSpinner) { position ->
            if (themes[position] != savedTheme()) {
                DataManager.shared.saveString(themes[position], KIOThemeManager.appThemeKey)
                KIOThemeManager.shared.setAppTheme()
            }
        }
        onSelected(binding.timezoneSpinner) { position ->
            if (timezones[position] != savedTimezone()) {
                DataManager.shared.saveString(timezones[position], timezoneKey)
                applyTimezone(timezones[position])
            }
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /** Shows the kept theme and time zone; before the tab has its view, the view shows them when made. */
    fun setData() {
        val binding = binding ?: return
        // indexOf gives -1 for a value that is not in the list, and coercing selects the first
        // entry instead; for example, a kept zone ID that this device lacks shows the first
        // available ID without saving it.
        binding.themeSpinner.setSelection(themes.indexOf(savedTheme()).coerceAtLeast(0))
        binding.timezoneSpinner.setSelection(timezones.indexOf(savedTimezone()).coerceAtLeast(0))
    }

    private fun savedTheme(): String = DataManager.shared.getSavedString(KIOThemeManager.appThemeKey) ?: themes[0]

    /**
     * With no zone kept, the current default counts as the chosen zone, so the spinner's first
     * report of that position saves nothing.
     */
    private fun savedTimezone(): String = DataManager.shared.getSavedString(timezoneKey) ?: TimeZone.getDefault().id

    private fun adapter(items: List<String>) =
        ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, items).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

    private fun onSelected(spinner: Spinner, action: (Int) -> Unit) {
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = action(position)

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }
}
