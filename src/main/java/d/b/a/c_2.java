package d.b.a;

import android.content.Context;

import com.dravinor.animem2o.helpers.GlideRequests;

/**
 * Factory that creates the app's {@link GlideRequests}.
 */
public final class c_2 implements d.b.a.e.n.a_2 {
  @Override
  public n a(e_2 glide, d.b.a.e.i_2 lifecycle, d.b.a.e.o treeNode,
      Context context) {
    // Each call builds a new GlideRequests tied to the given lifecycle and tree node.
    return new GlideRequests(glide, lifecycle, treeNode, context);
  }
}
