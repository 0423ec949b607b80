// Stand-in for Fabric API: net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback.
package net.fabricmc.fabric.api.client.rendering.v1;

public class LivingEntityFeatureRendererRegistrationCallback {
}
