// Stand-in for Fabric API: net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin.
package net.fabricmc.fabric.api.client.model.loading.v1;

public class ModelLoadingPlugin {
}
