/*
 * Gives Glide's RequestManagerRetriever request managers of the app's GlideRequests type.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import com.dravinor.animem2o.helpers.GlideRequests;

/**
 * Factory that creates the app's {@link GlideRequests}.
 */
public final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
  @Override
  public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
      Context context) {
    // Every argument is passed straight through, and no state is kept between builds.
    return new GlideRequests(glide, lifecycle, treeNode, context);
  }
}
