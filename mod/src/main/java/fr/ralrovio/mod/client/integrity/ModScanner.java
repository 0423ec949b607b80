/*
 * Decides whether an installed mod is a known or likely cheat, returning a ModFinding or null.
 * scan tries the declaration first: id, name words, description phrases, contact domains and
 * dependencies, in that order, with the first hit winning. Only when nothing is found does it list
 * the mod's files through a Source, feeding each path to ClassNames, where a known package prefix
 * is decisive and words and folder trees earn points. When those points are positive but below 4,
 * or short class names dominate, Literals reads class constant pools within a Budget shared across
 * the scan and adds its own points; 4 points is the threshold. tokens, candidates and words
 * normalise every text the same way before signature lookups.
 */
package fr.ralrovio.mod.client.integrity;

import fr.ralrovio.mod.common.integrity.ModFinding;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jetbrains.annotations.Nullable;

/**
 * Reads an installed mod — its declared metadata and the class files in its jar — and decides whether it
 * is a known cheat or looks like one. A mod is judged from four kinds of evidence:
 *
 * <ul>
 *   <li>its <b>identity</b>: a reported id, dependency or contact domain, or words in the mod name;</li>
 *   <li>its <b>description</b>;</li>
 *   <li>its <b>code</b>: package names, the words used to name classes, and the folders they sit in;</li>
 *   <li>its <b>string literals</b>: chat commands, keybind titles and the like.</li>
 * </ul>
 *
 * Class and string evidence is scored in points; a known package prefix from {@link CheatSignatures#PACKAGES}
 * is decisive on its own.
 */
final class ModScanner {

    /** Total class bytes read for string literals per jar. */
    private static final long JAR_LITERAL_BYTES = 32L * 1024 * 1024;

    /** Class files read for their string literals, per jar; name evidence reads them all. */
    private static final int JAR_LITERAL_CLASSES = 4_000;

    /** Most bytes read from a single class file. */
    private static final int MAX_CLASS_BYTES = 2 << 20;

    /**
     * Literals up to this length are reduced to their lower-case letters and digits and looked up
     * as one strong word.
     */
    private static final int SHORT_LITERAL = 24;
    /**
     * Literals up to this length that contain a space are searched for whole-word phrases.
     */
    private static final int PHRASE_LITERAL = 400;

    /** Distinct findings shown per category. */
    private static final int EVIDENCE_WORDS = 10;

    /** Known cheat packages grouped by their first path segment, so matching costs one lookup per class. */
    private static final Map<String, List<String>> PACKAGES_BY_ROOT = new HashMap<>();

    static {
        // Every PACKAGES key must contain a '/': otherwise indexOf returns -1, substring throws,
        // and class initialisation fails. A prefix such as "p/q/" is filed under "p".
        for (String prefix : CheatSignatures.PACKAGES.keySet()) {
            PACKAGES_BY_ROOT.computeIfAbsent(prefix.substring(0, prefix.indexOf('/')), ignored -> new ArrayList<>()).add(prefix);
        }
    }

    private ModScanner() {
    }

    /** Where a mod's files can be listed and read: an opened jar, or folders on disk. */
    interface Source {

        /**
         * Emits each regular file's path relative to its jar or root, always with '/' separators.
         */
        void names(Consumer<String> sink) throws IOException;

        /** The file's bytes, or {@code null} when it is not there. */
        @Nullable
        InputStream open(String name) throws IOException;

        /**
         * Names come as stored in the jar; directory entries are skipped.
         */
        static Source zip(ZipFile zip) {
            return new Source() {
                @Override
                public void names(Consumer<String> sink) {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        if (!entry.isDirectory()) {
                            sink.accept(entry.getName());
                        }
                    }
                }

                @Override
                @Nullable
                public InputStream open(String name) throws IOException {
                    ZipEntry entry = zip.getEntry(name);
                    return entry == null ? null : zip.getInputStream(entry);
                }
            };
        }

