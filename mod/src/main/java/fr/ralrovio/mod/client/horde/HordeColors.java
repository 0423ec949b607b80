/*
 * Maps small integer codes for projectiles, orb tiers and pickup kinds to packed 0xRRGGBB colours
 * with no alpha byte, each through a single switch.
 */
package fr.ralrovio.mod.client.horde;

final class HordeColors {
    private HordeColors() {}

    /**
     * Codes 14 to 19 and anything above 36 have no case, so they fall through to plain white like
     * any unknown code.
     */
    static int projectile(int type) {
        return switch (type) {
            case 1 -> 0xFF8A3A;
            case 2 -> 0x4FA8FF;
            case 3 -> 0xFFF3A6;
            case 4 -> 0x9C6BFF;
            case 5 -> 0xFF5A1E;
            case 6 -> 0x2E86FF;
            case 7 -> 0xFFB3F0;
            case 8 -> 0x7A3DFF;
            case 9 -> 0x6FD650;
            case 10 -> 0xFFE14A;
            case 11 -> 0x7CF5C0;
            case 12 -> 0xB050E0;
            case 13 -> 0xE8DCC0;
            case 20 -> 0x7A3CFF;
            case 21 -> 0xC41FE0;
            case 22 -> 0xE09A1A;
            case 23 -> 0xFF2E9A;
            case 24 -> 0x1F7CFF;
            case 25 -> 0xFF5A0F;
            case 26 -> 0x1CD4FF;
            case 27 -> 0xF2EBD0;
            case 28 -> 0xFFE000;
            case 29 -> 0xFF4A1F;
            case 30 -> 0xD88A2A;
            case 31 -> 0x6CA8FF;
            case 32 -> 0x9CD81A;
            case 33 -> 0x5A3CFF;
            case 34 -> 0x5E4478;
            case 35 -> 0x9CC0E0;
            case 36 -> 0xFF6CCF;
            default -> 0xFFFFFF;
        };
    }

    /**
     * Tiers of 5 and above, and zero or negative tiers, all share the last colour.
     */
    static int orb(int tier) {
        return switch (tier) {
            case 1 -> 0x7FD0FF;
            case 2 -> 0x8AD22A;
            case 3 -> 0xFFD629;
            case 4 -> 0xFF7A2E;
            default -> 0xD070FF;
        };
    }

    /**
     * Kind 0, negative kinds and kinds above 4 all get the default colour.
     */
    static int pickup(int kind) {
        return switch (kind) {
            case 1 -> 0x5AB0FF;
            case 2 -> 0xD0D0E0;
            case 3 -> 0xFFE14A;
            case 4 -> 0x66DDED;
            default -> 0xFFD629;
        };
    }

}
