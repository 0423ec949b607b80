// Stand-in for Jade: snownee.jade.api.config.IPluginConfig.
package snownee.jade.api.config;

public class IPluginConfig {
}
