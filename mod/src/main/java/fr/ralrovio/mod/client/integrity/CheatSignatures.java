/*
 * Holds the fixed lookup tables that the client cheat scan matches against: maps from an exact key
 * (mod id, slash-form package prefix, lowercase Mixin config name, class resource path, domain) to
 * the label a finding carries, and sets of words and folder names that add points towards flagging
 * a mod. ClientModScan looks a config name up in MIXIN_CONFIGS and falls back to a prefix test
 * against PACKAGES, and asks its class loader for every PROBES key as a resource. Several keys
 * share one label, so duplicate checks compare labels, not keys. Every table is immutable once
 * built.
 */
package fr.ralrovio.mod.client.integrity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The signature tables of the client mod scan: known cheats by mod id,
 * package, Mixin config, class and domain, and the names and words that
 * score points towards flagging a mod.
 */
final class CheatSignatures {

	/**
	 * Only static tables live here, so the private constructor keeps the class from being
	 * instantiated.
	 */
	private CheatSignatures() {
	}

	/** Mod ids of known cheats and cheat-like mods, mapped to their display names */
	static final Map<String, String> IDS = map(
		"wurst", "Wurst Client",
		"nicewurst", "NiceWurst",
		"meteor-client", "Meteor Client",
		"liquidbounce", "LiquidBounce",
		"thunderhack", "ThunderHack",
		"bleachhack", "BleachHack",
		"aoba", "Aoba Client",
		"shoreline", "Shoreline",
		"phobot", "Phobot",
		"pingbypass", "PingBypass",
		"future", "Future Client",
		"rusherhack", "RusherHack",
		"rusherware", "RusherHack",
		"boze-loader", "Boze",
		"mioloader", "Mio Client",
		"emc", "Aristois (EMC)",
		"emc-integrations", "Aristois (EMC)",
		"inertia", "Inertia",
		"kana-client", "Kana Client",
		"isusdlc", "StarlightDLC",
		"meteor-rejects", "Meteor Rejects",
		"streak-addon", "Trouser Streak",
		"meteorplus", "Meteor Plus",
		"numbyhack", "NumbyHack",
		"baritone", "Baritone",
		"baritone-meteor", "Baritone",
		"ui-utils", "UI Utils",
		"seedcrackerx", "SeedCrackerX",
		// Freecam mods
		"freecam", "Freecam",
		"legacyfreecam", "Freecam",
		"zergatulfreecam", "Freecam",
		"freecam_by_kapiteon", "Freecam",
		"easy-freecam", "Freecam",
		"smooth_freecam", "Freecam",
		// X-Ray mods
		"xray", "X-Ray",
		"advanced-xray-fabric", "Advanced X-Ray",
		"xtoxray", "X-Ray",
		"xray-orevision", "X-Ray",
		"block_finder", "Block Finder",
		"pixcapdiamondscanner", "Diamond Scanner",
		"orehighlighter", "Ore Highlighter",
		// Autoclicker mods
		"autoclicker", "Auto Clicker",
		"auto_clicker", "Auto Clicker",
		"simpleautoclicker", "Auto Clicker",
		"pulseclick", "Auto Clicker",
		// Auto Fish mods
		"autofish", "Auto Fish",
		"autofishingdeluxe", "Auto Fish",
		"simpleautofishing", "Auto Fish",
		// Auto Totem mods
		"autototem", "Auto Totem",
		"auto-totem", "Auto Totem",
		// Fly Hack mod
		"fly-hack", "Fly Hack",
		// Client spoofers
		"opsec", "OpSec",
		"nulltrace", "NullTrace",
		"moddetectionpreventer", "Mod Detection Preventer",
		"clientspoofer", "Client Spoofer",
		"spoofer-plus", "Spoofer Plus");

