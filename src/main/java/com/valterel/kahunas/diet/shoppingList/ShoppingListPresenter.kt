/*
 * Holds the back button, two recycler views and title view looked up from the fragment's view, and
 * tints the back button with the theme accent color.
 */
package com.valterel.kahunas.diet.shoppingList

import android.content.res.ColorStateList
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager

class ShoppingListPresenter(var controller: ShoppingListFragment) {

    /**
     * Nullable, since findViewById returns null for an id absent from the layout.
     */
    var backButton: ImageButton? = null
    var daysRecyclerView :RecyclerView? =  null
    var dataRecyclerView: RecyclerView? =  null
    var titleTextView : TextView? = null

    init {
        initUI()
        setTheme()
    }

    private fun initUI(){
        // The !! throws unless the fragment's view already exists when this presenter is
        // constructed.
        backButton = controller.view!!.findViewById(R.id.back_button)
        daysRecyclerView = controller.view!!.findViewById(R.id.days_recycler_view)
        dataRecyclerView= controller.view!!.findViewById(R.id.food_data_recycler_view)
        titleTextView= controller.view!!.findViewById(R.id.title_text_view)
    }

    private fun setTheme(){
        val color = KIOThemeManager.shared.accentColor()
        // With no accent color, the back button keeps the tint from its layout.
        if (color != null)
            backButton?.imageTintList = ColorStateList.valueOf(color)
    }

}
