package com.valterel.kahunas.supportingFiles.model

/** A row with a title and macros: a meal or a food, as DietMacrosAdapter lists them. */
abstract class KIODietMacrosItem {
    /**
     * The macros are text. itemTitle is the row's heading, whatever the subclass names it.
     */
    abstract var calories: String?
    abstract var carbohydrate: String?
    abstract var protein: String?
    abstract var fat: String?
    abstract val itemTitle: String?
}