	/** Package prefixes of known cheats, as slash-separated paths ending in a slash */
	static final Map<String, String> PACKAGES = map(
		"net/wurstclient/", "Wurst Client",
		"meteordevelopment/meteorclient/", "Meteor Client",
		"net/ccbluex/liquidbounce/", "LiquidBounce",
		"thunder/hack/", "ThunderHack",
		"org/bleachhack/", "BleachHack",
		"coffee/client/", "Coffee Client",
		"net/aoba/", "Aoba Client",
		"com/lambda/", "Lambda",
		"net/shoreline/", "Shoreline",
		"dev/lvstrng/argon/", "Argon",
		"me/earth/phobot/", "Phobot",
		"net/futureclient/", "Future Client",
		"org/rusherhack/", "RusherHack",
		"dev/boze/", "Boze",
		"me/mioclient/", "Mio Client",
		"me/deftware/", "Aristois (EMC)",
		"anticope/rejects/", "Meteor Rejects",
		"pwn/noobs/trouserstreak/", "Trouser Streak",
		"kassuk/addon/blackout/", "BlackOut",
		"dev/vili/haiku/", "Haiku",
		"cypphi/kana/", "Kana Client",
		"de/snowii/mastermind/", "Mastermind",
		"works/alya/", "Alya",
		"com/isusdlc/", "StarlightDLC",
		"me/stormcph/lumina/", "Lumina",
		"combatant/client/", "Combatant",
		"baritone/", "Baritone",
		"com/ui_utils/", "UI Utils",
		"kaptainwutax/seedcrackerx/", "SeedCrackerX",
		"pro/mikey/xray/", "Advanced X-Ray",
		"net/xolt/freecam/", "Freecam",
		"aurick/opsec/", "OpSec",
		"net/nulltrace/", "NullTrace",
		"me/wolfii/moddetectionpreventer/", "Mod Detection Preventer");

	/** Lowercase Mixin config names of known cheats */
	static final Map<String, String> MIXIN_CONFIGS = map(
		"wurst.mixins.json", "Wurst Client",
		"meteor-client.mixins.json", "Meteor Client",
		"liquidbounce.mixins.json", "LiquidBounce",
		"thunderhack.mixins.json", "ThunderHack",
		"bleachhack.mixins.json", "BleachHack",
		"coffee.mixins.json", "Coffee Client",
		"aoba.mixins.json", "Aoba Client",
		"lambda.mixins.json", "Lambda",
		"mixins.shoreline.json", "Shoreline",
		"mixins.phobot.json", "Phobot",
		"mixins.future.common.json", "Future Client",
		"mixins.future.baritone.json", "Future Client",
		"mixins.rusherhack.json", "RusherHack",
		"boze.mixins.json", "Boze",
		"mixins.baritone.json", "Baritone",
		"mixins.baritone-meteor.json", "Baritone",
		"opsec.client.mixins.json", "OpSec",
		"nulltrace.client.mixins.json", "NullTrace");

	/** Class resources whose presence on the class loader gives a cheat away */
	static final Map<String, String> PROBES = map(
		"net/wurstclient/WurstClient.class", "Wurst Client",
		"meteordevelopment/meteorclient/MeteorClient.class", "Meteor Client",
		"net/ccbluex/liquidbounce/LiquidBounce.class", "LiquidBounce",
		"thunder/hack/ThunderHack.class", "ThunderHack",
		"org/bleachhack/BleachHack.class", "BleachHack",
		"coffee/client/CoffeeMain.class", "Coffee Client",
		"net/aoba/Aoba.class", "Aoba Client",
		"com/lambda/Lambda.class", "Lambda",
		"net/shoreline/client/ShorelineMod.class", "Shoreline",
		"dev/lvstrng/argon/Main.class", "Argon",
		"baritone/api/BaritoneAPI.class", "Baritone",
		"aurick/opsec/mod/OpsecClient.class", "OpSec");

	/** Domains, and domain fragments, of known cheats */
	static final Map<String, String> DOMAINS = map(
		"wurstclient.net", "Wurst Client",
		"meteorclient.com", "Meteor Client",
		"liquidbounce.net", "LiquidBounce",
		"ccbluex.net", "LiquidBounce",
		"thunderhack", "ThunderHack",
		"bleachhack.org", "BleachHack",
		"client.coffee", "Coffee Client",
		"aobaclient.com", "Aoba Client",
		"shorelineclient.net", "Shoreline",
		"futureclient.net", "Future Client",
		"rusherhack.org", "RusherHack",
		"boze.dev", "Boze",
		"mioclient.me", "Mio Client",
		"aristois.net", "Aristois",
		"impactclient.net", "Impact");

	/** High-confidence cheat feature names, worth STRONG_POINTS each */
	static final Set<String> STRONG = Set.of(
		"killaura", "killauralegit", "aimbot", "bowaimbot", "triggerbot", "crystalaura",
		"autocrystal", "anchoraura", "bedaura", "tpaura", "multiaura", "clickaura",
		"antiknockback", "novelocity", "noslow", "noslowdown", "nofall", "scaffold",
		"scaffoldwalk", "nuker", "speednuker", "jesus", "elytrafly", "boatfly",
		"packetfly", "speedmine", "fastbreak", "autototem", "selftrap", "autotrap",
		"backtrack", "fakelag", "pingspoof", "tickshift", "tracers", "xray",
		"noclip", "cameranoclip", "clicktp", "airjump", "bunnyhop", "antiaim",
		"invwalk", "inventorymove", "guimove", "cheststealer", "autosteal", "autopot",
		"autogap", "esp", "chestesp", "playeresp", "storageesp", "mobesp",
		"itemesp", "wallhack", "forceop", "masstpa", "autoclicker", "freecam",
		"baritone");

