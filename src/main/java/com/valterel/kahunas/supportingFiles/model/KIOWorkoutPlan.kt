package com.valterel.kahunas.supportingFiles.model

/** A workout plan as the server sends it. */
data class KIOWorkoutPlan(
    var id: String? = null,
    override var created_on: String? = null,
    override var updated_on: String? = null,
    override var status: String? = null,
    override var type: String? = null,
    override var attachments: ArrayList<String>? = null,
    override var uuid: String? = null,
    var plan_name: String? = null,
    override var title: String? = null,
    var introduction_video: String? = null,
    var introduction_text: String? = null,
    var workout_plans_simple: String? = null,
    var document_attached: String? = null,
    var assigned: String? = null,
    var days: String? = null,
    var notes: String? = null,
    var progressVisibility: Boolean = false,
    var workout_plans: ArrayList<KIOWorkout>? = null
) : KIOPlan() {
    /** Its uuid, else its id (a notification knows a plan by id alone). */
    override val planId: String?
        get() = uuid?.takeIf { it.isNotEmpty() } ?: id

    /**
     * document_attached under the name KIOPlan reads.
     */
    override val docAttached: String?
        get() = document_attached

    /**
     * The day's title falls back to its name. An index past the last day gives null.
     */
    override fun getDayTitle(index: Int): String? = workout_plans?.getOrNull(index)?.let { it.day ?: it.name }

    /**
     * A plan with no day list counts 0 days.
     */
    override val numberOfDays: Int
        get() = workout_plans?.size ?: 0

    /** The same plan is the same uuid, whatever the screen has set on it (progressVisibility). */
    override fun equals(other: Any?): Boolean = other is KIOWorkoutPlan && other.uuid == uuid

    /**
     * Matches equals: it uses only uuid, and a null uuid hashes to 0, so two plans without a uuid
     * are equal.
     */
    override fun hashCode(): Int = uuid.hashCode()
}
