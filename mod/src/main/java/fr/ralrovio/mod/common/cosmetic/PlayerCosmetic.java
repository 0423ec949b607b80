/*
 * Lists the player cosmetics, each with an id used for lookups and translation keys, a slot, three
 * asset names and optional particle effects. Aura entries use the varargs constructor, which fixes
 * the slot to AURA, leaves the assets null and keeps the particle names. The other constructors
 * default every asset to the id and give an empty particle list. occupiesSlot and conflictsWith
 * decide which pairs cannot be worn together, and byId maps a stored or typed string back to a
 * constant.
 */
package fr.ralrovio.mod.common.cosmetic;

import java.util.List;
import java.util.Locale;

/**
 * Cosmétiques joueur, avec leur emplacement et leurs assets.
 */
public enum PlayerCosmetic {
    /**
     * The trailing true sets movementAnimation; entries without it pass false through the
     * two-argument constructor.
     */
    RAYQUAZA_TAIL("rayquaza_tail", PlayerCosmeticSlot.TAIL, true),
    ARCEUS_HALO("arceus_halo", PlayerCosmeticSlot.BACK),
    CHARIZARD_WINGS("charizard_wings", PlayerCosmeticSlot.BACK),
    GIRATINA_TAILS("giratina_tails", PlayerCosmeticSlot.BACK),
    MAGIKARP_HAT("magikarp_hat", PlayerCosmeticSlot.HAT),
    MAGNETI_HAT("magneti_hat", PlayerCosmeticSlot.HAT, true),
    PIKACHU_TAIL("pikachu_tail", PlayerCosmeticSlot.TAIL),
    OGERPON_TEAL_MASK("ogerpon_teal_mask", PlayerCosmeticSlot.MASK),
    OGERPON_HEARTHFLAME_MASK("ogerpon_hearthflame_mask", PlayerCosmeticSlot.MASK),
    OGERPON_WELLSPRING_MASK("ogerpon_wellspring_mask", PlayerCosmeticSlot.MASK),
    OGERPON_CORNERSTONE_MASK("ogerpon_cornerstone_mask", PlayerCosmeticSlot.MASK),
    ZAMAZENTA_SHIELD("zamazenta_shield", PlayerCosmeticSlot.BACK),
    ZACIAN_SWORD("zacian_sword", PlayerCosmeticSlot.BACK),
    YVELTAL_WINGS_AND_TAIL("yveltal_wings_and_tail", PlayerCosmeticSlot.BACK, true),
    BLASTOISE_CANNONS("blastoise_cannons", PlayerCosmeticSlot.BACK, true),
    CHARIZARD_TAIL("charizard_tail", PlayerCosmeticSlot.TAIL, true),
    GOUGING_FIRE_HAT("gouging_fire_hat", PlayerCosmeticSlot.HAT),
    GYARADOS_HAT("gyarados_hat", PlayerCosmeticSlot.HAT),
    UNOWN_GLASSES("unown_glasses", PlayerCosmeticSlot.MASK),
    WEEPINBELL_HAT("weepinbell_hat", PlayerCosmeticSlot.HAT),
    HOOPA_ARMS("hoopa_arms", PlayerCosmeticSlot.BACK, true),
    METAGROSS_BACKPACK("metagross_backpack", PlayerCosmeticSlot.BACK, true),
    AMOONGUSS_HAT("amoonguss_hat", PlayerCosmeticSlot.HAT),
    GENESECT_CANNON("genesect_cannon", PlayerCosmeticSlot.BACK),
    XERNEAS_ANTLERS("xerneas_antlers", PlayerCosmeticSlot.HAT),
    ZEKROM_RESHIRAM_WINGS("zekrom_reshiram_wings", PlayerCosmeticSlot.BACK, true),
    DRAGONITE_HEAD_WINGS("dragonite_head_wings", PlayerCosmeticSlot.HAT, true),
    DRATINI_SWIM_RING("dratini_swim_ring", PlayerCosmeticSlot.TAIL),
    SPIRITOMB_HALO("spiritomb_halo", PlayerCosmeticSlot.BACK, true),
    MEGA_HOUNDOOM_HORNS("mega_houndoom_horns", PlayerCosmeticSlot.HAT, true),
    GOURGEIST_PUMPKIN("gourgeist_pumpkin", PlayerCosmeticSlot.BACK, true),
    DARKRAI_CAPE("darkrai_cape", PlayerCosmeticSlot.BACK, true),
    CHANDELURE_CHANDELIER("chandelure_chandelier", PlayerCosmeticSlot.HAT, true),
    /**
     * Aura entries list particle effect names after the id; THUNDER_AURA and the others with none
     * get an empty list.
     */
    LUNAR_AURA("lunar_aura", "lunar_orbit", "lunar_stars"),
    EMBER_AURA("ember_aura", "ember_spiral", "ember_sparks"),
    VERDANT_AURA("verdant_aura", "verdant_leaves", "verdant_fireflies"),
    DISTORTION_AURA("distortion_aura", "distortion_vortex", "distortion_runes"),
    THUNDER_AURA("thunder_aura"),
    SAKURA_AURA("sakura_aura", "sakura_petals", "sakura_pollen"),
    FROST_AURA("frost_aura"),
    TIDAL_AURA("tidal_aura"),
    CRIMSON_AURA("crimson_aura"),
    SHADOW_AURA("shadow_aura"),
    HALLOWEEN_AURA("halloween_aura");

