/*
 * Builds a fixed 18-by-18 type chart once in a static initializer and answers type questions from
 * it. Names become indices through index and indices. Those indices feed chart, which multiplies
 * the per-type factors for a defender holding one or more types. dealt and taken turn that raw
 * product into two separate damage scales, while weaknesses, resistances and strongAgainst list
 * the types whose product falls in a given range. CHART is written only during class
 * initialization and only read afterwards.
 */
package fr.ralrovio.mod.common.horde;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Table des types de la Horde Army : 18 types, avec leurs multiplicateurs x2/x1/x0,5/x0,
 * et les echelles de degats infliges et subis qui s'en deduisent.
 */
public final class HordeTypes {

    /**
     * These constants are both row and column indices into CHART and positions in NAMES, so their
     * values must stay 0 to 17 in this order.
     */
    public static final int NORMAL = 0;
    public static final int FIRE = 1;
    public static final int WATER = 2;
    public static final int GRASS = 3;
    public static final int ELECTRIC = 4;
    public static final int ICE = 5;
    public static final int FIGHTING = 6;
    public static final int POISON = 7;
    public static final int GROUND = 8;
    public static final int FLYING = 9;
    public static final int PSYCHIC = 10;
    public static final int BUG = 11;
    public static final int ROCK = 12;
    public static final int GHOST = 13;
    public static final int DRAGON = 14;
    public static final int DARK = 15;
    public static final int STEEL = 16;
    public static final int FAIRY = 17;

    public static final int COUNT = 18;

    /**
     * Entry i is the lowercase name that index matches, so the array must list exactly COUNT names
     * in constant order.
     */
    private static final String[] NAMES = {
            "normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison",
            "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark",
            "steel", "fairy"
    };

    /**
     * Multiplicateur double par case : 4 = x2, 2 = x1, 1 = x0,5, 0 = x0.
     * Lu en CHART[attaquant][defenseur].
     */
    private static final byte[][] CHART = new byte[COUNT][COUNT];

