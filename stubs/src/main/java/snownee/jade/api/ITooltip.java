// Stand-in for Jade: snownee.jade.api.ITooltip.
package snownee.jade.api;

public class ITooltip {
}
