/*
 * Runs a one-time background scan of the client's mods when the server's configuration-phase
 * request arrives, and answers with a report payload. start launches a single daemon thread
 * running run, which lists every loaded mod's id and version, scans each non-builtin mod and then
 * the unloaded JARs of the mods folder through ModScanner, and finally inspects Mixin configs and
 * class resources. Findings gather in the shared FINDINGS list and the complete and failed flags
 * record the outcome, so report can be built at any moment, including mid-scan once a reply's
 * timeout expires.
 */
package fr.ralrovio.mod.client.integrity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.ralrovio.mod.common.integrity.ModFinding;
import fr.ralrovio.mod.common.packet.client.ClientModsReportPayload;
import fr.ralrovio.mod.common.packet.server.ClientModsRequestPayload;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModDependency;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.minecraft.client.ClientBrandRetriever;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;

/** Scans the client's mods when the server asks, and files the result in a report */
public final class ClientModScan {

	private static final Logger LOGGER = LoggerFactory.getLogger("RalroVio/ModScan");

	/** The scanner's budget, shared by every mod of one scan */
	private static final long LITERAL_BUDGET = 96L * 1024 * 1024;
	/**
	 * Metadata type of loader entries that run skips entirely; they are neither scanned nor
	 * counted as checked.
	 */
	private static final String BUILTIN = "builtin";
	/**
	 * Guards the lazy creation of scan, so concurrent requests can't start two threads.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Null until the first start call, then always the same future, so a scan that failed is never
	 * rerun.
	 */
	@Nullable
	private static CompletableFuture<Void> scan;
	/**
	 * Written by the scan thread through add and copied by report on the replying thread;
	 * copy-on-write lets that copy happen while the scan still appends.
	 */
	private static final List<ModFinding> FINDINGS = new CopyOnWriteArrayList<>();
	/**
	 * Empty until run lists the loaded mods; replaced as a whole immutable list, and volatile so
	 * the replying thread sees it.
	 */
	private static volatile List<String> mods = List.of();
	/**
	 * Set only after run returns normally; with failed it forms the report state, and both false
	 * means still running.
	 */
	private static volatile boolean complete;
	private static volatile boolean failed;

	private ClientModScan() {
	}

	/**
	 * Registers the resource pack scan and the request handler; each request calls reply with that
	 * connection's response sender.
	 */
	public static void register() {
		ResourcePackScan.register();
		ClientConfigurationNetworking.registerGlobalReceiver(
			ClientModsRequestPayload.ID,
			(payload, context) -> reply(context.responseSender())
		);
	}

	/** Starts the scan on the first call; later calls share the same one */
	static CompletableFuture<Void> start() {
		synchronized (LOCK) {
			if (scan != null) {
				return scan;
			}

			// Stored before the thread starts, so a second caller under the lock receives this
			// future even while run is in progress.
			var future = new CompletableFuture<Void>();
			scan = future;
			var thread = new Thread(() -> {
				try {
					run();
					// Set before the finally block completes the future, so code reacting to
					// completion already sees state 0.
					complete = true;
				} catch (Throwable error) {
					failed = true;
					LOGGER.warn("Mod scan failed", error);
				} finally {
					// Completing in finally releases waiting replies even when run throws, in
					// which case failed is already true and the report carries state 2.
					future.complete(null);
				}
			}, "RalroVio mod scan");
			// A daemon thread won't keep the JVM alive if the game exits mid-scan.
			thread.setDaemon(true);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			return future;
		}
	}

	private static void reply(PacketSender sender) {
		// copy keeps the timeout local: completeOnTimeout on the shared future would complete it
		// for every later caller. After 20 seconds this reply goes out with state 1 and whatever
		// has been found so far.
		start().copy()
			.completeOnTimeout(null, 20, TimeUnit.SECONDS)
			.whenComplete((unused, error) -> {
				try {
					sender.sendPacket(report());
				} catch (Throwable unsent) {
					LOGGER.warn("Couldn't send the mod scan to the server", unsent);
				}
			});
	}

	static ClientModsReportPayload report() {
		// Copying keeps the resource pack and brand findings out of FINDINGS itself.
		var findings = new ArrayList<>(FINDINGS);
		findings.addAll(ResourcePackScan.findings());

		// A client running this mod can't truly be vanilla
		var brand = brand();
		// The comparison ignores case, so "Vanilla" is flagged as well.
		if (brand.equalsIgnoreCase("vanilla")) {
			findings.add(new ModFinding("brand", "Client brand spoofing", "", "brand", List.of("brand " + brand)));
		}

		// 0: complete, 1: still running, 2: failed
		var state = complete ? 0 : failed ? 2 : 1;
		// mods can still be the empty list if the reply timed out before run published it.
		return new ClientModsReportPayload(state, brand, mods, findings);
	}

