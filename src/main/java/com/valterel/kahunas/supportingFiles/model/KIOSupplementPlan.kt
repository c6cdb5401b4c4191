package com.valterel.kahunas.supportingFiles.model

/** A supplement plan as the server sends it. */
data class KIOSupplementPlan(
    var id: String? = null,
    override var planId: String? = null,
    override var uuid: String? = null,
    var planName: String? = null,
    override var type: String? = null,
    override var title: String? = null,
    override var status: String? = null,
    override var created_on: String? = null,
    override var updated_on: String? = null,
    override var attachments: ArrayList<String>? = null,
    var document_attached: String? = null,
    var additional_notes: String? = null,
    var supplement_details: ArrayList<KIOSupplement>? = null
) : KIOPlan() {
    // Without a planId of its own, a plan is known by its uuid, else its id (as a notification knows it).
    init {
        // An empty uuid counts as missing, so id is used. A planId the server sent is kept.
        if (planId == null) planId = uuid?.takeIf { it.isNotEmpty() } ?: id
    }

    override val docAttached: String?
        get() = document_attached

    /** A supplement plan is one page, under the plan's title. */
    override fun getDayTitle(index: Int): String? = if (index == 0) title else null

    /**
     * Always one page, however many supplements there are.
     */
    override val numberOfDays: Int
        get() = 1
}
