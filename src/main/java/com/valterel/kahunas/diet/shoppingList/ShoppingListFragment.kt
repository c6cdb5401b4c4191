/*
 * Inflates the shopping list layout, parses the "dietplan" JSON argument into a KIODietPlan,
 * stores it in a fragment-scoped ShoppingListViewModel and builds a ShoppingListProvider over
 * both.
 */
package com.valterel.kahunas.diet.shoppingList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.google.gson.Gson

class ShoppingListFragment: Fragment() {

    private lateinit var viewModel : ShoppingListViewModel
    private lateinit var provider : ShoppingListProvider

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shopping_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same instance is returned across configuration changes.
        val viewModel = ViewModelProvider(this).get(ShoppingListViewModel::class.java)

        this.viewModel = viewModel
        // requireArguments throws if the fragment has no arguments, and a missing "dietplan" key
        // gives null here.
        val jsonString = requireArguments().getString("dietplan")
        val gson = Gson()
        val dietplanData = gson.fromJson(jsonString, KIODietPlan::class.java)
        viewModel.setCurrentDietPlan(dietplanData)
        // Created after the plan is set, so the provider gets a view model that already holds it.
        provider = ShoppingListProvider(this, viewModel)
    }
}
