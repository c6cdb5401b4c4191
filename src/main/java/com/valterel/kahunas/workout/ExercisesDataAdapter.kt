/*
 * Shows a list of exercises from one group, identified by topPosition, as RecyclerView rows in one
 * of three modes: loggable, editable or read-only. onBindViewHolder fills the display fields
 * through the holder's bind, then chooses the mode, with loggable checked before editable.
 * Loggable rows host a nested list of logged sets, which can be added to or swiped away, and each
 * such change is saved through LogWorkoutProvider.instance?.saveWorkout(). Deleting, reordering
 * and choosing a row are left to the callbacks passed in, and deletions get a (topPosition,
 * position) pair.
 */
package com.valterel.kahunas.workout

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.LogSetAdapter
import com.valterel.kahunas.logWorkout.LogWorkoutFragment
import com.valterel.kahunas.logWorkout.LogWorkoutProvider
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showInfoMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.uiUtils.SwipeHelper
import com.google.gson.Gson
import com.stfalcon.imageviewer.StfalconImageViewer

/**
 * topPosition is handed back unchanged in delete pairs and navigation bundles, and destination is
 * used only by the editable superset entry. loggable defaults to false, so callers may leave it
 * out.
 */
class ExercisesDataAdapter(
    var array: ArrayList<KIOExercise>,
    var topPosition: Int,
    var loggable: Boolean = false,
    var editable: Boolean,
    var deleteExercise: ((Pair<Int,Int>) -> Unit)?,
    var reorderCallback: (() -> Unit)?,
    var clickCallback: ((KIOExercise, Int) -> Unit)?,
    var destination: Int?

) : RecyclerView.Adapter<ExercisesDataAdapter.ExerciseDataHolder>() {

    /**
     * One layout serves all rows, picked by loggable alone. The holder looks up many views with ?.
     * so that ids present in only one of the two layouts are simply skipped.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseDataHolder {
        if (loggable){
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_exercise_loggable, parent, false)
            return ExerciseDataHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_exercise, parent, false)
            return ExerciseDataHolder(view)
        }
    }

    /**
     * The separator is set in both branches, so a holder that was last and is rebound after the
     * list grows shows it again. For example, with 3 items, position 2 gets GONE and positions 0
     * and 1 get VISIBLE.
     */
    override fun onBindViewHolder(holder: ExerciseDataHolder, position: Int) {
        val item = array[position]
        holder.bind(item)
        if (position == this.array.size - 1) {
            holder.itemView.findViewById<View>(R.id.bottom_separator).visibility = View.GONE
        }
        else {
            holder.itemView.findViewById<View>(R.id.bottom_separator).visibility = View.VISIBLE
        }
        // loggable wins if both flags are set. With neither flag, the options button and the set
        // log area are hidden and the row is display-only.
        if (loggable){
            holder.setLoggable(item, topPosition, position, deleteExercise, reorderCallback)
        } else if (editable){
            holder.setEditable(topPosition, position, reorderCallback, deleteExercise, destination)
         } else {
            holder.itemView.findViewById<ImageView>(R.id.option_button).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.log_sets_view)?.visibility = View.GONE
        }
        // The callback gets the item and the position as they were at bind time. With a null
        // clickCallback a tap does nothing.
        holder.itemView.setOnClickListener {
            clickCallback?.invoke(item, position)
        }
    }

    override fun getItemCount(): Int {
        return this.array.size
    }

    // Every row has its own view type, so holders are never shared between positions
    override fun getItemViewType(position: Int): Int {
        return position
    }

     /**
      * Holds no cached views; every method finds its views again through itemView on each call.
      */
     class ExerciseDataHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The accent tint is applied only when the theme returns a colour; otherwise the layout's
         * own tints stay.
         */
        fun bind(item: KIOExercise) {
            val accentColor = KIOThemeManager.shared.accentColor()
            if (accentColor != null){
                itemView.findViewById<ImageButton>(R.id.video_button).imageTintList = ColorStateList.valueOf(accentColor)
                itemView.findViewById<ImageView>(R.id.option_button).imageTintList = ColorStateList.valueOf(accentColor)
                itemView.findViewById<ImageView>(R.id.more_info_button)?.imageTintList = ColorStateList.valueOf(accentColor)
                itemView.findViewById<CheckBox>(R.id.bodyweight_checkbox)?.buttonTintList = ColorStateList.valueOf(accentColor)
                itemView.findViewById<Button>(R.id.add_set_button).setTextColor(accentColor)
            }

            // The exercises field is preferred over name. For example, exercises null and name
            // "Squat" shows "Squat", and both null shows an empty string.
            itemView.findViewById<TextView>(R.id.exercise_name_text_view).text = item.exercises ?: (item.name ?: "")
            itemView.findViewById<TextView>(R.id.sets_text_view).text = item.sets ?: ""
            itemView.findViewById<TextView>(R.id.reps_text_view).text = item.reps ?: ""

            // Each of these hides its own container when the value is null or empty.
            setRir(item.rir)
            setRest(item.rest_period)
            setIntensity(item.intensity)
            setRpe(item.rpe)
            setTempo(item.tempo)

            // Newlines become <br> before parsing, because HTML treats a bare newline as ordinary
            // whitespace. So "a\nb" shows on two lines.
            if (item.notes.isNullOrEmpty()){
                itemView.findViewById<LinearLayout>(R.id.notes_view)?.visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.notes_view)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.notes_text_view)?.text = Html.fromHtml((item.notes ?: "").replace("\n", "<br>"))
            }

            // video takes precedence over video_value. Only when both are null or empty does the
            // button fall back to showing the image, if one exists. With no image either, it is
            // INVISIBLE and keeps its space.
            val mediaString = (item.video ?: item.video_value)

            if (mediaString.isNullOrEmpty()){
                itemView.findViewById<ImageButton>(R.id.video_button).visibility = View.INVISIBLE
                if (!item.image.isNullOrEmpty()){
                    itemView.findViewById<ImageButton>(R.id.video_button).visibility = View.VISIBLE
                    itemView.findViewById<ImageButton>(R.id.video_button).setOnClickListener {
                        // Opens a one-image viewer. Glide loads the URL through ApiHelper's
                        // header-adding wrapper, and a long press shares the photo.
                        StfalconImageViewer.Builder<String>(itemView.context, listOf(item.image ?: "")) { view, image ->
                            Glide.with(view.context)
                                .load(ApiHelper().getUrlWithHeaders(image))
                                .into(view)

                            view.setOnLongClickListener { // manage long clicks
                                AttachmentsHelper.sharePhoto(image, view.context)
                                true
                            }
                        }
                            .withStartPosition(0)
                            .withHiddenStatusBar(false)
                            .show()
                    }
                }
            } else {
                // Here mediaString is non-empty, so the button plays it as a video instead of
                // showing the image.
                itemView.findViewById<ImageButton>(R.id.video_button).visibility = View.VISIBLE
                itemView.findViewById<ImageButton>(R.id.video_button).setOnClickListener {
                    AttachmentsHelper.playVideo(mediaString, itemView.findViewById<ImageButton>(R.id.video_button).context)
                }
            }
        }

        /**
         * Writes the value to both text views (either may be missing from the layout) and hides
         * the container when the value is null or empty. setRest, setIntensity, setRpe and
         * setTempo follow the same pattern with their own ids.
         */
        fun setRir(value: String?){
            itemView.findViewById<TextView>(R.id.rir_text_view)?.text = value ?: ""
            itemView.findViewById<TextView>(R.id.rir_text_view_second)?.text = value ?: ""
            itemView.findViewById<LinearLayout>(R.id.rir_view)?.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        fun setRest(value: String?){
            itemView.findViewById<TextView>(R.id.rest_text_view)?.text = value ?: ""
            itemView.findViewById<TextView>(R.id.rest_text_view_second)?.text = value ?: ""
            itemView.findViewById<LinearLayout>(R.id.rest_view)?.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        fun setIntensity(value: String?){
            itemView.findViewById<TextView>(R.id.intensity_text_view)?.text = value ?: ""
            itemView.findViewById<TextView>(R.id.intensity_text_view_second)?.text = value ?: ""
            itemView.findViewById<LinearLayout>(R.id.intensity_view)?.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        fun setRpe(value: String?){
            itemView.findViewById<TextView>(R.id.rpe_text_view)?.text = value ?: ""
            itemView.findViewById<TextView>(R.id.rpe_text_view_second)?.text = value ?: ""
            itemView.findViewById<LinearLayout>(R.id.rpe_view)?.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        fun setTempo(value: String?){
            itemView.findViewById<TextView>(R.id.tempo_text_view)?.text = value ?: ""
            itemView.findViewById<TextView>(R.id.tempo_text_view_second)?.text = value ?: ""
            itemView.findViewById<LinearLayout>(R.id.tempo_view)?.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        /**
         * Sets up a loggable row: info button, nested set list, add and swipe-delete of sets, a
         * six-item options menu, user notes, the bodyweight toggle and edit-mode hiding. The
         * callbacks and indices come from the adapter so the menu can report back which row it
         * belongs to.
         */
        fun setLoggable(exercise: KIOExercise, topPosition: Int, position: Int, deleteExercise: ((Pair<Int,Int>) -> Unit)?, reorderCallback: (() -> Unit)?){
            itemView.findViewById<ImageView>(R.id.option_button).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.more_info_button)?.visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.more_info_button)?.setOnClickListener {
                itemView.context.getActivity()?.let {
                    // The message title falls back from exercises to name, like the row title in
                    // bind.
                    it.showInfoMessage(exercise.exercises ?: exercise.name, exercise.moreInfoString)
                }
            }

            itemView.findViewById<LinearLayout>(R.id.log_sets_view)?.visibility = View.VISIBLE

            // A new LogSetAdapter is built over this exercise on each bind, so the nested list
            // reflects the exercise's current sets.
            itemView.findViewById<RecyclerView>(R.id.sets_recycler).adapter = LogSetAdapter(exercise)
            itemView.findViewById<Button>(R.id.add_set_button).setOnClickListener {
                // The exercise is mutated and saved first, then the new last row is announced.
                // With 3 sets after addSet, index 2 is inserted; if logged_sets is still null, (1)
                // - 1 gives 0.
                exercise.addSet()
                LogWorkoutProvider.instance?.saveWorkout()
                itemView.findViewById<RecyclerView>(R.id.sets_recycler).adapter?.notifyItemInserted((exercise.logged_sets?.size ?: 1) - 1)
            }

            // Swiping a logged set reveals a delete button
            val swipeHelper = object : SwipeHelper(itemView.findViewById(R.id.sets_recycler)) {

                // position is the swiped row within the nested set list, and it indexes
                // logged_sets directly.
                override fun instantiateUnderlayButton(
                    position: Int
                ): List<UnderlayButton> {

                    val deleteButton = UnderlayButton(
                        itemView.context!!,
                        "Delete",
                        14.0f,
                        android.R.color.holo_red_light,
                        object : UnderlayButtonClickListener {
                            // The set is removed and the workout saved, then the whole nested list
                            // is redrawn, because the rows after the removed one shift down.
                            override fun onClick() {
                                exercise.logged_sets?.removeAt(position)
                                LogWorkoutProvider.instance?.saveWorkout()
                                itemView.findViewById<RecyclerView>(R.id.sets_recycler).adapter?.notifyDataSetChanged()
                            }
                        }
                    )
                    return listOf(deleteButton)
                }
            }

            // Attaches the swipe handling above to the nested set list of this row.
            val itemTouchhelper = ItemTouchHelper(swipeHelper)
            itemTouchhelper.attachToRecyclerView(itemView.findViewById(R.id.sets_recycler))

            itemView.findViewById<ImageView>(R.id.option_button).setOnClickListener {
                // The menu item ids 1–6 are the keys the when below matches on, so a new entry
                // needs both an id here and a branch there.
                val popup = PopupMenu(itemView.context, itemView.findViewById<ImageView>(R.id.option_button))
                popup.menu.add(0, 1, 1, "History")
                popup.menu.add(0, 2, 2, "Add notes")
                popup.menu.add(0, 3, 3, "Swap")
                popup.menu.add(0, 4, 4, "Reorder")
                popup.menu.add(0, 5, 5, "Superset")
                popup.menu.add(0, 6, 6, "Delete")
                popup.setOnMenuItemClickListener { menuItem ->
                    when(menuItem.itemId) {
                        1 -> {
                            openHistory(exercise)
                        }
                        2 -> {
                            addNotes(exercise)
                        }
                        3 -> {
                            // Swap opens the add-exercise screen with the swap action plus both
                            // the group index and this row's index.
                            itemView.context.getActivity()?.topNavController()?.navigateTo(
                                R.id.addExerciseFragment, bundleOf(
                                    Pair("action", LogWorkoutProvider.RESULT_FROM_SWAP_EXERCISE),
                                    Pair("topPosition", topPosition),
                                    Pair("position", position)
                                )
                            )
                        }
                        4 -> {
                           reorderCallback?.invoke()
                        }
                        5 -> {
                            // Superset passes only topPosition with the add action, so no single
                            // row is named.
                            itemView.context.getActivity()?.topNavController()?.navigateTo(
                                R.id.addExerciseFragment, bundleOf(
                                    Pair("action", LogWorkoutProvider.RESULT_FROM_ADD_EXERCISE),
                                    Pair("topPosition", topPosition)
                                )
                            )
                        }
                        6 -> {
                           // The row is not removed here; removal is up to the callback.
                           deleteExercise?.invoke(Pair(topPosition, position))
                        }
                    }
                    // Returning true marks the click as handled.
                    true
                }

                popup.show()
            }

            // The notes box shows only when userNotes is non-empty. addNotes opens it for a null or
            // empty value, a null one becoming an empty string.
            if (exercise.userNotes.isNullOrEmpty()){
                itemView.findViewById<LinearLayout>(R.id.user_notes_view).visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.user_notes_view).visibility = View.VISIBLE
                itemView.findViewById<EditText>(R.id.user_notes_input_text).setText(exercise.userNotes ?: "")
                // Each edit is copied straight into exercise.userNotes. Nothing is saved here.
                itemView.findViewById<EditText>(R.id.user_notes_input_text)?.addTextChangedListener(afterTextChanged = {
                    exercise.userNotes = it.toString()
                })
            }

            // A null bodyweight shows unchecked. A toggle stores the new value and redraws the
            // whole nested set list.
            itemView.findViewById<CheckBox>(R.id.bodyweight_checkbox).isChecked = exercise.bodyweight ?: false
            itemView.findViewById<CheckBox>(R.id.bodyweight_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                exercise.bodyweight = isChecked
                itemView.findViewById<RecyclerView>(R.id.sets_recycler).adapter?.notifyDataSetChanged()
            }

            // isEditMode is a shared flag on LogWorkoutFragment, read at bind time. It hides the
            // sets, reps and info views on top of the setup above.
            if (LogWorkoutFragment.isEditMode) {
                itemView.findViewById<LinearLayout>(R.id.sets_view)?.visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.reps_view)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.more_info_button)?.visibility = View.GONE
            }
        }

        /**
         * Both the current user and the exercise are sent to the details screen as Gson JSON
         * strings under "user" and "exercise".
         */
        private fun openHistory(item: KIOExercise){
            val args = Bundle().apply {
                putString("user", Gson().toJson(DataManager.shared.currentUser))
                putString("exercise", Gson().toJson(item))
            }
            itemView.context.getActivity()?.topNavController()?.navigateTo(R.id.exerciseDetailsFragment, args)
        }

        private fun addNotes(item: KIOExercise){
            // Only a null or empty value opens the box, as the box is hidden then. A note already
            // written is left as it is.
            if (item.userNotes.isNullOrEmpty()){
               item.userNotes = ""
               itemView.findViewById<LinearLayout>(R.id.user_notes_view).visibility = View.VISIBLE
            }
            // Edits in the box are copied back into item.userNotes, the same way as in
            // setLoggable.
            itemView.findViewById<EditText>(R.id.user_notes_input_text)?.addTextChangedListener(afterTextChanged = {
                item.userNotes = it.toString()
            })
            // The cursor is tinted only when an accent colour exists.
            val accentColor = KIOThemeManager.shared.accentColor()
            if (accentColor != null){
                itemView.findViewById<EditText>(R.id.user_notes_input_text)?.setCursorColor(itemView.context, accentColor)
            }
        }

        /**
         * Sets up an editable row: the video button is removed and the options button opens a
         * three-item menu. Delete and reorder go to the callbacks, and the superset entry
         * navigates with destination, which may be null.
         */
        fun setEditable(topPosition: Int, position: Int, reorderCallback: (() -> Unit)?, deleteExercise: ((Pair<Int,Int>) -> Unit)?, destination: Int?){
            itemView.findViewById<ImageView>(R.id.option_button).visibility = View.VISIBLE
            itemView.findViewById<ImageButton>(R.id.video_button).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.option_button).setOnClickListener {
                val popup = PopupMenu(itemView.context, itemView.findViewById<ImageView>(R.id.option_button))
                popup.menu.add(0, 1, 1, "Delete")
                popup.menu.add(0, 2, 2, "Reorder")
                popup.menu.add(0, 3, 3, "Add exercise to Superset")
                popup.setOnMenuItemClickListener { menuItem ->
                    when(menuItem.itemId) {
                        1 -> {
                          // Sends the same (topPosition, position) pair as the loggable menu's
                          // delete.
                          deleteExercise?.invoke(Pair(topPosition, position))
                        }
                        2 -> {
                          reorderCallback?.invoke()
                        }
                        3 -> {
                            // Unlike the loggable superset entry, this bundle also carries
                            // destination.
                            itemView.context.getActivity()?.topNavController()?.navigateTo(
                                R.id.addExerciseFragment, bundleOf(
                                    Pair("action", LogWorkoutProvider.RESULT_FROM_ADD_EXERCISE),
                                    Pair("topPosition", topPosition),
                                    Pair("destination", destination)
                                )
                            )
                        }
                    }
                    true
                }

                popup.show()
            }
        }
    }
}
