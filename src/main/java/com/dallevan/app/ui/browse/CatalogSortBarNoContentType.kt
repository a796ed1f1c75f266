/*
 * One shared, stateless object is reached through INSTANCE; because it ignores the item, every
 * item gets the same null content type.
 */
package com.dallevan.app.ui.browse

import kotlin.jvm.internal.Lambda

/**
 * Default mapping that returns null for every item, whatever its value.
 */
class CatalogSortBarNoContentType : Lambda<Void?>(1), Function1<Any?, Void?> {
    override operator fun invoke(item: Any?): Void? = null

    companion object {
        @JvmField
        val INSTANCE = CatalogSortBarNoContentType()
    }
}
