/*
 * Builds in-memory mod subjects and checks the verdict of ModScanner.scan on them: first from the
 * declared id, name, description, contacts and dependencies alone, then from class-file names,
 * then from string constants read out of small synthetic class files. Each subject wraps a file
 * map in an anonymous Source. Its names callback walks the map keys, and its open call returns a
 * fresh stream, or null for an absent file. The scan helper always declares the same harmless mod,
 * so in those tests only the files can produce a finding. A null result means no finding.
 */
package fr.ralrovio.mod.client.integrity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import fr.ralrovio.mod.common.integrity.ModFinding;
import org.junit.jupiter.api.Test;

/** The mod scan's judgement of one mod: declaration first, then class names, then string literals. */
class ModScannerTest {
	/**
	 * The jar name is derived from the id, so an id of wurst gives wurst.jar, the file named in
	 * the expected finding.
	 */
	private static ModScanner.Subject subject(String id, String name, String description, List<String> contacts,
			List<String> depends, Map<String, byte[]> files) {
		ModScanner.Source source = new ModScanner.Source() {
			@Override
			public void names(Consumer<String> sink) {
				// Names reach the sink in the map's iteration order, which Map.of leaves
				// unspecified and LinkedHashMap keeps as inserted.
				files.keySet().forEach(sink);
			}

			@Override
			public InputStream open(String file) {
				byte[] bytes = files.get(file);
				// Each open call gets its own stream over the stored bytes, so a file can be read
				// more than once; a name missing from the map yields null rather than an
				// exception.
				return bytes == null ? null : new ByteArrayInputStream(bytes);
			}
		};
		return new ModScanner.Subject(id, name, description, contacts, depends, id + ".jar", source);
	}

	private static ModFinding scan(Map<String, byte[]> files) throws IOException {
		// 1 << 20 is 1,048,576, the budget given to every file-based scan here.
		return ModScanner.scan(subject("tools", "Tools", "", List.of(), List.of(), files), new ModScanner.Budget(1 << 20));
	}

	/** A class file whose constant pool holds the given string constants. */
	private static byte[] classWithStrings(String... literals) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// 0xCAFEBABE is the class-file magic number; the two shorts after it are the minor and
		// major version.
		out.writeInt(0xCAFEBABE);
		out.writeShort(0);
		out.writeShort(65);
		// The constant-pool count is one more than the number of entries, and each literal takes
		// two entries, so two literals give a count of 5.
		out.writeShort(1 + literals.length * 2);
		for (int i = 0; i < literals.length; i++) {
			out.writeByte(1);
			// writeUTF emits a two-byte length and then modified UTF-8, the same layout a class
			// file uses for a Utf8 entry of tag 1.
			out.writeUTF(literals[i]);
			out.writeByte(8);
			// The String entry of tag 8 points back at the Utf8 entry just written: literal i sits
			// at index 1 + 2i and its String at 2 + 2i, so with two literals the Strings at 2 and
			// 4 refer to 1 and 3.
			out.writeShort(1 + i * 2);
		}
		// Nothing follows the pool: no access flags, fields or methods are written.
		return bytes.toByteArray();
	}

	@Test
	void declarationIsJudgedFirst() throws IOException {
		// One zero budget is shared by all six scans, and none of these subjects has files, so
		// each verdict comes from the declared fields alone.
		ModScanner.Budget budget = new ModScanner.Budget(0);
		assertEquals(new ModFinding("wurst", "Wurst Client", "wurst.jar", "id", List.of("id wurst")),
				ModScanner.scan(subject("wurst", null, "", List.of(), List.of(), Map.of()), budget));
		// KillAuraLegit still yields the word killaura, reported in lower case.
		assertEquals(List.of("name words killaura"),
				ModScanner.scan(subject("pvp-plus", "KillAuraLegit Tweaks", "", List.of(), List.of(), Map.of()), budget).evidence());
		assertEquals("description", ModScanner.scan(subject("a", "A", "The best *Hacked-Client* ever", List.of(), List.of(), Map.of()), budget).reason());
		assertEquals("Helper (Meteor Client)", ModScanner.scan(subject("h", "Helper", "", List.of("https://MeteorClient.com/x"), List.of(), Map.of()), budget).name());
		assertEquals(List.of("depends on baritone (Baritone)"), ModScanner.scan(subject("b", "B", "", List.of(), List.of("Baritone"), Map.of()), budget).evidence());
		// Words inside other words and ordinary mods give nothing.
		assertNull(ModScanner.scan(subject("espresso", "Espresso Machines", "An anarchist coffee mod", List.of(), List.of(), Map.of()), budget));
	}

	@Test
	void classNamesAndLiteralsScorePoints() throws IOException {
		byte[] empty = classWithStrings();
		// The evidence for a package match keeps the trailing slash, and it comes first in the
		// list.
		assertEquals("package net/wurstclient/", scan(Map.of("net/wurstclient/hacks/Foo.class", empty)).evidence().getFirst());
		// Two strong class words reach the threshold.
		assertEquals("classes", scan(Map.of("a/KillAura.class", empty, "a/Scaffold.class", empty)).reason());
		// Weak words count only in a cheat context folder: "fly" outside one scores nothing.
		assertNull(scan(Map.of("a/KillAura.class", empty, "a/Fly.class", empty, "a/Speed.class", empty)));
		// The same three names inside a hacks folder pass the threshold, so the folder is what
		// lets the weak words score.
		assertEquals("classes", scan(Map.of("a/hacks/KillAura.class", empty, "a/hacks/Fly.class", empty, "a/hacks/Speed.class", empty)).reason());
		// A module folder tree alone is enough.
		assertEquals("classes", scan(Map.of("x/modules/combat/Alpha.class", empty, "x/modules/movement/Beta.class", empty, "x/modules/render/Gamma.class", empty)).reason());
		// Two points from names, then a phrase in a string constant tips it over.
		Map<String, byte[]> phrase = new LinkedHashMap<>();
		// The class name supplies the two points and the phrase in the constant the rest; the
		// evidence lists class words before string phrases.
		phrase.put("a/Nuker.class", classWithStrings("Best hacked client!"));
		ModFinding strings = scan(phrase);
		assertEquals("strings", strings.reason());
		assertEquals(List.of("class words nuker", "string phrases hacked client"), strings.evidence());
		// A literal repeating a class word is not paid twice.
		assertNull(scan(Map.of("a/Nuker.class", classWithStrings("Nuker", "nuker"))));
	}

	@Test
	void obfuscatedJarsAreReadForLiterals() throws IOException {
		Map<String, byte[]> files = new LinkedHashMap<>();
		// i % 26 picks the letter and i / 26 the digit, so the fifty names run a0 to z0 and then
		// a1 to x1, each two characters long.
		for (int i = 0; i < 50; i++) files.put("a/" + (char) ('a' + i % 26) + (i / 26) + ".class", classWithStrings());
		// Short names alone, with no suspicious constants, still give no finding.
		assertNull(scan(files));
		files.put("a/a0.class", classWithStrings("KillAura", "Kill-Aura", "Nuker"));
		ModFinding finding = scan(files);
		assertEquals(List.of("string words killaura, nuker", "obfuscated (50/50 short class names)"), finding.evidence());
	}
}
