/*
 * Sets up the app's Glide instance. It uses a 100 MiB disk cache in internal cache storage and
 * decodes in ARGB_8888 by default. GlideUrl images are fetched as streams through an OkHttp client
 * that ApiClient builds. Manifest module parsing is switched off, so this module's settings are
 * the only ones applied.
 */
package com.dravinor.animem2o.helpers;

import android.content.Context;

import com.dravinor.animem2o.api.ApiClient;
import com.bumptech.glide.Registry;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.Glide;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import java.io.InputStream;

public class GlideConfiguration extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 100 * 1024 * 1024 = 104,857,600 bytes is the size cap for the "image_manager_disk_cache"
        // folder.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "image_manager_disk_cache", 100 * 1024 * 1024));
        // Requests full 32-bit colour by default instead of a lower-memory format such as RGB_565.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Image requests for GlideUrl go through a client built by ApiClient instead of the default
        // loader.
        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(ApiClient.enableTls12OnPreLollipop("X01slRx6OZ3BXZlyA7840e1kSdVcJt-OpKt9Mpgii6en8dRJICx3qFCk3sGEJQBLO4VqNolF_Ak8VJDAsWKBRHuvlYG0H5grYb09_EouinCfpQvM-t14SohruJiBUc6gPZznoXv63iKguZbe5KN4sJ4FAVMiaLAcvnLPqOEnkEZ=").build());
        // Registers the factory for loading GlideUrl as an InputStream.
        registry.replace(GlideUrl.class, InputStream.class, factory);
    }

    /**
     * Returning false stops Glide from scanning the manifest for older-style modules.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