	private static String brand() {
		try {
			// String.valueOf turns a null brand into the text "null" instead of throwing, and any
			// lookup error is swallowed so a report can still be sent.
			return String.valueOf(ClientBrandRetriever.getClientModName());
		} catch (Throwable unknown) {
			return "";
		}
	}

	private static void run() {
		var started = System.nanoTime();
		var loader = FabricLoader.getInstance();
		var budget = new ModScanner.Budget(LITERAL_BUDGET);
		// Real paths of files scanned as loaded mods, consulted by scanLooseJars so no JAR is
		// scanned twice.
		var scannedJars = new HashSet<Path>();
		var modList = new ArrayList<String>();
		// All mods, builtin ones included, are listed and published before any scanning, so a
		// report sent after a timeout still has the full list; each entry is the id, a space, then
		// the friendly version.
		for (ModContainer mod : loader.getAllMods()) {
			var metadata = mod.getMetadata();
			modList.add(metadata.getId() + " " + metadata.getVersion().getFriendlyString());
		}
		mods = List.copyOf(modList);
		var checked = 0;

		for (ModContainer mod : loader.getAllMods()) {
			if (BUILTIN.equals(mod.getMetadata().getType())) {
				continue;
			}
			++checked;
			try {
				scanLoaded(mod, budget, scannedJars);
			} catch (IOException | RuntimeException unreadable) {
				LOGGER.debug("Couldn't read mod {}", mod.getMetadata().getId(), unreadable);
			}
		}

		try {
			// Runs after every loaded mod so scannedJars is complete; the JARs it checks are added
			// to the total.
			checked += scanLooseJars(loader.getGameDir().resolve("mods"), budget, scannedJars);
		} catch (RuntimeException unreadable) {
			LOGGER.debug("Couldn't list the mods folder", unreadable);
		}

		// The Mixin and class checks come last so alreadyFound can skip a cheat the file scans
		// already reported; mixinConfigs catches its own errors, while probes is guarded here.
		mixinConfigs();
		try {
			probes();
		} catch (RuntimeException unreadable) {
			LOGGER.debug("Couldn't probe the class loader", unreadable);
		}

		// Only FINDINGS is logged; resource pack and brand findings join later, in report.
		LOGGER.info(
			"Checked {} mods in {} ms: {}",
			checked,
			TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - started),
			FINDINGS.isEmpty() ? "nothing to report" : FINDINGS
		);
	}

	/**
	 * Scans a loaded mod: as a zip when it comes from a single JAR file,
	 * otherwise through its root paths. The files it comes from are
	 * remembered, so the mods folder pass skips them
	 */
	private static void scanLoaded(ModContainer mod, ModScanner.Budget budget, Set<Path> scannedJars) throws IOException {
		var metadata = mod.getMetadata();
		var contacts = new ArrayList<String>(metadata.getContact().asMap().values());
		var depends = new ArrayList<String>();
		for (ModDependency dependency : metadata.getDependencies()) {
			// Only DEPENDS entries are kept; other dependency kinds are left out of the subject.
			if (dependency.getKind() == ModDependency.Kind.DEPENDS) {
				depends.add(dependency.getModId());
			}
		}

		var origin = mod.getOrigin();
		Path jar = null;
		var file = "";
		// Only a PATH origin with exactly one regular file is opened as a zip; directories and
		// multi-path origins are read through the mod's root paths instead.
		if (origin.getKind() == ModOrigin.Kind.PATH) {
			var paths = origin.getPaths();
			if (!paths.isEmpty()) {
				file = String.valueOf(paths.get(0).getFileName());
			}
			if (paths.size() == 1 && Files.isRegularFile(paths.get(0))) {
				jar = paths.get(0);
			}
			for (Path path : paths) {
				// Every path is stored in resolved form, matching how scanLooseJars resolves its
				// own paths before comparing.
				scannedJars.add(real(path));
			}
		} else if (origin.getKind() == ModOrigin.Kind.NESTED) {
			var nested = origin.getParentSubLocation();
			// A nested mod is named after its parent and the last segment of its sub-location:
			// parent "outer" with "META-INF/jars/inner.jar" gives "outer/inner.jar".
			file = origin.getParentModId() + "/" + nested.substring(nested.lastIndexOf('/') + 1);
		}

		if (jar != null) {
			// The zip is closed as soon as ModScanner.scan returns, so the source must not be used
			// after that.
			try (var zip = new ZipFile(jar.toFile())) {
				add(ModScanner.scan(
					new ModScanner.Subject(metadata.getId(), metadata.getName(), metadata.getDescription(), contacts, depends, file, ModScanner.Source.zip(zip)),
					budget
				));
			}
		} else {
			add(ModScanner.scan(
				new ModScanner.Subject(metadata.getId(), metadata.getName(), metadata.getDescription(), contacts, depends, file, ModScanner.Source.roots(mod.getRootPaths())),
				budget
			));
		}
	}

	/**
	 * Scans the JARs of the mods folder that the loader didn't load, using
	 * their fabric.mod.json when they have one. Returns how many JARs were
	 * checked
	 */
	private static int scanLooseJars(Path folder, ModScanner.Budget budget, Set<Path> scannedJars) {
		// A missing mods folder adds nothing to the checked count.
		if (!Files.isDirectory(folder)) {
			return 0;
		}

		List<Path> jars;
		// Listing failures, including the unchecked kind thrown while the stream is consumed, mean
		// no loose JAR is scanned.
		try (var files = Files.list(folder)) {
			// The extension is matched case-insensitively
			jars = files
				.filter(file -> file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar"))
				.filter(Files::isRegularFile)
				.toList();
		} catch (IOException | UncheckedIOException unreadable) {
			return 0;
		}

		var checked = 0;
		for (Path jar : jars) {
			// Compared by real path, so a JAR the loader already loaded is skipped even when
			// reached through a link or another spelling.
			if (scannedJars.contains(real(jar))) {
				continue;
			}
			++checked;

			try (var zip = new ZipFile(jar.toFile())) {
				var file = jar.getFileName().toString();
				var json = modJson(zip);
				// Without a fabric.mod.json, or without id or name inside it, the file name is
				// used for both.
				var id = string(json, "id", file);
				var contacts = new ArrayList<String>();
				if (json != null && json.get("contact") instanceof JsonObject contact) {
					for (var entry : contact.entrySet()) {
						// Only primitive contact values are kept; nested objects or arrays are
						// skipped.
						if (entry.getValue().isJsonPrimitive()) {
							contacts.add(entry.getValue().getAsString());
						}
					}
				}

				var depends = new ArrayList<String>();
				if (json != null && json.get("depends") instanceof JsonObject dependencies) {
					// Only dependency ids are taken; the version ranges they map to are ignored.
					depends.addAll(dependencies.keySet());
				}

				add(ModScanner.scan(
					new ModScanner.Subject(id, string(json, "name", file), string(json, "description", ""), contacts, depends, file, ModScanner.Source.zip(zip)),
					budget
				));
			} catch (IOException | RuntimeException unreadable) {
				LOGGER.debug("Couldn't read {}", jar.getFileName(), unreadable);
			}
		}

		return checked;
	}

	@Nullable
	private static JsonObject modJson(ZipFile zip) {
		var entry = zip.getEntry("fabric.mod.json");
		if (entry == null) {
			return null;
		}

		try (var in = zip.getInputStream(entry)) {
			// A parse error or a top level that isn't an object gives null, treated the same as a
			// JAR without fabric.mod.json.
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)) instanceof JsonObject json ? json : null;
		} catch (IOException | RuntimeException malformed) {
			return null;
		}
	}

	private static String string(@Nullable JsonObject json, String key, String fallback) {
		// A missing key, JSON null, object or array yields the fallback; strings, numbers and
		// booleans are returned as text.
		return json != null && json.get(key) instanceof JsonElement value && value.isJsonPrimitive() ? value.getAsString() : fallback;
	}

	/** Checks the Mixin configs that the active transformer has loaded or has pending */
	private static void mixinConfigs() {
		try {
			var transformer = MixinEnvironment.getCurrentEnvironment().getActiveTransformer();
			if (transformer == null) {
				return;
			}

			// The processor and its config lists are private fields reached by reflection; if they
			// can't be read, the catch below skips the whole check.
			var processor = field(transformer, "processor");
			for (String name : List.of("configs", "pendingConfigs")) {
				// pendingConfigs is read too, so configs not yet applied are included.
				if (field(processor, name) instanceof List<?> configs) {
					// Iterates over a copy, in case the list changes meanwhile
					for (Object config : configs.toArray()) {
						if (config instanceof IMixinConfig mixin) {
							mixinConfig(mixin);
						}
					}
				}
			}
		} catch (ReflectiveOperationException | RuntimeException unknown) {
			LOGGER.debug("Couldn't read the Mixin configs", unknown);
		}
	}

	private static void mixinConfig(IMixinConfig config) {
		var name = String.valueOf(config.getName());
		var mixinPackage = String.valueOf(config.getMixinPackage());
		// The exact config name is tried first; only an unlisted name falls back to the package
		// prefix search.
		var label = CheatSignatures.MIXIN_CONFIGS.get(name.toLowerCase(Locale.ROOT));
		if (label == null) {
			// "net.wurstclient.mixin" becomes "net/wurstclient/mixin/", which starts with the
			// "net/wurstclient/" key; the added slash stops a package such as "net.wurstclientx"
			// from matching that key.
			var path = mixinPackage.replace('.', '/');
			if (!path.endsWith("/")) {
				path += "/";
			}
			for (var known : CheatSignatures.PACKAGES.entrySet()) {
				if (path.startsWith(known.getKey())) {
					label = known.getValue();
					break;
				}
			}
		}
		if (label == null) {
			return;
		}

		// The id of the mod that declared the config, when Fabric recorded it
		var owner = config.getDecoration("fabric-modId");
		// Without that decoration the finding is filed under the id "mixin".
		var modId = owner == null ? "mixin" : owner.toString();
		// Skips the config when its mod already has any finding, or a finding's name already
		// contains this label.
		if (alreadyFound(modId, label)) {
			return;
		}

		add(new ModFinding(modId, label, "", "mixin", List.of("mixin config " + name + " (" + mixinPackage + ")")));
	}

	/** Looks for known cheat classes on this class loader, and names the JAR serving them */
	private static void probes() {
		var loader = ClientModScan.class.getClassLoader();
		for (Map.Entry<String, String> probe : CheatSignatures.PROBES.entrySet()) {
			var found = loader.getResource(probe.getKey());
			// Probes pass no mod id, so only the label is compared against earlier findings.
			if (found != null && !alreadyFound("", probe.getValue())) {
				var where = found.toString();
				var bang = where.indexOf("!/");
				// For jar:file:/game/mods/example.jar!/a/B.class the text between the last slash
				// before "!/" and "!/" is "example.jar"; a URL without "!/", as for a class
				// directory, leaves jar empty.
				var jar = bang > 0 ? where.substring(where.lastIndexOf('/', bang - 1) + 1, bang) : "";
				add(new ModFinding("class", probe.getValue(), jar, "class", List.of("class " + probe.getKey())));
			}
		}
	}

	private static boolean alreadyFound(String modId, String label) {
		var needle = label.toLowerCase(Locale.ROOT);
		for (ModFinding finding : FINDINGS) {
			if (!modId.isEmpty() && finding.modId().equals(modId)) {
				return true;
			}
			// Substring match ignoring case: an earlier finding named "Name (extra)" already
			// covers the label "Name".
			if (finding.name().toLowerCase(Locale.ROOT).contains(needle)) {
				return true;
			}
		}

		return false;
	}

	private static void add(@Nullable ModFinding finding) {
		// Null results are dropped, so callers can pass a scan result straight through.
		if (finding == null) {
			return;
		}

		FINDINGS.add(finding);
		LOGGER.warn("Flagged {} ({}, {}): {}", finding.name(), finding.modId(), finding.reason(), finding.evidence());
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// Walks up the superclasses, since the field may be declared on a parent; the first
		// declaration found wins.
		var type = owner.getClass();
		while (type != null) {
			try {
				var field = type.getDeclaredField(name);
				// If access is refused, the runtime exception reaches the catch in mixinConfigs.
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException next) {
				type = type.getSuperclass();
			}
		}

		// Reached once the walk passes Object without finding the name.
		throw new NoSuchFieldException(name);
	}

	private static Path real(Path path) {
		try {
			// toRealPath resolves links and needs the file to exist, so a missing path takes the
			// fallback below.
			return path.toRealPath();
		} catch (IOException | RuntimeException missing) {
			// Paths that can't be resolved fall back to their normalized absolute form
			return path.toAbsolutePath().normalize();
		}
	}
}