    static {
        // Par defaut x1 : seules les cases listees ci-dessous s'en ecartent.
        for (byte[] row : CHART) {
            // Every cell first gets the x1 code. The weak, resisted and immune calls below then
            // overwrite single cells, and if two calls touched the same cell, the later one would
            // win.
            Arrays.fill(row, (byte) 2);
        }

        // Normal : resiste par Roche/Acier, sans effet sur Spectre.
        resisted(NORMAL, ROCK, STEEL);
        immune(NORMAL, GHOST);

        // Feu : efficace sur Herbe, Glace, Insecte et Acier ; Feu/Eau/Roche/Dragon resistent.
        weak(FIRE, GRASS, ICE, BUG, STEEL);
        resisted(FIRE, FIRE, WATER, ROCK, DRAGON);

        // Eau : efficace sur Feu, Sol et Roche ; Eau/Herbe/Dragon resistent.
        weak(WATER, FIRE, GROUND, ROCK);
        resisted(WATER, WATER, GRASS, DRAGON);

        // Herbe : efficace sur Eau, Sol et Roche.
        weak(GRASS, WATER, GROUND, ROCK);
        resisted(GRASS, FIRE, GRASS, POISON, FLYING, BUG, DRAGON, STEEL);

        // Electrik : efficace sur Eau et Vol, sans effet sur Sol.
        weak(ELECTRIC, WATER, FLYING);
        resisted(ELECTRIC, ELECTRIC, GRASS, DRAGON);
        immune(ELECTRIC, GROUND);

        // Glace : efficace sur Sol/Herbe/Vol/Dragon ; Feu/Eau/Glace/Acier resistent.
        weak(ICE, GROUND, GRASS, FLYING, DRAGON);
        resisted(ICE, FIRE, WATER, ICE, STEEL);

        // Combat : efficace sur Normal/Glace/Roche/Tenebres/Acier, sans effet sur Spectre.
        weak(FIGHTING, NORMAL, ICE, ROCK, DARK, STEEL);
        resisted(FIGHTING, POISON, FLYING, PSYCHIC, BUG, FAIRY);
        immune(FIGHTING, GHOST);

        // Poison : efficace sur Herbe et Fee, sans effet sur Acier.
        weak(POISON, GRASS, FAIRY);
        resisted(POISON, POISON, GROUND, ROCK, GHOST);
        immune(POISON, STEEL);

        // Sol : efficace sur Feu/Electrik/Poison/Roche/Acier, sans effet sur Vol.
        weak(GROUND, FIRE, ELECTRIC, POISON, ROCK, STEEL);
        resisted(GROUND, GRASS, BUG);
        immune(GROUND, FLYING);

        // Vol : efficace sur Herbe/Combat/Insecte ; Electrik/Roche/Acier resistent.
        weak(FLYING, GRASS, FIGHTING, BUG);
        resisted(FLYING, ELECTRIC, ROCK, STEEL);

        // Psy : efficace sur Combat/Poison, sans effet sur Tenebres.
        weak(PSYCHIC, FIGHTING, POISON);
        resisted(PSYCHIC, PSYCHIC, STEEL);
        immune(PSYCHIC, DARK);

        // Insecte : efficace sur Herbe/Psy/Tenebres.
        weak(BUG, GRASS, PSYCHIC, DARK);
        resisted(BUG, FIRE, FIGHTING, POISON, FLYING, GHOST, STEEL, FAIRY);

        // Roche : efficace sur Feu/Glace/Vol/Insecte ; Combat/Sol/Acier resistent.
        weak(ROCK, FIRE, ICE, FLYING, BUG);
        resisted(ROCK, FIGHTING, GROUND, STEEL);

        // Spectre : efficace sur Psy/Spectre, sans effet sur Normal.
        weak(GHOST, PSYCHIC, GHOST);
        resisted(GHOST, DARK);
        immune(GHOST, NORMAL);

        // Dragon : efficace sur Dragon, sans effet sur Fee.
        weak(DRAGON, DRAGON);
        resisted(DRAGON, STEEL);
        immune(DRAGON, FAIRY);

        // Tenebres : efficace sur Psy/Spectre ; Combat/Tenebres/Fee resistent.
        weak(DARK, PSYCHIC, GHOST);
        resisted(DARK, FIGHTING, DARK, FAIRY);

        // Acier : efficace sur Glace/Roche/Fee ; Feu/Eau/Electrik/Acier resistent.
        weak(STEEL, ICE, ROCK, FAIRY);
        resisted(STEEL, FIRE, WATER, ELECTRIC, STEEL);

        // Fee : efficace sur Combat/Dragon/Tenebres ; Feu/Poison/Acier resistent.
        weak(FAIRY, FIGHTING, DRAGON, DARK);
        resisted(FAIRY, FIRE, POISON, STEEL);
    }

    /**
     * Stores the doubled code 4 (x2) for each listed defender; the doubled scale lets x0.5 be the
     * integer 1 in a byte.
     */
    private static void weak(int attack, int... defend) {
        for (int d : defend) {
            CHART[attack][d] = 4;
        }
    }

    private static void resisted(int attack, int... defend) {
        for (int d : defend) {
            CHART[attack][d] = 1;
        }
    }

    private static void immune(int attack, int... defend) {
        for (int d : defend) {
            CHART[attack][d] = 0;
        }
    }

    private HordeTypes() {
    }

    /** Index d'un nom de type (ex : "fire") ; 0 si inconnu ou vide. */
    public static int index(String name) {
        if (name == null) {
            return NORMAL;
        }
        // Matching uses the Locale.ROOT lowercase form, so "Fire" and "FIRE" both give FIRE.
        // Because unknown names also return NORMAL, callers cannot tell them apart from a real
        // "normal".
        String lower = name.toLowerCase(Locale.ROOT);
        for (int i = 0; i < COUNT; i++) {
            if (NAMES[i].equals(lower)) {
                return i;
            }
        }
        return NORMAL;
    }

    /**
     * Math.floorMod wraps any int into 0 to 17 instead of throwing: name(18) gives "normal" and
     * name(-1) gives "fairy".
     */
    public static String name(int index) {
        return NAMES[Math.floorMod(index, COUNT)];
    }

