/*
 * Searches foods as the user types and lists them with DietMacrosAdapter. A row tap, a barcode hit
 * or a custom entry all reach AddFoodFragment through openAddFood, which carries the meal position
 * from the arguments. Each text change sends a new ApiClient.searchFood request, and stale drops
 * name-search replies whose query no longer matches the box, so the list reflects the latest text.
 * Barcode searches skip that check and branch on the outcome instead: a hit opens the first food,
 * and a failure opens CreateFoodFragment with the barcode. _binding exists from onCreateView to
 * onDestroyView, and callbacks check it before they touch views.
 */
package com.valterel.kahunas.diet.dietPlan

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.FragmentSearchFoodBinding
import com.valterel.kahunas.diet.DietMacrosAdapter
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse

/**
 * Finds a food for a meal ("selectedMealPosition"): search the food database by name or barcode,
 * then AddFoodFragment for the food picked; or create a food, or a custom entry for the meal.
 */
class SearchFoodFragment : Fragment() {

    /**
     * Null outside the view's lifetime; binding's !! throws if it is used then.
     */
    private var _binding: FragmentSearchFoodBinding? = null
    private val binding get() = _binding!!
    private var selectedMealPosition = 0
    /**
     * Must match the adapter's rows, since the click handler indexes it by row position; showFoods
     * sets both from the same list.
     */
    private var foods = ArrayList<KIODietFood>()
    /**
     * Created with the fragment rather than the view, so it survives view recreation and is
     * reattached in onViewCreated.
     */
    private val adapter = DietMacrosAdapter { position -> openAddFood(foods[position]) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSearchFoodBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Defaults to 0, the first meal, when the argument is absent.
        selectedMealPosition = arguments?.getInt("selectedMealPosition", 0) ?: 0
        binding.foodsRecyclerView.adapter = adapter
        binding.backButton.setOnClickListener { navController()?.popBackStack() }
        binding.clearSearchButton.setOnClickListener { binding.searchInputText.setText("") }
        binding.searchInputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit, including the clear button's setText(""), starts a search; an empty
            // query still calls the API.
            override fun afterTextChanged(s: Editable?) = search(s.toString(), null)
        })
        binding.createFoodButton.setOnClickListener { button ->
            PopupMenu(requireContext(), button).apply {
                menu.add(0, 0, 0, "Create a food")
                menu.add(0, 1, 1, "Custom entry")
                setOnMenuItemClickListener { item ->
                    if (item.itemId == 0) navController()?.navigateTo(R.id.createFoodFragment, Bundle()) else openAddFood(null)
                    true
                }
            }.show()
        }
        binding.imgbarcodescanner.setOnClickListener { askBarcode() }
        // Searches once for the current text so the list is filled on opening.
        search(binding.searchInputText.text.toString(), null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Null when the fragment has no context or no activity is resolved from it; every caller then
     * does nothing.
     */
    private fun navController() = context?.let { Extensions.getActivity(it) }?.let { Extensions.topNavController(it) }

    /** Searches by name, or by barcode; a barcode not found opens CreateFoodFragment with it. */
    fun search(query: String, barcode: String?) {
        // showFoods hides the spinner again; the barcode paths that navigate away return before
        // that and leave it showing.
        binding.progressBar.visibility = View.VISIBLE
        ApiClient.searchFood(query, barcode, 1, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                if (stale(query, barcode)) return
                // Null data yields null from Gson, which orEmpty turns into an empty list.
                val found = Gson().fromJson(response?.data, Array<KIODietFood>::class.java)?.toList().orEmpty()
                // Only barcode searches jump straight to a food; with several matches, the first
                // one is used.
                if (barcode != null && found.isNotEmpty()) {
                    openAddFood(found.first())
                    return
                }
                // A barcode search that succeeds with an empty list lands here and shows the
                // nothing-found view rather than the create screen.
                showFoods(found)
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                if (stale(query, barcode)) return
                // Any failure of a barcode search, whatever its code, opens food creation
                // prefilled with that barcode.
                if (barcode != null) {
                    navController()?.navigateTo(R.id.createFoodFragment, Bundle().apply { putString("barcode", barcode) })
                    return
                }
                // A failed name search shows the nothing-found view.
                showFoods(emptyList())
            }
        })
    }

    /** A name search's reply that comes after the text has changed (or the screen has gone) is dropped. */
    private fun stale(query: String, barcode: String?) =
        _binding == null || (barcode == null && binding.searchInputText.text.toString() != query)

    private fun showFoods(found: List<KIODietFood>) {
        // Checked again because this runs from network callbacks.
        val binding = _binding ?: return
        binding.progressBar.visibility = View.GONE
        foods = ArrayList(found)
        adapter.updateItems(foods)
        binding.nothingFoundView.visibility = if (foods.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun askBarcode() {
        val input = EditText(requireContext()).apply { hint = "Barcode" }
        // An empty entry is ignored. Otherwise the search runs with an empty query and the
        // barcode, so stale never drops it even when the box holds text.
        AlertDialog.Builder(requireContext())
            .setTitle("Barcode")
            .setView(input)
            .setPositiveButton("Search") { _, _ -> input.text.toString().takeIf { it.isNotEmpty() }?.let { search("", it) } }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** AddFoodFragment for this food, or for a custom entry when there is none. */
    private fun openAddFood(food: KIODietFood?) {
        val bundle = Bundle()
        // The meal index is passed on so that AddFoodFragment knows where the food goes.
        bundle.putInt("selectedMealPosition", selectedMealPosition)
        // A null food leaves the "food" key out of the bundle; a food is passed as JSON.
        food?.let { bundle.putString("food", Gson().toJson(it)) }
        navController()?.navigateTo(R.id.addFoodFragment, bundle)
    }
}
