// Stand-in for the Fabric SDK (io.fabric.sdk.android): the type of the components handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
