package com.dravinor.animem2o.helpers;

import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions type that GlideRequests keeps as its stored options; other RequestOptions are
 * copied onto a new instance through the inherited apply.
 */
public final class GlideOptions extends RequestOptions
{
}
