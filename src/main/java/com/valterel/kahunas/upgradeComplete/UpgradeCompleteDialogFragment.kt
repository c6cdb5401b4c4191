/*
 * Shows a full-screen dialog listing new features after an upgrade, with close and continue
 * buttons that both dismiss it. The view is inflated through a view binding. onViewCreated then
 * sizes the window, applies the accent colour, wires the buttons and fills a vertical
 * RecyclerView. A nested adapter and view holder turn each UpgradeCompleteModel into a row with an
 * image, title and description.
 */
package com.valterel.kahunas.upgradeComplete

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.FragmentUpgradeCompleteDialogBinding
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.UpgradeCompleteModel

class UpgradeCompleteDialogFragment : DialogFragment() {

    /**
     * Nullable because it only exists once onCreateView has run; every access goes through safe
     * calls, so a call made without a view does nothing.
     */
    private var binding: FragmentUpgradeCompleteDialogBinding? = null

    private var mContext: Context? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentUpgradeCompleteDialogBinding.inflate(layoutInflater)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stretches the dialog window to fill the screen in both directions instead of keeping the
        // default wrapped dialog size.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setTheme()
        initTargets()
        initUpgradeItemsList()
    }

    private fun setTheme() {
        // When the theme manager has no accent colour, the continue button keeps its colour from
        // the layout.
        KIOThemeManager.shared.accentColor()?.let {
            binding?.upgradeCompleteContinueBtn?.setBackgroundColor(it)
        }
    }

    /**
     * Each call to initUpgradeItemsList appends its five entries to this list.
     */
    private var itemsList = ArrayList<UpgradeCompleteModel>()

    private fun initTargets() {
        binding?.upgradeCompleteCloseBtn?.setOnClickListener {
            dismiss()
        }
        binding?.upgradeCompleteContinueBtn?.setOnClickListener {
            dismiss()
        }
    }

    private fun initUpgradeItemsList() {
        itemsList.add(UpgradeCompleteModel("Multi Food Select", "Clients can now add multiple foods by long pressing to select more than one", R.drawable.multifoodselect))
        itemsList.add(UpgradeCompleteModel("Multiple Workout Plans", "You can now add multiple workout plans to your clients for them to choose", R.drawable.multiworkoutplans))
        itemsList.add(UpgradeCompleteModel("Workout Timers", "Clients now have access to workout and rest timers during a workout", R.drawable.workouttimer))
        itemsList.add(UpgradeCompleteModel("Client Data", "If enabled in your account, clients will be able to view all their metrics in graphs", R.drawable.clientdata))
        itemsList.add(UpgradeCompleteModel("Workout Summary", "Your clients can now rate the effort of their workout on completion", R.drawable.workoutsummary))
        // Finds the list by id through the fragment's root view, so this must run after
        // onCreateView has returned that view; the layout runs top to bottom and is not reversed.
        view?.findViewById<RecyclerView>(R.id.recyclerview)?.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = UpgradeCompeleteAdapter(itemsList)
        }
    }

    /**
     * Keeps the list it is given and inflates one row view per holder from the single-item layout.
     */
    class UpgradeCompeleteAdapter(private val itemsList: ArrayList<UpgradeCompleteModel>) : RecyclerView.Adapter<UpgradeCompeleteAdapter.UpgradeCompleteViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpgradeCompleteViewHolder {
            return UpgradeCompleteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.upgrade_complete_single_item, parent, false))
        }

        override fun getItemCount(): Int = itemsList.size

        override fun onBindViewHolder(holder: UpgradeCompleteViewHolder, position: Int) {
            holder.bind(itemsList[position])
        }
        class UpgradeCompleteViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {

            fun bind(item: UpgradeCompleteModel) {
                // The image is set only when the model carries a drawable id; otherwise the
                // ImageView keeps whatever the layout gives it.
                item.image?.let { itemView.findViewById<ImageView>(R.id.item_image).setImageResource(it) }
                itemView.findViewById<TextView>(R.id.item_main_title).text = item.title
                itemView.findViewById<TextView>(R.id.item_main_description).text = item.description
            }
        }
    }

}
