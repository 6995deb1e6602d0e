package com.dravinor.animem2o.helpers;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * RequestBuilder made by GlideRequests.as, so the as* and load results of GlideRequests are of
 * this type.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType>
{

    public GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }
}
