/*
 * Collects the integer codes shared by horde packet reading and writing, grouped by prefix. Groups
 * whose values are distinct powers of two (F_, T_, E_, HIT_ and a few single bits) are flag sets
 * combined with OR into one int; the rest are plain enumerations whose values must stay unique
 * within their group. The float scales, the frame interval and the tick and time values sit beside
 * them as fixed numbers. typed(), typedStyle() and typedType() pack a style and one of 18 types
 * into one kind id placed above a group's fixed ids, and split it back.
 */
package fr.ralrovio.mod.common.horde;

/** Wire constants for horde packets. */
public final class HordeNet {
   public static final float POS_SCALE = 32.0F;
   public static final float VEL_SCALE = 512.0F;
   public static final int FRAME_INTERVAL = 2;
   /**
    * F_ values are the eight bits 1 through 128, so any mix of them fits in one unsigned byte and
    * each can be tested with a bitwise AND.
    */
   public static final int F_PAUSED = 1;
   public static final int F_BOSS = 2;
   public static final int F_ENDED = 4;
   public static final int F_ULT_READY = 8;
   public static final int F_CHOOSING = 16;
   public static final int F_DOWN = 32;
   public static final int F_OUT = 64;
   public static final int F_COOP = 128;
   /**
    * T_ flags use the seven distinct bits 1 to 64, so they combine with OR without overlap.
    */
   public static final int T_DOWN = 1;
   public static final int T_OUT = 2;
   public static final int T_HELD = 4;
   public static final int T_REVIVING = 8;
   public static final int T_MEGA = 16;
   public static final int T_AWAY = 32;
   public static final int T_DASH = 64;
   /**
    * E_ flags fill all eight bits 1 to 128, like the F_ group.
    */
   public static final int E_ELITE = 1;
   public static final int E_BOSS = 2;
   public static final int E_SLOWED = 4;
   public static final int E_CHARGING = 8;
   public static final int E_FUSE = 16;
   public static final int E_SPAWNING = 32;
   public static final int E_FROZEN = 64;
   public static final int E_TELEPORT = 128;
   /**
    * Event ids share one number space across groups: 1 to 20 here, then 21 to 25, 40 to 44, 50 to
    * 55 and 60 to 62 further down, all distinct, so a new id must avoid every one of these.
    */
   public static final int EV_HIT = 1;
   public static final int EV_DEATH = 2;
   public static final int EV_PROJ = 3;
   public static final int EV_PROJ_END = 4;
   public static final int EV_STRIKE = 5;
   public static final int EV_ORB = 6;
   public static final int EV_ORB_COLLECT = 7;
   public static final int EV_PICKUP = 8;
   public static final int EV_PICKUP_COLLECT = 9;
   public static final int EV_HURT = 10;
   public static final int EV_DODGE = 11;
   public static final int EV_ANNOUNCE = 12;
   public static final int EV_ENEMY_PROJ = 13;
   public static final int EV_CHEST = 14;
   public static final int EV_LEVEL_UP = 15;
   public static final int EV_TELEGRAPH = 16;
   public static final int EV_ORB_TIER = 17;
   public static final int EV_ORB_REMOVE = 18;
   public static final int EV_HEAL = 19;
   public static final int EV_EVOLVE = 20;
   /**
    * P_ ids up to 13 and the enemy ids 20 to 36 stay below P_TYPED, so they never collide with a
    * kind that typed() builds from that base.
    */
   public static final int P_EMBER = 1;
   public static final int P_WATER = 2;
   public static final int P_SWIFT = 3;
   public static final int P_SHADOW = 4;
   public static final int P_FIRE_BLAST = 5;
   public static final int P_HYDRO = 6;
   public static final int P_MOON = 7;
   public static final int P_SHADOW_FORCE = 8;
   public static final int P_LEAF = 9;
   public static final int P_THUNDERBOLT = 10;
   public static final int P_MAGICAL_LEAF = 11;
   public static final int P_SLUDGE = 12;
   public static final int P_BONE = 13;
   public static final int P_ENEMY_GHOST = 20;
   public static final int P_ENEMY_POISON = 21;
   public static final int P_ENEMY_ROCK = 22;
   public static final int P_ENEMY_PSY = 23;
   public static final int P_ENEMY_WATER = 24;
   public static final int P_ENEMY_FIRE = 25;
   public static final int P_ENEMY_ICE = 26;
   public static final int P_ENEMY_NORMAL = 27;
   public static final int P_ENEMY_ELECTRIC = 28;
   public static final int P_ENEMY_FIGHTING = 29;
   public static final int P_ENEMY_GROUND = 30;
   public static final int P_ENEMY_FLYING = 31;
   public static final int P_ENEMY_BUG = 32;
   public static final int P_ENEMY_DRAGON = 33;
   public static final int P_ENEMY_DARK = 34;
   public static final int P_ENEMY_STEEL = 35;
   public static final int P_ENEMY_FAIRY = 36;
   /**
    * S_ ids run 1 to 26, below S_TYPED.
    */
   public static final int S_THUNDER = 1;
   public static final int S_QUAKE = 2;
   public static final int S_FIRE_BURST = 3;
   public static final int S_MOON_BURST = 4;
   public static final int S_ULTIMATE = 5;
   public static final int S_EXPLOSION = 6;
   public static final int S_SLAM = 7;
   public static final int S_BOMB = 8;
   public static final int S_THUNDER_BIG = 9;
   public static final int S_FISSURE = 10;
   public static final int S_LEAF_BURST = 11;
   public static final int S_BLIZZARD = 12;
   public static final int S_REVIVE = 13;
   public static final int S_SPAWN = 14;
   public static final int S_CHARGE = 15;
   public static final int S_DIG = 16;
   public static final int S_ROCK_SLIDE = 17;
   public static final int S_AVALANCHE = 18;
   public static final int S_NIGHT_SHADE = 19;
   public static final int S_PSYCHIC = 20;
   public static final int S_GIGA_DRAIN = 21;
   public static final int S_DISCHARGE = 22;
   public static final int S_HYPER_VOICE = 23;
   public static final int S_DAZZLING_GLEAM = 24;
   public static final int S_SURF = 25;
   public static final int S_SLUDGE_BURST = 26;
   public static final int EV_BEAM = 21;
   /**
    * B_ kinds 1 to 3 and C_ kinds 1 to 2 stay below B_TYPED and C_TYPED, both 16.
    */
   public static final int B_HYPER_BEAM = 1;
   public static final int B_SOLAR_BEAM = 2;
   public static final int B_ICE_BEAM = 3;
   public static final int EV_CONE = 22;
   public static final int C_IRON_TAIL = 1;
   public static final int C_FLAMETHROWER = 2;
   public static final int EV_PICKUP_REMOVE = 23;
   public static final float ANGLE_SCALE = 10000.0F;
   /**
    * Typed kinds built from base 64 start at 64 and, with style s, cover 64 + 18s to 64 + 18s +
    * 17; base 16 likewise starts above the fixed B_ and C_ ids.
    */
   public static final int P_TYPED = 64;
   public static final int S_TYPED = 64;
   public static final int B_TYPED = 16;
   public static final int C_TYPED = 16;
   /**
    * PS_ styles start at 0, and typed() with style 0 and type 0 gives the base itself, e.g. 64.
    */
   public static final int PS_NEEDLE = 0;
   public static final int PS_ORB = 1;
   public static final int PS_BLADE = 2;
   public static final int PS_CHUNK = 3;
   public static final int PS_BUBBLE = 4;
   public static final int PS_GUST = 5;
   public static final int PS_COIN = 6;
   public static final int SS_BURST = 0;
   public static final int SS_BITE = 1;
   public static final int SS_PUNCH = 2;
   public static final int SS_CLAW = 3;
   public static final int SS_PILLAR = 4;
   public static final int SS_METEOR = 5;
   public static final int SS_NOVA = 6;
   public static final int SS_BOOST = 7;
   public static final int SS_HEAL = 8;
   public static final int SS_AFFLICT = 9;
   public static final int LS_BEAM = 0;
   public static final int LS_RUSH = 1;
   public static final int LS_WAVE = 2;
   public static final int CS_SWEEP = 0;
   public static final int CS_SPRAY = 1;
   public static final int CS_WHIP = 2;
   public static final int EV_ZONE = 24;
   public static final int ZONE_POOL = 0;
   public static final int ZONE_CLOUD = 1;
   public static final int ZONE_SPIKES = 2;
   public static final int ZONE_TORNADO = 3;
   public static final int EV_STATUS = 25;
   /**
    * ST_NONE is 0, so a zeroed status reads as none.
    */
   public static final int ST_NONE = 0;
   public static final int ST_POISON = 1;
   public static final int ST_BURN = 2;
   public static final int ST_PARALYSIS = 3;
   public static final int ST_SLEEP = 4;
   public static final int ST_SEED = 5;
   public static final int ST_CONFUSED = 6;
   public static final int ST_WEAK = 7;
   /**
    * HIT_ values are the bits 1 to 8 and combine with OR.
    */
   public static final int HIT_CRIT = 1;
   public static final int HIT_STRONG = 2;
   public static final int HIT_WEAK = 4;
   public static final int HIT_DOT = 8;
   /**
    * A_ ids run 1 to 26 and 30 to 38, distinct across that range.
    */
   public static final int A_BOSS = 1;
   public static final int A_ELITE = 2;
   public static final int A_SWARM = 3;
   public static final int A_FRENZY = 4;
   public static final int A_ULT_READY = 5;
   public static final int A_REVIVE = 6;
   public static final int A_EVOLVE = 7;
   public static final int A_STAMPEDE = 8;
   public static final int A_BOSS_DOWN = 9;
   public static final int A_MINUTE = 10;
   public static final int A_TREASURE = 11;
   public static final int A_MATE_DOWN = 12;
   public static final int A_MATE_UP = 13;
   public static final int A_MATE_OUT = 14;
   public static final int A_COMBO = 15;
   public static final int A_RAID_ALTAR = 16;
   public static final int A_RAID_START = 17;
   public static final int A_RAID_WIN = 18;
   public static final int A_RAID_FAIL = 19;
   public static final int A_RAID_PHASE = 20;
   public static final int A_RAID_ENRAGE = 21;
   public static final int A_MEGA_STONE = 22;
   public static final int A_AWAKEN = 23;
   public static final int A_RAID_REWARD = 24;
   public static final int A_CHEST_COINS = 25;
   public static final int A_MEGA_END = 26;
   public static final int EV_RAID = 60;
   public static final int EV_RAID_TELEGRAPH = 61;
   public static final int TS_SLAM = 3;
   public static final int TS_CHARGE = 4;
   /**
    * R_ARENA is bit 128, clear of the R_ values 0 to 2, so it can be OR'd onto one of them and
    * masked off again.
    */
   public static final int R_IDLE = 0;
   public static final int R_ALTAR = 1;
   public static final int R_FIGHT = 2;
   public static final int R_ARENA = 128;
   public static final int SH_CIRCLE = 1;
   public static final int SH_DONUT = 2;
   public static final int SH_LINE = 3;
   public static final int SH_CONE = 4;
   public static final int EV_RAID_CAST = 62;
   public static final int RC_ROAR = 0;
   public static final int RC_MARKS = 1;
   public static final int RC_RAIN = 2;
   public static final int RC_STAR = 3;
   public static final int RC_DONUT = 4;
   public static final int RC_NOVA = 5;
   public static final int RC_CONE = 6;
   public static final int RC_WAVE = 7;
   public static final int RC_DIVE = 8;
   public static final int RC_SPIRAL = 9;
   public static final int RC_BLINK = 10;
   public static final int RC_SUMMON = 11;
   public static final int RK_MAGMA = 0;
   public static final int RK_TIDE = 1;
   public static final int RK_SKY = 2;
   public static final int RK_FROST = 3;
   public static final int RK_SHADOW = 4;
   public static final int RK_MIND = 5;
   /**
    * EVOLUTION_SKIP_TICK and EVOLUTION_REVEAL_TICK both fall inside the EVOLUTION_TICKS span, with
    * skip coming before reveal.
    */
   public static final int EVOLUTION_TICKS = 120;
   public static final int EVOLUTION_REVEAL_TICK = 90;
   public static final int EVOLUTION_SKIP_TICK = 80;
   public static final int SPECIES_LENGTH = 64;
   public static final int EV_COIN = 50;
   public static final int EV_COIN_COLLECT = 51;
   public static final int EV_COINS = 52;
   public static final int EV_SITE = 53;
   public static final int EV_CHEST_PRICE = 54;
   public static final int EV_COIN_REMOVE = 55;
   /**
    * Site kinds 0 to 6 and site states 0 to 3 reuse the same numbers, so one int cannot carry both
    * without extra packing.
    */
   public static final int SITE_TREASURE = 0;
   public static final int SITE_BERRY = 1;
   public static final int SITE_MERCHANT = 2;
   public static final int SITE_SHRINE = 3;
   public static final int SITE_ALTAR = 4;
   public static final int SITE_SHOP = 5;
   public static final int SITE_TUTOR = 6;
   public static final int SITE_READY = 0;
   public static final int SITE_ACTIVE = 1;
   public static final int SITE_USED = 2;
   public static final int SITE_SOLD = 3;
   public static final int ALTAR_RESPAWN_SECONDS = 100;
   public static final int A_SHRINE = 30;
   public static final int A_CHALLENGE = 31;
   public static final int A_CHALLENGE_WIN = 32;
   public static final int A_CHALLENGE_FAIL = 33;
   public static final int A_SHOP_JACKPOT = 34;
   public static final int A_SHOP_FEAST = 35;
   public static final int A_SHOP_CANDY = 36;
   public static final int A_SHOP_MIMIC = 37;
   public static final int A_SHOP_EMPTY = 38;
   public static final int K_BERRY = 1;
   public static final int K_MAGNET = 2;
   public static final int K_BOMB = 3;
   public static final int K_CANDY = 4;
   public static final int K_CHEST = 5;
   public static final int K_BIG_CHEST = 6;
   public static final int EV_WILD_SPAWN = 40;
   public static final int WILD_OWNED = 1;
   public static final int EV_WILD = 41;
   public static final int EV_WILD_END = 42;
   /**
    * W_ outcomes start at 1, and FAMILIAR_FRESH at 128 sits above them as a separate bit.
    */
   public static final int W_CAUGHT = 1;
   public static final int W_FLED = 2;
   public static final int W_FAMILIAR = 3;
   public static final int EV_FAMILIAR = 44;
   public static final int FAMILIAR_FRESH = 128;
   public static final int EV_UNLOCK = 43;
   public static final int U_ZONE = 1;
   public static final int U_PARTNER = 2;
   public static final int U_SKIN = 3;

   /** Packs style and type into one kind id: base + style * 18 + type. */
   public static int typed(int base, int style, int type) {
      // Example: typed(P_TYPED, PS_BLADE, 5) is 64 + 2 * 18 + 5 = 105. The type must stay in 0 to
      // 17 for the inverses to recover it: type 18 with style 2 gives the same 118 as type 0 with
      // style 3.
      return base + style * 18 + type;
   }

   public static int typedStyle(int base, int kind) {
      // Integer division undoes typed(): (105 - 64) / 18 = 2. For a kind below base, Java
      // truncates toward zero, so kinds 47 to 63 with base 64 all give style 0.
      return (kind - base) / 18;
   }

   public static int typedType(int base, int kind) {
      // The remainder recovers the type: (105 - 64) % 18 = 5. Java's % keeps the numerator's sign,
      // so a kind below base gives a negative type; for example, 63 with base 64 gives -1.
      return (kind - base) % 18;
   }

   private HordeNet() {
   }
}
