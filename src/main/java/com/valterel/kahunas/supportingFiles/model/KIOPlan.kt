package com.valterel.kahunas.supportingFiles.model

/**
 * Common shape for plans; numberOfDays bounds the index passed to getDayTitle.
 */
abstract class KIOPlan() {
    abstract var created_on: String?
    abstract var attachments: ArrayList<String>?
    abstract var uuid: String?
    abstract var type: String?
    abstract var title: String?
    abstract var status: String?
    abstract var updated_on: String?

    abstract fun getDayTitle(index: Int): String?

    abstract val docAttached: String?

    abstract val planId: String?

    abstract val numberOfDays: Int
}
