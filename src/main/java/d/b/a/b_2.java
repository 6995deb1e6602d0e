package d.b.a;

import android.content.Context;
import android.util.Log;

import com.dravinor.animem2o.helpers.GlideConfiguration;
import com.bumptech.glide.Registry;

import java.io.InputStream;

/**
 * App module that forwards to {@link GlideConfiguration} and registers the OkHttp URL loader.
 */
public final class b_2 extends a_2 {
  public final GlideConfiguration a = new GlideConfiguration();

  public b_2() {
    // Discovery messages are written only when the "Glide" tag is loggable at DEBUG, so default
    // builds log nothing here.
    if (Log.isLoggable("Glide", Log.DEBUG)) {
      Log.d("Glide", "Discovered AppGlideModule from annotation: com.dravinor.animem2o.helpers.GlideConfiguration");
      Log.d("Glide", "Discovered LibraryGlideModule from annotation: com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule");
    }
  }

  @Override
  public void applyOptions(Context context, f_2 builder) {
    a.applyOptions(context, builder);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return a.isManifestParsingEnabled();
  }

  @Override
  public void registerComponents(Context context, e_2 glide,
    Registry registry) {
    d.b.a.c.a.b_2.a_2 urlLoaderFactory =
        new d.b.a.c.a.b_2.a_2();

    registry.a.b(
        d.b.a.d.c.l.class,
        InputStream.class,
        urlLoaderFactory);

    // The app module registers last, after the loader above is added; keep this order so its
    // registrations run with that loader already present.
    a.registerComponents(context, glide, registry);
  }
}
