/*
 * Returns fixed framing numbers for each cosmetic's catalogue preview, building a new record on
 * every call and keeping no shared state. Any cosmetic not matched by a numeric case gets null, so
 * callers must check for null before using the result.
 */
package fr.ralrovio.mod.client.cosmetic;

import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;

final class PlayerCosmeticDisplayData {

  private PlayerCosmeticDisplayData() {}

  /**
   * Returns the framing for the catalogue preview, or null for a null cosmetic and for auras,
   * which are drawn by the particle renderers instead.
   */
  static Preview get(final PlayerCosmetic cosmetic) {
    // A switch on a null enum reference throws NullPointerException, so this check must stay ahead
    // of the switch.
    if (cosmetic == null) return null;
    // Each case passes twelve arguments in the record's component order, so a value's position
    // alone decides its meaning.
    return switch (cosmetic) {
      // For example, this tail is framed around the point (0, 0.90625, 1.90625) with zoom 1.02857,
      // pitch 12.5 and yaw -62.5, drawn at model scale 0.75, with its attached part shifted by -2
      // on Y.
      case RAYQUAZA_TAIL -> new Preview(0.0F, 0.90625F, 1.90625F, 1.02857F, 12.5F, -62.5F, 0.75F, 0.0F, 0.0F, 0.0F, -2.0F, 0.0F);
      case ARCEUS_HALO -> new Preview(0.0F, 1.21906F, 0.36154F, 1.20F, 5.0F, -15.0F, 0.75F, 0.0F, 0.0F, 0.0F, 0.0F, 1.5F);
      case CHARIZARD_WINGS -> new Preview(0.0F, 1.73627F, 0.15625F, 0.88615F, 7.5F, -20.0F, 0.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case GIRATINA_TAILS -> new Preview(0.0F, 1.21875F, 0.66441F, 1.2F, 10.0F, -25.0F, 0.67F, 0.0F, 0.0F, 0.0F, -3.0F, 0.0F);
      // Most entries leave model yaw and roll at 0; this one turns the model 270 degrees about its
      // yaw.
      case MAGIKARP_HAT -> new Preview(0.0F, 2.38281F, 0.0F, 1.2F, 8.0F, -32.5F, 1.0F, 270.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case MAGNETI_HAT -> new Preview(0.0F, 1.85625F, 0.04219F, 1.2F, 8.0F, -32.5F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case PIKACHU_TAIL -> new Preview(0.0F, 1.46875F, 0.625F, 1.2F, 10.0F, -52.5F, 0.5F, 0.0F, 0.0F, 0.0F, -5.0F, 0.0F);
      case OGERPON_TEAL_MASK -> new Preview(0.0F, 1.92403F, -0.13224F, 1.2F, 2.5F, 5.0F, 0.575F, 0.0F, 0.0F, 0.0F, 2.0F, -4.0F);
      case OGERPON_HEARTHFLAME_MASK -> new Preview(0.0F, 2.0613F, -0.0675F, 1.2F, 2.5F, 5.0F, 0.75F, 0.0F, 0.0F, 0.0F, -1.0F, -4.0F);
      case OGERPON_WELLSPRING_MASK -> new Preview(0.0F, 1.89411F, -0.09583F, 1.2F, 2.5F, 5.0F, 0.6164F, 0.0F, 0.0F, 0.0F, 0.0F, -3.5F);
      case OGERPON_CORNERSTONE_MASK -> new Preview(0.0F, 1.96883F, -0.13191F, 1.2F, 2.5F, 5.0F, 0.825F, 0.0F, 0.0F, 0.0F, 0.0F, -4.0F);
      // This entry and the next both give the model a half turn, this one through yaw and the next
      // through roll, and each sets all three attachment offsets.
      case ZAMAZENTA_SHIELD -> new Preview(0.0F, 1.19259F, 0.02453F, 1.2F, 7.5F, -22.5F, 0.5896F, 180.0F, 0.0F, 8.3F, 4.0F, 6.0F);
      case ZACIAN_SWORD -> new Preview(0.00625F, 2.05313F, 0.21875F, 1.2F, 5.0F, -32.5F, 0.603F, 0.0F, 180.0F, -2.0F, 4.0F, 1.0F);
      case YVELTAL_WINGS_AND_TAIL -> new Preview(-0.09375F, 1.03125F, 1.40625F, 1.2F, 10.0F, -25.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case BLASTOISE_CANNONS -> new Preview(0.0F, 1.3125F, 0.375F, 1.2F, 8.0F, -25.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case CHARIZARD_TAIL -> new Preview(0.0F, 0.875F, 1.40625F, 1.2F, 10.0F, -55.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case GOUGING_FIRE_HAT -> new Preview(0.0F, 2.38125F, -0.36688F, 1.2F, 5.0F, -15.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case GYARADOS_HAT -> new Preview(0.0F, 1.67977F, 0.2343F, 1.2F, 8.0F, -30.0F, 1.2F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case UNOWN_GLASSES -> new Preview(0.0F, 1.67188F, -0.12664F, 1.2F, 3.0F, 5.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case WEEPINBELL_HAT -> new Preview(0.0F, 2.375F, 0.10156F, 1.2F, 8.0F, -25.0F, 1.2F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case HOOPA_ARMS -> new Preview(0.0F, 1.6875F, -0.09367F, 1.02857F, 8.0F, -25.0F, 0.8F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case METAGROSS_BACKPACK -> new Preview(0.0F, 1.09375F, -0.06172F, 1.2F, 8.0F, -25.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case AMOONGUSS_HAT -> new Preview(0.0F, 2.10938F, 0.0F, 1.2F, 8.0F, -25.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case GENESECT_CANNON -> new Preview(0.0F, 1.73877F, 0.35908F, 1.2F, 8.0F, -25.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case XERNEAS_ANTLERS -> new Preview(0.0F, 2.625F, -0.0625F, 1.2F, 8.0F, -25.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case ZEKROM_RESHIRAM_WINGS -> new Preview(-0.04688F, 1.0F, 1.1875F, 1.2F, 8.0F, -25.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      // This scale of 0.900210 and the 0.88615 on the wings entry differ from the 1.2 that most
      // entries use, which changes how close the preview frames them.
      case DRAGONITE_HEAD_WINGS -> new Preview(-0.00242F, 2.214230F, 0.05635F, 0.900210F, 8.0F, -25.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      case DRATINI_SWIM_RING -> new Preview(-0.05726F, 0.94025F, -0.1296F, 1.2F, 12.0F, -25.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      // Auras are listed explicitly and return null like the default branch, so the particle
      // renderers handle every one of them.
      case LUNAR_AURA, EMBER_AURA, VERDANT_AURA, DISTORTION_AURA, THUNDER_AURA, SAKURA_AURA, FROST_AURA, TIDAL_AURA, CRIMSON_AURA, SHADOW_AURA -> null;
      // Cosmetics added after this table (the built enum's Halloween set) have no framing here.
      default -> null;
    };
  }

  /**
   * Framing for one cosmetic preview: camera target point, zoom, pitch and yaw in degrees, then
   * model scale, model yaw and roll in degrees, and an offset applied to the attached part.
   */
  record Preview(
    float centerX,
    float centerY,
    float centerZ,
    float scale,
    float pitch,
    float yaw,
    float modelScale,
    float modelYaw,
    float modelRoll,
    float attachmentOffsetX,
    float attachmentOffsetY,
    float attachmentOffsetZ
  ) {}
}