        /**
         * names walks every root that is an existing directory. open takes the first root holding
         * the file, so an earlier root shadows a later one that has the same relative path.
         */
        static Source roots(List<Path> roots) {
            return new Source() {
                @Override
                public void names(Consumer<String> sink) throws IOException {
                    for (Path root : roots) {
                        if (!Files.isDirectory(root)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(root)) {
                            files.filter(Files::isRegularFile).forEach(file -> sink.accept(
                                    root.relativize(file).toString().replace('\\', '/')
                            ));
                        } catch (UncheckedIOException unreadable) {
                            // Files.walk reports read errors wrapped in UncheckedIOException;
                            // unwrapping rethrows them as the IOException that names declares.
                            throw unreadable.getCause();
                        }
                    }
                }

                @Override
                @Nullable
                public InputStream open(String name) throws IOException {
                    for (Path root : roots) {
                        Path file = root.resolve(name);
                        if (Files.isRegularFile(file)) {
                            return Files.newInputStream(file);
                        }
                    }
                    return null;
                }
            };
        }
    }

    /**
     * What a scan needs to know about a mod: its declared identity, and where its files can be read. {@code id}
     * and {@code file} are reported verbatim.
     */
    record Subject(
            String id, String name, String description, Collection<String> contacts, Collection<String> depends,
            String file, Source source
    ) {
    }

    /** Bytes left to read, shared across every jar of one scan. */
    static final class Budget {

        /**
         * Decremented by Literals.read after each class is read; it can go below zero because a
         * whole class is charged at once, and reading stops once it is at or below zero.
         */
        private long bytes;

        Budget(long bytes) {
            this.bytes = bytes;
        }
    }

    /**
     * Judges a mod from its declaration first, and only when that finds nothing, from its files.
     */
    @Nullable
    static ModFinding scan(Subject subject, Budget budget) throws IOException {
        // The declaration is checked first because it needs no file access.
        ModFinding declared = declared(subject);
        if (declared != null) {
            return declared;
        }
        return content(subject, budget);
    }

    /** Judgement from the declaration alone, without opening a single file. */
    @Nullable
    static ModFinding declared(Subject subject) {
        String id = lower(subject.id());
        // IDS is keyed by lower-case id and yields the label shown in the finding.
        String known = CheatSignatures.IDS.get(id);
        if (known != null) {
            return finding(subject, known, "id", "id " + id);
        }

        // A TreeSet keeps the words unique and sorted, so the evidence text does not depend on
        // match order.
        Set<String> nameWords = new TreeSet<>();
        // Both id and name are split and recombined, so "KillAuraMod" yields kill, aura, mod,
        // killaura, auramod and killauramod.
        candidates(tokens(subject.id()), word -> {
            if (CheatSignatures.NAME_WORDS.contains(word)) {
                nameWords.add(word);
            }
        });
        candidates(tokens(subject.name()), word -> {
            if (CheatSignatures.NAME_WORDS.contains(word)) {
                nameWords.add(word);
            }
        });
        if (!nameWords.isEmpty()) {
            return finding(subject, null, "name", "name words " + String.join(", ", nameWords));
        }

        // Padding both ends with a space lets every phrase match only on whole words: "ab" is
        // found in " x ab y " but not in " cab ".
        String description = " " + words(subject.description()) + " ";
        // PHRASES also serve the string literal check; DESCRIPTION_PHRASES are used only here.
        for (String phrase : CheatSignatures.PHRASES) {
            if (description.contains(" " + phrase + " ")) {
                return finding(subject, null, "description", "description \"" + phrase + "\"");
            }
        }
        for (String phrase : CheatSignatures.DESCRIPTION_PHRASES) {
            if (description.contains(" " + phrase + " ")) {
                return finding(subject, null, "description", "description \"" + phrase + "\"");
            }
        }

        for (String contact : subject.contacts()) {
            String link = lower(contact);
            // Substring match on the lower-cased contact; the first domain found in map iteration
            // order wins.
            for (Map.Entry<String, String> domain : CheatSignatures.DOMAINS.entrySet()) {
                if (link.contains(domain.getKey())) {
                    return finding(subject, domain.getValue(), "contact", "contact " + domain.getKey());
                }
            }
        }
        for (String dependency : subject.depends()) {
            // Dependencies are checked against the same id table. Its label goes only into the
            // evidence; the finding's label stays null.
            String label = CheatSignatures.IDS.get(lower(dependency));
            if (label != null) {
                return finding(subject, null, "dependency", "depends on " + lower(dependency) + " (" + label + ")");
            }
        }
        return null;
    }

    /** Judgement from the jar's files: packages, class names and string literals. */
    @Nullable
    static ModFinding content(Subject subject, Budget budget) throws IOException {
        ClassNames classes = new ClassNames();
        // One pass over the listing fills every ClassNames counter.
        subject.source().names(classes);
        // A known package decides the case whatever the word points are.
        if (classes.knownPackage != null) {
            return finding(subject, CheatSignatures.PACKAGES.get(classes.knownPackage), "package", "package " + classes.knownPackage);
        }

        List<String> evidence = new ArrayList<>();
        // points appends its evidence lines to the shared list, which Literals later extends.
        int points = classes.points(evidence);
        // Four points means two strong words, one strong and two weak words, four weak words, or a
        // module folder tree on its own.
        if (points >= 4) {
            return finding(subject, null, "classes", evidence);
        }

        // A jar where many class names are one or two characters long is obfuscated; its string pool is then
        // read for evidence even when the class names gave none.
        boolean obfuscated = classes.classes >= 50 && classes.shortNames * 10 >= classes.classes * 4;
        // With zero points, ordinary names or an exhausted budget, no class file is opened and the
        // result is null.
        if ((points > 0 || obfuscated) && budget.bytes > 0) {
            // The strong class words are passed in so a literal repeating one earns no second
            // score.
            Literals literals = new Literals(classes.strong);
            literals.read(subject.source(), budget);
            points += literals.points(evidence);
            if (obfuscated) {
                // The short-name note is evidence only; it adds no points.
                evidence.add("obfuscated (" + classes.shortNames + "/" + classes.classes + " short class names)");
            }
            if (points >= 4) {
                return finding(subject, null, "strings", evidence);
            }
        }
        return null;
    }

    /** Class names and the folders they sit in — everything answerable from the file listing alone. */
    private static final class ClassNames implements Consumer<String> {

        /**
         * Points come from the sizes of these sets, so a word seen in many classes counts once.
         */
        private final Set<String> strong = new TreeSet<>();
        private final Set<String> weak = new TreeSet<>();

        /** Known feature categories seen under each path, to catch a module folder tree without naming a feature. */
        private final Map<String, Set<String>> categories = new HashMap<>();
        @Nullable
        private String knownPackage;
        /**
         * Counts every .class path, including module-info, package-info and inner classes, so
         * those enlarge the denominator of the short-name ratio.
         */
        private int classes;

        /** Classes whose name carried no meaning at all: the signature of an obfuscated jar. */
        private int shortNames;

        @Override
        public void accept(String path) {
            if (!path.endsWith(".class")) {
                return;
            }
            classes++;
            if (knownPackage == null) {
                // Only the first matching prefix is kept.
                knownPackage = knownPackage(path);
            }

            int slash = path.lastIndexOf('/');
            // Example: "p/FooBar$1.class" gives simple name "FooBar$1" and outer "FooBar", so
            // inner classes are scored under their outer name.
            String simple = path.substring(slash + 1, path.length() - ".class".length());
            int inner = simple.indexOf('$');
            String outer = inner < 0 ? simple : simple.substring(0, inner);
            if (outer.isEmpty() || outer.equals("module-info") || outer.equals("package-info")) {
                return;
            }

            // Names of one or two characters are counted and never tokenised.
            if (outer.length() <= 2) {
                shortNames++;
                return;
            }

            // Weak words only count for a class in a context folder or with a context word at either end of its
            // name; strong words count anywhere.
            String[] folders = slash < 0 ? new String[0] : path.substring(0, slash).split("/");
            List<String> tokens = tokens(outer);
            boolean context = !tokens.isEmpty()
                    && (CheatSignatures.CONTEXT_WORDS.contains(tokens.get(0)) || CheatSignatures.CONTEXT_WORDS.contains(tokens.get(tokens.size() - 1)));
            for (int i = 0; i < folders.length; i++) {
                String folder = lower(folders[i]);
                if (CheatSignatures.CONTEXT_FOLDERS.contains(folder)) {
                    context = true;
                }
                // A category is the folder directly below a CATEGORY_PARENTS folder: for
                // "p/q/r/A.class", with q a parent and r a category, r is added under key "p/q".
                if (i + 1 < folders.length && CheatSignatures.CATEGORY_PARENTS.contains(folder)) {
                    String category = lower(folders[i + 1]);
                    if (CheatSignatures.CATEGORIES.contains(category)) {
                        categories.computeIfAbsent(String.join("/", List.of(folders).subList(0, i + 1)), ignored -> new TreeSet<>()).add(category);
                    }
                }
            }

            // Copy needed because the lambda may capture only an effectively final variable.
            boolean cheatContext = context;
            candidates(tokens, word -> {
                if (CheatSignatures.STRONG.contains(word)) {
                    strong.add(word);
                } else if (cheatContext && CheatSignatures.WEAK.contains(word)) {
                    weak.add(word);
                }
            });
        }

        int points(List<String> evidence) {
            // Strong words are worth 2 points each and weak words 1.
            int points = strong.size() * 2 + weak.size();
            if (!strong.isEmpty()) {
                evidence.add("class words " + sample(strong));
            }
            if (!weak.isEmpty()) {
                evidence.add("feature classes " + sample(weak));
            }

            // Three or more category folders under one parent, including combat or movement, count as a
            // module folder tree.
            for (Map.Entry<String, Set<String>> folder : categories.entrySet()) {
                Set<String> found = folder.getValue();
                if (found.size() >= 3 && (found.contains("combat") || found.contains("movement"))) {
                    points += 4;
                    evidence.add("module folders " + folder.getKey() + "/" + found);
                    // Only the first qualifying tree in map order counts, so this adds at most 4
                    // points.
                    break;
                }
            }
            return points;
        }
    }

    /** The known cheat package that a class path starts with, if any. */
    @Nullable
    private static String knownPackage(String path) {
        int slash = path.indexOf('/');
        if (slash < 0) {
            return null;
        }
        // One map lookup on the first segment narrows the startsWith checks to the few prefixes
        // sharing that root; the first match in list order wins.
        List<String> prefixes = PACKAGES_BY_ROOT.get(path.substring(0, slash));
        if (prefixes == null) {
            return null;
        }
        for (String prefix : prefixes) {
            if (path.startsWith(prefix)) {
                return prefix;
            }
        }
        return null;
    }

    /** String constants — where commands, keybind titles and chat messages live. */
    private static final class Literals {

        /** Class-name words already counted, so a word is not paid for twice. */
        private final Set<String> alreadyCounted;
        private final Set<String> strong = new TreeSet<>();
        private final Set<String> phrases = new TreeSet<>();

        Literals(Set<String> alreadyCounted) {
            this.alreadyCounted = alreadyCounted;
        }

        void read(Source source, Budget budget) throws IOException {
            List<String> classNames = new ArrayList<>();
            source.names(name -> {
                // Only the first 4,000 class names in listing order are kept for reading.
                if (name.endsWith(".class") && classNames.size() < JAR_LITERAL_CLASSES) {
                    classNames.add(name);
                }
            });

            long jarBytes = 0;
            for (String name : classNames) {
                // Checked before each read, so the last class read may carry the jar past 32 MiB
                // or the shared budget below zero.
                if (jarBytes >= JAR_LITERAL_BYTES || budget.bytes <= 0) {
                    break;
                }
                byte[] bytes;
                try (InputStream in = source.open(name)) {
                    if (in == null) {
                        // A listed file that cannot be opened is skipped without charging the
                        // budget.
                        continue;
                    }
                    // A class larger than 2 MiB is cut short; parsing the cut bytes can end in an
                    // exception, which is swallowed below.
                    bytes = in.readNBytes(MAX_CLASS_BYTES);
                }
                jarBytes += bytes.length;
                // The bytes are charged even when parsing then fails.
                budget.bytes -= bytes.length;
                try {
                    literals(bytes, this::accept);
                } catch (IOException | RuntimeException ignored) {
                    // One unreadable class says nothing about the rest of the jar.
                }
            }
        }

        private void accept(String literal) {
            // Example: "Fly-Mode!" compacts to "flymode" before the strong word lookup.
            if (literal.length() <= SHORT_LITERAL) {
                StringBuilder compact = new StringBuilder(literal.length());
                for (int i = 0; i < literal.length(); i++) {
                    char c = literal.charAt(i);
                    if (Character.isLetterOrDigit(c)) {
                        compact.append(Character.toLowerCase(c));
                    }
                }
                String word = compact.toString();
                if (CheatSignatures.STRONG.contains(word) && !alreadyCounted.contains(word)) {
                    strong.add(word);
                }
            }
            // indexOf(' ') > 0 needs a space after the first character, which keeps single-word
            // literals out of the phrase search.
            if (literal.length() <= PHRASE_LITERAL && literal.indexOf(' ') > 0) {
                String text = " " + words(literal) + " ";
                for (String phrase : CheatSignatures.PHRASES) {
                    if (text.contains(" " + phrase + " ")) {
                        phrases.add(phrase);
                    }
                }
            }
        }

        int points(List<String> evidence) {
            // A strong literal word is worth 2 points; any number of phrases together add a flat
            // 4.
            int points = strong.size() * 2;
            if (!strong.isEmpty()) {
                evidence.add("string words " + sample(strong));
            }
            if (!phrases.isEmpty()) {
                points += 4;
                evidence.add("string phrases " + sample(phrases));
            }
            return points;
        }
    }

    /**
     * Passes the string constants of a class file to the sink. Only {@code CONSTANT_Utf8} entries referenced by a
     * {@code CONSTANT_String} are kept, so descriptors and internal names do not count as literals. A file without
     * the class magic is skipped; an unknown constant tag is an error.
     */
    static void literals(byte[] classFile, Consumer<String> sink) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(classFile));
        // Bytes that do not open with the class-file magic number yield no literals.
        if (in.readInt() != 0xCAFEBABE) {
            return;
        }
        in.readUnsignedShort(); // minor version
        in.readUnsignedShort(); // major version
        // Pool entries are numbered 1 to count - 1, which is why the loop below starts at 1.
        int count = in.readUnsignedShort();

        String[] utf8 = new String[count];
        // String entries hold only the index of a Utf8 entry that may come later in the pool, so
        // indices are collected here and resolved after the loop.
        int[] strings = new int[count];
        int stringCount = 0;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                // readUTF reads a 2-byte length and then modified UTF-8 text, the same layout a
                // Utf8 pool entry uses.
                case 1 -> utf8[i] = in.readUTF();
                // Fixed-size entries are skipped by their payload length; only tags 1 and 8 are
                // kept.
                case 3, 4, 9, 10, 11, 12, 17, 18 -> in.skipNBytes(4);
                case 5, 6 -> {
                    in.skipNBytes(8);
                    i++; // long and double occupy two constant-pool slots
                }
                case 7, 16, 19, 20 -> in.skipNBytes(2);
                case 8 -> strings[stringCount++] = in.readUnsignedShort();
                case 15 -> in.skipNBytes(3);
                default -> throw new IOException("constant tag " + tag);
            }
        }
        for (int i = 0; i < stringCount; i++) {
            int index = strings[i];
            // Indices outside the pool, or pointing at a slot that holds no Utf8 text, are
            // ignored.
            if (index > 0 && index < count && utf8[index] != null) {
                sink.accept(utf8[index]);
            }
        }
    }

    /**
     * The words in an identifier or a name: split on anything that is not a letter or digit, and on camel-case
     * boundaries, so {@code KillAura}, {@code kill_aura} and {@code Kill-Aura} all give {@code kill}, {@code aura}.
     */
    static List<String> tokens(@Nullable String text) {
        List<String> tokens = new ArrayList<>();
        if (text == null) {
            return tokens;
        }
        int start = -1;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            // Any non-letter, non-digit character ends the current token and is dropped.
            if (!Character.isLetterOrDigit(c)) {
                if (start >= 0) {
                    tokens.add(lower(text.substring(start, i)));
                }
                start = -1;
            } else if (start < 0) {
                start = i;
            } else {
                char previous = text.charAt(i - 1);
                // Example: "HUDEditor2" splits at 'E' because the next 'd' is lower case, then at
                // '2' on the digit change, giving hud, editor and 2.
                boolean split = Character.isLowerCase(previous) && Character.isUpperCase(c)
                        || Character.isDigit(previous) != Character.isDigit(c)
                        // An acronym ends where its last capital meets the word that follows: "HUDEditor" is two words.
                        || Character.isUpperCase(previous) && Character.isUpperCase(c) && i + 1 < length && Character.isLowerCase(text.charAt(i + 1));
                if (split) {
                    tokens.add(lower(text.substring(start, i)));
                    start = i;
                }
            }
        }
        if (start >= 0) {
            tokens.add(lower(text.substring(start)));
        }
        return tokens;
    }

    /**
     * Each token on its own, then each run of two and three consecutive tokens joined into one word.
     */
    static void candidates(List<String> tokens, Consumer<String> sink) {
        // Example: [a, b, c] yields a, ab, abc, b, bc, c. The same word can be emitted twice;
        // every sink here stores into a set.
        int size = tokens.size();
        for (int i = 0; i < size; i++) {
            String one = tokens.get(i);
            sink.accept(one);
            if (i + 1 < size) {
                String two = one + tokens.get(i + 1);
                sink.accept(two);
                if (i + 2 < size) {
                    sink.accept(two + tokens.get(i + 2));
                }
            }
        }
    }

    /** A text's letters and digits in lower case, with every run of other characters turned into a single space. */
    static String words(@Nullable String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        // Starting as true drops leading separators, and the trailing space is removed below, so
        // "Hello, World!" becomes "hello world".
        boolean space = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                out.append(Character.toLowerCase(c));
                space = false;
            } else if (!space) {
                out.append(' ');
                space = true;
            }
        }
        int end = out.length();
        if (end > 0 && out.charAt(end - 1) == ' ') {
            out.setLength(end - 1);
        }
        return out.toString();
    }

    private static String sample(Set<String> words) {
        // Sets passed here are TreeSets, so the first ten words alphabetically are shown; 13 words
        // give ten plus " (+3)".
        List<String> shown = new ArrayList<>(words).subList(0, Math.min(words.size(), EVIDENCE_WORDS));
        String text = String.join(", ", shown);
        return words.size() > shown.size() ? text + " (+" + (words.size() - shown.size()) + ")" : text;
    }

    private static String lower(@Nullable String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }

    private static ModFinding finding(Subject subject, @Nullable String label, String reason, String evidence) {
        return finding(subject, label, reason, List.of(evidence));
    }

    private static ModFinding finding(Subject subject, @Nullable String label, String reason, List<String> evidence) {
        // A blank or missing mod name falls back to the known label, and the name stays null when
        // neither exists.
        String name = subject.name() != null && !subject.name().isBlank() ? subject.name() : label;
        // Show the known label alongside the mod's own name when they differ.
        if (label != null && name != null && !name.equalsIgnoreCase(label)) {
            name = name + " (" + label + ")";
        }
        return new ModFinding(subject.id(), name, subject.file(), reason, evidence);
    }
}
