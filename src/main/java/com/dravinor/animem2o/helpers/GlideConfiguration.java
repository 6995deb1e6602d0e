package com.dravinor.animem2o.helpers;

import android.content.Context;

import com.dravinor.animem2o.api.ApiClient;
import com.bumptech.glide.Registry;

import d.b.a.d.b.b.g_2;
import d.b.a.d.b_2;
import d.b.a.d.c.l;
import app.glide.e_2;
import d.b.a.f.a_2;
import app.glide.f_2;
import d.b.a.h.h_2;

import java.io.InputStream;

public class GlideConfiguration extends a_2 {

    @Override
    public void applyOptions(Context context, f_2 builder) {
        // The size argument is 100 * 1024 * 1024 = 104,857,600 bytes.
        builder.h = new g_2(context, "image_manager_disk_cache", 100 * 1024 * 1024);
        // Decoding prefers 32-bit ARGB_8888 over lower-memory formats.
        builder.l = new h_2().format(b_2.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, e_2 glide, Registry registry) {
        // Image requests for l go through a client built by ApiClient instead of the default
        // loader.
        d.b.a.c.a.b_2.a_2 factory = new d.b.a.c.a.b_2.a_2(ApiClient.enableTls12OnPreLollipop("X01slRx6OZ3BXZlyA7840e1kSdVcJt-OpKt9Mpgii6en8dRJICx3qFCk3sGEJQBLO4VqNolF_Ak8VJDAsWKBRHuvlYG0H5grYb09_EouinCfpQvM-t14SohruJiBUc6gPZznoXv63iKguZbe5KN4sJ4FAVMiaLAcvnLPqOEnkEZ=").build());
        // Registers the factory for loading l as an InputStream.
        glide.g.a.b(l.class, InputStream.class, factory);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
