package com.elbelix.themechange.changer.home

import android.widget.ImageView
import coil.load
import coil.request.CachePolicy
import coil.transform.Transformation

/** Loads the image at [url] into this view with the given cache policies and transformations. */
fun ImageView.loadImage(
    url: String,
    memoryCachePolicy: CachePolicy,
    diskCachePolicy: CachePolicy,
    transformations: List<Transformation>,
) {
    // The policies and the transformations go into the request as they are given; an empty list
    // applies no transformation.
    load(url) {
        memoryCachePolicy(memoryCachePolicy)
        diskCachePolicy(diskCachePolicy)
        transformations(transformations)
    }
}
