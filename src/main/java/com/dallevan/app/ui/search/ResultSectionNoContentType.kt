package com.dallevan.app.ui.search

import com.dallevan.app.data.model.Content
import kotlin.jvm.functions.Function1

// Default content type for result grid items: always null.
object ResultSectionNoContentType : Function1<Content, Nothing?> {
    /**
     * Returns null for every item, so all results share one content type.
     */
    override operator fun invoke(content: Content) = null
}
