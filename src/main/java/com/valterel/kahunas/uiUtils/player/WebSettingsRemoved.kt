package com.valterel.kahunas.uiUtils.player

import android.webkit.WebSettings

/**
 * The render priority setting that PlayerActivity's web view sets is gone from current Android
 * (it had no effect since API 18); this keeps the setting as the no-op it is.
 */
@Suppress("UNUSED_PARAMETER")
var WebSettings.renderPriority: WebSettings.RenderPriority
    get() = WebSettings.RenderPriority.NORMAL
    set(value) {}
