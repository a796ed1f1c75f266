/*
 * Captures fourteen hero section values so they can be supplied later as a (Composer, Int) -> Unit
 * lambda; each invoke forwards them, with the composer and change flags, to heroSectionContent14.
 */
package com.dallevan.app.ui.home

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

// Holds the captured hero section arguments and forwards them together with the composer.
class HeroSectionLambda14(
    val items: List<*>,
    val requester: FocusRequester,
    val onSelect: Function1<*, *>,
    val onFocus: Function1<*, *>,
    val onKey: Function1<*, *>,
    val modifier: Modifier,
    val content: Function2<*, *, *>,
    val requester2: FocusRequester,
    val onPlay: Function0<*>,
    val onBack: Function0<*>,
    val ids: Set<*>,
    val index: Int,
    val count: Int,
    val page: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The order must match heroSectionContent14's parameters, because two FocusRequesters,
        // three Function1s and three Ints share types, so a swap would still compile.
        return heroSectionContent14(items, requester, onSelect, onFocus, onKey, modifier, content, requester2, onPlay, onBack, ids, index, count, page, composer, changed)
    }
}
