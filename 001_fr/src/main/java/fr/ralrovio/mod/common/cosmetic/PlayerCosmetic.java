/*
 * Defines the fixed catalogue of player cosmetics, each bound to one slot and either to model,
 * texture and animation asset names or, for auras, to a list of particle effect names. Wearable
 * entries built through the shorter constructors reuse their id for all three asset names, while
 * aura entries leave the assets null and carry an immutable particle list. Slot occupancy drives
 * the conflict checks used by the equipment helpers, and byId maps a saved or typed id back to an
 * entry.
 */
package fr.ralrovio.mod.common.cosmetic;

import java.util.List;
import java.util.Locale;

public enum PlayerCosmetic {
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
    LUNAR_AURA("lunar_aura", "lunar_orbit", "lunar_stars"),
    EMBER_AURA("ember_aura", "ember_spiral", "ember_sparks"),
    VERDANT_AURA("verdant_aura", "verdant_leaves", "verdant_fireflies"),
    DISTORTION_AURA("distortion_aura", "distortion_vortex", "distortion_runes"),
    THUNDER_AURA("thunder_aura"),
    SAKURA_AURA("sakura_aura", "sakura_petals", "sakura_pollen"),
    FROST_AURA("frost_aura"),
    TIDAL_AURA("tidal_aura"),
    CRIMSON_AURA("crimson_aura"),
    SHADOW_AURA("shadow_aura");

    private final String id;
    private final PlayerCosmeticSlot slot;
    private final String modelAsset;
    private final String textureAsset;
    private final String animationAsset;
    private final boolean movementAnimation;
    private final List<String> particleEffects;

    /**
     * Aura constructor: the slot is always AURA, the asset fields stay null and movement animation
     * is off; THUNDER_AURA passes no effects and gets an empty list, while LUNAR_AURA gets two.
     */
    PlayerCosmetic(String id, String... particleEffects) {
        this.id = id;
        this.slot = PlayerCosmeticSlot.AURA;
        this.modelAsset = null;
        this.textureAsset = null;
        this.animationAsset = null;
        this.movementAnimation = false;
        this.particleEffects = List.of(particleEffects);
    }

    /**
     * Uses the id as model, texture and animation asset name, so ARCEUS_HALO resolves all three to
     * "arceus_halo".
     */
    PlayerCosmetic(String id, PlayerCosmeticSlot slot) {
        this(id, slot, id, id, id, false);
    }

    PlayerCosmetic(String id, PlayerCosmeticSlot slot, boolean movementAnimation) {
        this(id, slot, id, id, id, movementAnimation);
    }

    PlayerCosmetic(String id, PlayerCosmeticSlot slot, String modelAsset, String textureAsset, String animationAsset) {
        this(id, slot, modelAsset, textureAsset, animationAsset, false);
    }

    /**
     * Wearable entries always get an empty particle list, so getParticleEffects never returns null
     * for them.
     */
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
        return this.id;
    }

    public PlayerCosmeticSlot getSlot() {
        return this.slot;
    }

    /**
     * Besides its own slot, YVELTAL_WINGS_AND_TAIL also counts as filling TAIL, so it blocks tail
     * cosmetics even though it is stored under BACK.
     */
    public boolean occupiesSlot(PlayerCosmeticSlot attachment) {
        return this.slot == attachment || this == YVELTAL_WINGS_AND_TAIL && attachment == PlayerCosmeticSlot.TAIL;
    }

    /**
     * Two cosmetics conflict when some slot is occupied by both; YVELTAL_WINGS_AND_TAIL and
     * PIKACHU_TAIL meet at TAIL, and every cosmetic conflicts with itself. A null partner never
     * conflicts, which matters when a stored id no longer resolves.
     */
    public boolean conflictsWith(PlayerCosmetic other) {
        if (other == null) return false;
        for (PlayerCosmeticSlot attachment : PlayerCosmeticSlot.values()) {
            if (this.occupiesSlot(attachment) && other.occupiesSlot(attachment)) return true;
        }
        return false;
    }

    public String getModelAsset() {
        return this.modelAsset;
    }

    public boolean isAura() {
        return this.slot == PlayerCosmeticSlot.AURA;
    }

    public List<String> getParticleEffects() {
        return this.particleEffects;
    }

    public String getTextureAsset() {
        return this.textureAsset;
    }

    public String getAnimationAsset() {
        return this.animationAsset;
    }

    public boolean hasMovementAnimation() {
        return this.movementAnimation;
    }

    /**
     * Independent of the movementAnimation flag; only these two entries report a flight animation.
     */
    public boolean hasFlightAnimation() {
        return this == RAYQUAZA_TAIL || this == DRAGONITE_HEAD_WINGS;
    }

    /**
     * Built from the id, so ARCEUS_HALO gives "cosmetic.ralrovio.arceus_halo" and its description
     * key adds ".description".
     */
    public String getTranslationKey() {
        return "cosmetic.ralrovio." + this.id;
    }

    public String getDescriptionTranslationKey() {
        return this.getTranslationKey() + ".description";
    }

    /**
     * Trims and lowercases with the root locale, so " Arceus_Halo " finds ARCEUS_HALO; null, blank
     * or unknown input returns null instead of throwing.
     */
    public static PlayerCosmetic byId(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        String normalized = value.trim().toLowerCase(Locale.ROOT);
        for (PlayerCosmetic cosmetic : values()) {
            if (cosmetic.id.equals(normalized)) {
                return cosmetic;
            }
        }
        return null;
    }
}
