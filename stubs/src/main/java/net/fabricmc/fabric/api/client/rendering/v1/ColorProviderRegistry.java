// Stand-in for Fabric API: net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry.
package net.fabricmc.fabric.api.client.rendering.v1;

public class ColorProviderRegistry {
}
