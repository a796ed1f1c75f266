package com.dallevan.app.ui.search

/** Default content type for items(): null for every item. */
object ItemNoContentType : Function1<Any?, Any?> { override fun invoke(item: Any?): Any? = null }
