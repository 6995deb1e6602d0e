/*
 * Extends Glide's RequestManager so the request builders these methods return are typed as
 * GlideRequest, and the options it stores are a GlideOptions. as() creates each GlideRequest
 * directly. The as, download and load methods go through the superclass, asDrawable() or
 * downloadOnly() and cast the builder back. The listener and default-option setters return this so
 * calls can be chained.
 */
package com.dravinor.animem2o.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager
{

    public GlideRequests(Glide paramGlide, Lifecycle paramLifecycle, RequestManagerTreeNode paramTreeNode, Context paramContext)
    {
        super(paramGlide, paramLifecycle, paramTreeNode, paramContext);
    }

    @Override
    public void setRequestOptions(RequestOptions paramRequestOptions) {
        // Options that are already a GlideOptions are stored as given; any other RequestOptions
        // are applied onto a fresh GlideOptions, so the stored value is always that type.
        if (paramRequestOptions instanceof GlideOptions) {
            super.setRequestOptions(paramRequestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(paramRequestOptions));
        }
    }

    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> paramRequestListener)
    {
        super.addDefaultRequestListener(paramRequestListener);
        // Returns this as GlideRequests rather than the superclass type, so chained calls keep the
        // narrower type.
        return this;
    }

    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(RequestOptions paramRequestOptions)
    {
        super.applyDefaultRequestOptions(paramRequestOptions);
        return this;
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> paramClass)
    {
        // Each call builds a new GlideRequest bound to this manager, its Glide instance and its
        // context, for resources of the given class.
        return new GlideRequest(this.glide, this, paramClass, this.context);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // super.asBitmap() gets its builder through as(), overridden above, so the object is a
        // GlideRequest and the cast only narrows the type; the other as and downloadOnly casts
        // rest on the same path.
        return ((GlideRequest)super.asBitmap());
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return ((GlideRequest)super.asDrawable());
    }

    @Override
    public GlideRequest<File> asFile() {
        return ((GlideRequest)super.asFile());
    }

    @Override
    public GlideRequest<GifDrawable> asGif() {
        return ((GlideRequest)super.asGif());
    }

    @Override
    public GlideRequest<File> download(Object paramObject)
    {
        // Starts from a download-only File request and sets the given model on it; the model type
        // is not checked here.
        return ((GlideRequest)downloadOnly().load(paramObject));
    }

    @Override
    public GlideRequest<File> downloadOnly()
    {
        return ((GlideRequest)super.downloadOnly());
    }

    @Override
    public GlideRequest<Drawable> load(Bitmap paramBitmap) {
        // Each load overload starts a Drawable request via asDrawable() and sets the model, so the
        // result decodes to a Drawable whatever the model's type.
        return ((GlideRequest)asDrawable().load(paramBitmap));
    }

    @Override
    public GlideRequest<Drawable> load(Drawable paramDrawable) {
        return ((GlideRequest)asDrawable().load(paramDrawable));
    }

    @Override
    public GlideRequest<Drawable> load(String paramString) {
        return ((GlideRequest)asDrawable().load(paramString));
    }

    @Override
    public GlideRequest<Drawable> load(Uri paramUri) {
        return ((GlideRequest)asDrawable().load(paramUri));
    }

    @Override
    public GlideRequest<Drawable> load(File paramFile) {
        return ((GlideRequest)asDrawable().load(paramFile));
    }

    @Override
    public GlideRequest<Drawable> load(Integer paramInteger) {
        return ((GlideRequest)asDrawable().load(paramInteger));
    }

    @Override
    @Deprecated
    public GlideRequest<Drawable> load(URL paramURL) {
        return ((GlideRequest)asDrawable().load(paramURL));
    }

    @Override
    public GlideRequest<Drawable> load(byte[] paramArrayOfByte) {
        return ((GlideRequest)asDrawable().load(paramArrayOfByte));
    }

    @Override
    public GlideRequest<Drawable> load(Object paramObject) {
        return ((GlideRequest)asDrawable().load(paramObject));
    }

    @Override
    public synchronized GlideRequests setDefaultRequestOptions(RequestOptions paramRequestOptions)
    {
        super.setDefaultRequestOptions(paramRequestOptions);
        return this;
    }
}
