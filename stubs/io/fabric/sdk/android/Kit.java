// Stand-in for the Fabric SDK: only records the kits it is started with; see README.
package io.fabric.sdk.android;

public abstract class Kit {
}
