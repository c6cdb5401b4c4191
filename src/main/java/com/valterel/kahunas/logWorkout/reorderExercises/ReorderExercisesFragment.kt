/*
 * Shows the workout's top exercises in a draggable list and returns their new order to the
 * previous screen. The workout arrives as JSON. Its list is copied into the adapter, so drags
 * reorder only the copy and the untouched original can be sent back next to it. Drags start only
 * from a row's handle: the handle's touch calls the adapter's startDrag hook, and the hook
 * forwards to the ItemTouchHelper. Each move then swaps items in the adapter's list.
 */
package com.valterel.kahunas.logWorkout.reorderExercises

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.LogWorkoutProvider
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.model.KIOWorkout
import com.google.gson.Gson

/**
 * The exercises of the workout being logged (argument "workout", JSON), one row per exercise or
 * superset, dragged by their handles into a new order. Save hands the log screen the pair (new
 * order, old order) under RESULT_FROM_REORDER_EXERCISES; back leaves the order as it was.
 */
class ReorderExercisesFragment : Fragment() {

    val adapter = ExercisesAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_reorder_exercises, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument gives Gson a null string, which yields null, so the screen opens with
        // an empty list.
        val workout = Gson().fromJson(arguments?.getString("workout"), KIOWorkout::class.java)
        val original = workout?.exercises_list ?: arrayListOf()
        // This is a fresh list, so moving rows never changes `original`, which is returned later
        // as the old order.
        adapter.items = ArrayList(original)

        view.findViewById<TextView>(R.id.title_text_view).text = "Reorder exercises"
        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener { findNavController().navigateUp() }
        val recycler = view.findViewById<RecyclerView>(R.id.recycler_view)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter
        // Rows can be dragged up or down only; the swipe directions are 0, so swiping does
        // nothing.
        val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            // Long press is off, so a drag can begin only through startDrag from the handle.
            override fun isLongPressDragEnabled() = false
            override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                // During layout either position can be NO_POSITION (-1); onRowMoved's range check
                // ignores such moves.
                adapter.onRowMoved(from.bindingAdapterPosition, to.bindingAdapterPosition)
                return true
            }
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        })
        touchHelper.attachToRecyclerView(recycler)
        // The hook is set after the helper is attached, so a handle touch always reaches an
        // attached helper.
        adapter.startDrag = { touchHelper.startDrag(it) }

        view.findViewById<View>(R.id.reorder_save_button).setOnClickListener {
            // The result is put on the entry below this one, where the log screen reads it under
            // that key once it is shown again.
            findNavController().previousBackStackEntry?.savedStateHandle
                ?.set(LogWorkoutProvider.RESULT_FROM_REORDER_EXERCISES, Pair(ArrayList(adapter.items), original))
            findNavController().navigateUp()
        }
    }

    /** A row per top exercise (its superset's names beneath), with the handle that starts a drag. */
    class ExercisesAdapter : RecyclerView.Adapter<ExercisesAdapter.Holder>() {
        var items: ArrayList<KIOExercise> = arrayListOf()
        var startDrag: ((RecyclerView.ViewHolder) -> Unit)? = null

        fun onRowMoved(from: Int, to: Int) {
            if (from !in items.indices || to !in items.indices) return
            // Removing and reinserting moves a row and shifts the rows between: [A, B, C] moved
            // from 0 to 2 becomes [B, C, A].
            items.add(to, items.removeAt(from))
            notifyItemMoved(from, to)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_section, parent, false))

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val exercise = items[position]
            holder.itemView.findViewById<TextView>(R.id.title_text_view).text = exercise.exercises ?: exercise.name ?: ""
            holder.itemView.findViewById<TextView>(R.id.subtitle_text_view).text =
                exercise.sub_exercise?.joinToString(", ") { it.exercises ?: it.name ?: "" } ?: ""
            val handle = holder.itemView.findViewById<View>(R.id.drag_handle)
            handle.visibility = View.VISIBLE
            // Returning false leaves the touch unconsumed. ACTION_DOWN alone starts the drag, and
            // the helper takes over the gesture from there.
            handle.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) startDrag?.invoke(holder)
                false
            }
        }

        override fun getItemCount() = items.size

        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
