/*
 * Passes ContentType.TV_SHOW to TypeBrowseViewModel, giving a browse view model fixed to TV shows.
 */
package com.dallevan.app.ui.browse

import android.app.Application
import com.dallevan.app.data.model.ContentType

class TvShowsViewModel(application: Application) : TypeBrowseViewModel(application, ContentType.TV_SHOW)
