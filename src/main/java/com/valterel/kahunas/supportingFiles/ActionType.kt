package com.valterel.kahunas.supportingFiles

/** The kind of an alert's action; Default is a plain one. */
enum class ActionType {
    /**
     * The only kind defined, so every ActionType value is Default.
     */
    Default
}