    /**
     * Ids are all lowercase, and they must stay that way because byId lowercases its input before
     * comparing.
     */
    private final String id;
    private final PlayerCosmeticSlot slot;
    /**
     * Null for every aura, so callers should check isAura before using the model, texture or
     * animation name.
     */
    private final String modelAsset;
    private final String textureAsset;
    private final String animationAsset;
    private final boolean movementAnimation;
    private final List<String> particleEffects;

    PlayerCosmetic(String id, String... particleEffects) {
        this.id = id;
        this.slot = PlayerCosmeticSlot.AURA;
        this.modelAsset = null;
        this.textureAsset = null;
        this.animationAsset = null;
        this.movementAnimation = false;
        // List.of copies the array into an immutable list and throws NullPointerException if any
        // particle name is null.
        this.particleEffects = List.of(particleEffects);
    }

    PlayerCosmetic(String id, PlayerCosmeticSlot slot) {
        // The id is reused as model, texture and animation name, so those assets must be named
        // exactly like the id.
        this(id, slot, id, id, id, false);
    }

    PlayerCosmetic(String id, PlayerCosmeticSlot slot, boolean movementAnimation) {
        this(id, slot, id, id, id, movementAnimation);
    }

    PlayerCosmetic(String id, PlayerCosmeticSlot slot, String modelAsset, String textureAsset, String animationAsset) {
        this(id, slot, modelAsset, textureAsset, animationAsset, false);
    }

    PlayerCosmetic(String id, PlayerCosmeticSlot slot, String modelAsset, String textureAsset, String animationAsset, boolean movementAnimation) {
        this.id = id;
        this.slot = slot;
        this.modelAsset = modelAsset;
        this.textureAsset = textureAsset;
        this.animationAsset = animationAsset;
        this.movementAnimation = movementAnimation;
        this.particleEffects = List.of();
    }

    public String getId() {
        return id;
    }

    public PlayerCosmeticSlot getSlot() {
        return slot;
    }

    public boolean occupiesSlot(PlayerCosmeticSlot attachment) {
        // YVELTAL_WINGS_AND_TAIL sits in BACK but also claims TAIL, so it clashes with
        // PIKACHU_TAIL as well as with CHARIZARD_WINGS.
        return this.slot == attachment || (this == YVELTAL_WINGS_AND_TAIL && attachment == PlayerCosmeticSlot.TAIL);
    }

    /**
     * Tries every slot and returns true on the first one both cosmetics claim. For example,
     * CHARIZARD_WINGS with ZACIAN_SWORD gives true (BACK), YVELTAL_WINGS_AND_TAIL with
     * CHARIZARD_TAIL gives true (TAIL), and MAGIKARP_HAT with PIKACHU_TAIL gives false. Any two
     * auras conflict, a cosmetic conflicts with itself, and null never conflicts.
     */
    public boolean conflictsWith(PlayerCosmetic other) {
        if (other == null) {
            return false;
        }
        for (PlayerCosmeticSlot attachment : PlayerCosmeticSlot.values()) {
            if (this.occupiesSlot(attachment) && other.occupiesSlot(attachment)) {
                return true;
            }
        }
        return false;
    }

    public String getModelAsset() {
        return modelAsset;
    }

    public boolean isAura() {
        return this.slot == PlayerCosmeticSlot.AURA;
    }

    public List<String> getParticleEffects() {
        return particleEffects;
    }

    public String getTextureAsset() {
        return textureAsset;
    }

    public String getAnimationAsset() {
        return animationAsset;
    }

    public boolean hasMovementAnimation() {
        return movementAnimation;
    }

    /** Whether this cosmetic has a dedicated flight animation. */
    public boolean hasFlightAnimation() {
        // Decided by constant, separately from movementAnimation; RAYQUAZA_TAIL and
        // DRAGONITE_HEAD_WINGS also have that flag set.
        return this == RAYQUAZA_TAIL || this == DRAGONITE_HEAD_WINGS;
    }

    /** Whether this cosmetic has a dedicated run animation. */
    public boolean hasRunAnimation() {
        return switch (this) {
            // All five constants here are also built with movementAnimation true.
            case SPIRITOMB_HALO, MEGA_HOUNDOOM_HORNS, GOURGEIST_PUMPKIN, DARKRAI_CAPE, CHANDELURE_CHANDELIER -> true;
            default -> false;
        };
    }

    public String getTranslationKey() {
        // ARCEUS_HALO gives "cosmetic.ralrovio.arceus_halo", and its description key adds
        // ".description".
        return "cosmetic.ralrovio." + id;
    }

    public String getDescriptionTranslationKey() {
        return getTranslationKey() + ".description";
    }

    /**
     * Returns null for null, blank or unknown input, so callers must handle null.
     */
    public static PlayerCosmetic byId(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        // Locale.ROOT keeps case mapping independent of the default locale, so "  Arceus_Halo "
        // becomes "arceus_halo" and matches ARCEUS_HALO.
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        for (PlayerCosmetic cosmetic : values()) {
            if (cosmetic.id.equals(normalized)) {
                return cosmetic;
            }
        }

        return null;
    }
}
