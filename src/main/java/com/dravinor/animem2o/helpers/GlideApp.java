package com.dravinor.animem2o.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import b.m.a.j_2;

import app.glide.e_2;
import app.glide.f_2;

import java.io.File;

/**
 * Static entry points that forward to e_2; the request-manager overloads cast the result to
 * GlideRequests.
 */
@SuppressWarnings("unused")
public final class GlideApp {

    public static e_2 get(Context context) {
        return e_2.a(context);
    }

    /**
     * The callees are marked for tests, so tearDown and init must be used only where that is
     * intended.
     */
    @SuppressLint("VisibleForTests")
    public static void tearDown() {
        e_2.b();
    }

    @SuppressLint("VisibleForTests")
    public static void init(Context context, f_2 builder) {
        e_2.a(context, builder);
    }

    @Deprecated
    @SuppressLint("VisibleForTests")
    public static void init(e_2 glide) {
        e_2.a(glide);
    }

    public static File getPhotoCacheDir(Context context) {
        return e_2.b(context);
    }

    public static File getPhotoCacheDir(Context context, String cacheName) {
        return e_2.a(context, cacheName);
    }

    public static GlideRequests with(Context context) {
        // If the returned manager is not a GlideRequests, this cast throws ClassCastException; the
        // other with overloads behave the same.
        return (GlideRequests) e_2.d(context);
    }

    public static GlideRequests with(j_2 activity) {
        return (GlideRequests) e_2.a(activity);
    }

    public static GlideRequests with(Activity activity) {
        return (GlideRequests) e_2.c(activity).a(activity);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) e_2.a(fragment);
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public static GlideRequests with(android.app.Fragment fragment) {
        return (GlideRequests) e_2.a(fragment);
    }

    public static GlideRequests with(View view) {
        return (GlideRequests) e_2.a(view);
    }
}
