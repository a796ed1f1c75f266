package com.dallevan.app.ui.search

/** Default per-item lambda for items(): returns null for every item. */
object DefaultItemKey : Function1<Any?, Any?> { override fun invoke(item: Any?): Any? = null }