	/** Cheat words looked for inside names */
	static final Set<String> NAME_WORDS = Set.of(
		"killaura", "aimbot", "triggerbot", "autoclicker", "xray",
		"esp", "freecam", "nofall", "tracers", "wallhack", "baritone",
		"hack", "hacks", "hacked");

	/** Generic cheat-looking names, worth WEAK_POINTS each */
	static final Set<String> WEAK = Set.of(
		"fly", "flight", "creativeflight", "speed", "speedhack", "step", "reach", "timer",
		"velocity", "spider", "blink", "glide", "highjump", "longjump", "strafe",
		"aimassist", "autofish", "autoeat", "autoarmor", "autosprint",
		"autotool", "autowalk", "safewalk", "fastplace", "fastladder",
		"criticals", "radar", "nametags", "sprint", "phase", "antiafk",
		"antihunger", "antiblind", "anticactus", "nohurtcam", "nofog",
		"noweather", "sneak", "derp", "trajectories", "fullbright", "jetpack",
		"dolphin", "parkour", "autoswim", "autoswitch",
		"autosword", "autoleave", "autosoup", "autobuild", "automine", "autofarm", "airplace",
		"instabuild", "tunneller", "autorespawn", "antiwaterpush",
		"autopotion", "truesight", "search");

	/** Folder names where cheat modules live */
	static final Set<String> CONTEXT_FOLDERS = Set.of("hacks", "hack", "cheats", "cheat", "modules", "module");

	/** Words in class names that point to cheat modules */
	static final Set<String> CONTEXT_WORDS = Set.of("hack", "cheat", "module");

	/** Parent folders of module categories */
	static final Set<String> CATEGORY_PARENTS = Set.of("modules", "module", "hacks", "features", "feature", "impl");

	/** Module category folder names; CATEGORY_COUNT of them are worth CATEGORY_POINTS */
	static final Set<String> CATEGORIES = Set.of("combat", "movement", "render", "player", "world", "misc", "exploit", "exploits", "fun", "chat", "client", "visual", "visuals", "utility");

	/** Phrases that advertise a cheat */
	static final List<String> PHRASES = List.of("hacked client", "hack client", "hacking client", "cheat client", "cheating client", "ghost client", "anarchy client", "meteor addon", "meteor client addon", "anticheat bypass", "anti cheat bypass", "bypass anticheat", "bypass anti cheat", "bypasses anticheat", "bypasses anti cheat", "nocheatplus bypass");

	/** Phrases looked for in mod descriptions */
	static final List<String> DESCRIPTION_PHRASES = List.of("anarchy");

	/** Strong names score 2, weak ones 1, CATEGORY_COUNT categories score 4; THRESHOLD points flag a mod */
	static final int STRONG_POINTS = 2;

	/**
	 * Half a strong name: against a threshold of 4, two strong names give 2 + 2 = 4, four weak
	 * names give 4, and one strong plus two weak give 2 + 1 + 1 = 4.
	 */
	static final int WEAK_POINTS = 1;

	/**
	 * How many names from CATEGORIES must be seen for CATEGORY_POINTS to be given.
	 */
	static final int CATEGORY_COUNT = 3;

	/**
	 * Equal to THRESHOLD, so the category pattern alone reaches the flag line: 4 points against a
	 * threshold of 4.
	 */
	static final int CATEGORY_POINTS = 4;
	/**
	 * Raising this to 5 would make two strong names no longer enough without a weak name beside
	 * them.
	 */
	static final int THRESHOLD = 4;

	/**
	 * Builds a map from alternating key and value arguments, so ("a", "A", "b", "B") maps a to A
	 * and b to B.
	 */
	private static Map<String, String> map(String... entries) {
		// Gathering the pairs in a mutable map first lets a repeated key overwrite its earlier
		// value, where Map.of would throw on the duplicate.
		Map<String, String> result = new LinkedHashMap<>();
		int index = 0;

		// The index + 1 bound stops before a lone final key, so an odd argument count never reads
		// past the array: with five entries the loop runs for index 0 and 2, then stops at 4 and
		// drops the last key.
		while (index + 1 < entries.length) {
			result.put(entries[index], entries[index + 1]);
			index += 2;
		}

		// Map.copyOf returns an unmodifiable map with unspecified iteration order, so the
		// LinkedHashMap's insertion order is not carried over and loops over these tables, such as
		// the PACKAGES prefix search, must not depend on entry order; it also rejects null keys
		// and values.
		return Map.copyOf(result);
	}
}
