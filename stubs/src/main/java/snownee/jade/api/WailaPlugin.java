// Stand-in for Jade: snownee.jade.api.WailaPlugin.
package snownee.jade.api;

public class WailaPlugin {
}