    /** Les index de types d'une liste de noms (les noms inconnus donnent 0). */
    public static int[] indices(Collection<String> names) {
        if (names == null) {
            return new int[0];
        }
        // The array keeps the collection's size and iteration order, and each null or unknown name
        // still takes a slot as NORMAL.
        int[] result = new int[names.size()];
        int n = 0;
        for (String name : names) {
            result[n++] = index(name);
        }
        return result;
    }

    /** Multiplicateur brut d'une attaque face a un Pokemon porteur de {@code defend} (produit des types). */
    public static float chart(int attack, int[] defend) {
        // Starts at 1, so an empty defend array yields x1. Each defending type multiplies in its
        // cell divided by 2: FIRE against {GRASS, BUG} is 4/2 × 4/2 = 4, and ELECTRIC against
        // {WATER, GROUND} is 2 × 0 = 0. An attack index outside 0 to 17 throws
        // ArrayIndexOutOfBoundsException.
        float m = 1f;
        for (int d : defend) {
            m *= CHART[attack][d] / 2f;
        }
        return m;
    }

    /** Multiplicateur des degats infliges. Une immunite pese 0,4 au lieu de 0. */
    public static float dealt(int attack, int[] defend) {
        float m = chart(attack, defend);
        // Buckets the raw product instead of scaling it: 0 gives 0.4, x0.25 gives 0.55, x0.5 gives
        // 0.75, x1 gives 1, x2 gives 1.35, and x4 or more gives 1.7. So FIRE into {GRASS, BUG}
        // deals 1.7 rather than 4.
        return m == 0f ? 0.4f : m < 0.3f ? 0.55f : m < 0.6f ? 0.75f : m < 1.5f ? 1f : m < 3f ? 1.35f : 1.7f;
    }

    /** Multiplicateur des degats subis par un porteur de {@code defend}. */
    public static float taken(int attack, int[] defend) {
        float m = chart(attack, defend);
        // Uses the same bucket boundaries as dealt but a gentler curve: x0 gives 0.45, x0.25 gives
        // 0.6, x0.5 gives 0.78, x1 gives 1, x2 gives 1.3, and x4 or more gives 1.55.
        return m == 0f ? 0.45f : m < 0.3f ? 0.6f : m < 0.6f ? 0.78f : m < 1.5f ? 1f : m < 3f ? 1.3f : 1.55f;
    }

    /** Types qui infligent des degats DOUBLES (x4 ou x2) a ce porteur, x4 d'abord. */
    public static List<Integer> weaknesses(int[] defend) {
        List<Integer> result = new ArrayList<Integer>();
        // Two passes produce the ordering: the first collects products of 4 or more, the second
        // those from 2 up to below 4, each pass in ascending index order. Every attacker lands in
        // at most one pass.
        for (int a = 0; a < COUNT; a++) {
            if (chart(a, defend) >= 4f) result.add(a);
        }
        for (int a = 0; a < COUNT; a++) {
            float m = chart(a, defend);
            if (m >= 2f && m < 4f) result.add(a);
        }
        return result;
    }

    /** Types a degats reduits : immunites (x0) d'abord, puis les multiplicateurs sous x1. */
    public static List<Integer> resistances(int[] defend) {
        List<Integer> result = new ArrayList<Integer>();
        // Same two-pass layout: exact zeros first, then products strictly between 0 and 1 such as
        // 0.5 or 0.25, so x1 and above never appear.
        for (int a = 0; a < COUNT; a++) {
            if (chart(a, defend) == 0f) result.add(a);
        }
        for (int a = 0; a < COUNT; a++) {
            float m = chart(a, defend);
            if (m > 0f && m < 1f) result.add(a);
        }
        return result;
    }

    /** Types defenseurs sur lesquels cette attaque est super efficace (x2). */
    public static List<Integer> strongAgainst(int attack) {
        List<Integer> result = new ArrayList<Integer>();
        for (int d = 0; d < COUNT; d++) {
            // Reads the single-type cell directly instead of going through chart, so only
            // defending types that carry the x2 code on their own are listed.
            if (CHART[attack][d] == 4) result.add(d);
        }
        return result;
    }
}
