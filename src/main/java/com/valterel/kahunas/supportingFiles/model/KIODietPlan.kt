package com.valterel.kahunas.supportingFiles.model

/** A diet plan as the server sends it. */
data class KIODietPlan(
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
    var diet_days: ArrayList<KIODietDay>? = null
) : KIOPlan() {
    // Without a planId of its own, a plan is known by its uuid, else its id (as a notification knows it).
    init {
        // An empty uuid counts as missing, so id is used. A planId the server sent is kept.
        if (planId == null) planId = uuid?.takeIf { it.isNotEmpty() } ?: id
    }

    override val docAttached: String?
        get() = document_attached

    /** The day's own title ("Day 1", "Monday"...), which the shopping list matches foods by. */
    override fun getDayTitle(index: Int): String? = diet_days?.getOrNull(index)?.diet_plan_day

    /**
     * Counts diet_days. With none it is 0, and getDayTitle returns null for every index.
     */
    override val numberOfDays: Int
        get() = diet_days?.size ?: 0
}
