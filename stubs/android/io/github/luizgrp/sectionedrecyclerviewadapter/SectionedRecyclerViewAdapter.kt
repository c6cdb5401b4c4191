// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter 3.x, which no registry here serves:
// a RecyclerView adapter that lists its sections one after another, each as an optional header
// row followed by its item rows, with the layouts and holders the section gives.
package io.github.luizgrp.sectionedrecyclerviewadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class SectionParameters private constructor(val itemResourceId: Int?, val headerResourceId: Int?) {
    class Builder {
        private var itemResourceId: Int? = null
        private var headerResourceId: Int? = null
        fun itemResourceId(id: Int) = apply { itemResourceId = id }
        fun headerResourceId(id: Int) = apply { headerResourceId = id }
        fun build() = SectionParameters(itemResourceId, headerResourceId)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

abstract class Section(val sectionParameters: SectionParameters) {
    val hasHeader: Boolean
        get() = sectionParameters.headerResourceId != null

    abstract fun getContentItemsTotal(): Int

    open fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder = throw UnsupportedOperationException("No header")

    open fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {}

    abstract fun getItemViewHolder(view: View): RecyclerView.ViewHolder

    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    /** The rows this section takes: its header, if any, and its items. */
    val sectionItemsTotal: Int
        get() = getContentItemsTotal() + if (hasHeader) 1 else 0
}

class SectionedRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val sections = ArrayList<Section>()

    fun addSection(section: Section): String {
        sections.add(section)
        return sections.size.toString()
    }

    fun removeAllSections() = sections.clear()

    override fun getItemCount(): Int = sections.sumOf { it.sectionItemsTotal }

    /** The section at this row, and the row's place in it (-1 for the header). */
    private fun locate(position: Int): Pair<Int, Int> {
        var start = 0
        sections.forEachIndexed { index, section ->
            if (position < start + section.sectionItemsTotal) {
                val inSection = position - start
                return index to if (section.hasHeader) inSection - 1 else inSection
            }
            start += section.sectionItemsTotal
        }
        throw IndexOutOfBoundsException("No row $position")
    }

    /** Each section's header and items get their own view type: section index * 2, + 1 for items. */
    override fun getItemViewType(position: Int): Int {
        val (index, inSection) = locate(position)
        return index * 2 + if (inSection < 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val section = sections[viewType / 2]
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType % 2 == 0) {
            section.getHeaderViewHolder(inflater.inflate(section.sectionParameters.headerResourceId!!, parent, false))
        } else {
            section.getItemViewHolder(inflater.inflate(section.sectionParameters.itemResourceId!!, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (index, inSection) = locate(position)
        if (inSection < 0) sections[index].onBindHeaderViewHolder(holder)
        else sections[index].onBindItemViewHolder(holder, inSection)
    }
}
