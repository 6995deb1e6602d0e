/*
 * Adapts the app's GlideConfiguration to Glide's app-module contract. Option and manifest calls
 * are forwarded to one held instance. Component registration first swaps Glide's URL loader for
 * the OkHttp one and then lets the configuration register its own components, so anything it
 * registers for the same types comes after that swap.
 */
package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import com.dravinor.animem2o.helpers.GlideConfiguration;
import com.bumptech.glide.Registry;

import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

/**
 * App module that forwards to {@link GlideConfiguration} and registers the OkHttp URL loader.
 */
public final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  public final GlideConfiguration appGlideModule = new GlideConfiguration();

  public GeneratedAppGlideModuleImpl(Context context) {
    // The discovery messages are written only when the Glide tag is loggable at debug level. The
    // constructor does nothing else and does not read the context.
    if (Log.isLoggable("Glide", Log.DEBUG)) {
      Log.d("Glide", "Discovered AppGlideModule from annotation: com.dravinor.animem2o.helpers.GlideConfiguration");
      Log.d("Glide", "Discovered LibraryGlideModule from annotation: com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule");
    }
  }

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  public void registerComponents(Context context, Glide glide,
    Registry registry) {
    com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory urlLoaderFactory =
        new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory();

    // replace drops the loaders already registered from GlideUrl to InputStream, so network
    // fetches of a GlideUrl go through OkHttp.
    registry.replace(
        com.bumptech.glide.load.model.GlideUrl.class,
        InputStream.class,
        urlLoaderFactory);

    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public Set<Class<?>> getExcludedModuleClasses() {
    // No module classes are excluded.
    return Collections.emptySet();
  }

  @Override
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    // Each call gives a new factory, whose builds produce the app's GlideRequests as request
    // managers.
    return new GeneratedRequestManagerFactory();
  }
}
