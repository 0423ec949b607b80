/*
 * Holds the horde menu data the client shows, as plain public fields grouped into nested records
 * for co-op lobbies, zones, partners, skins, leaderboard rows, milestones and rewards. Collections
 * start empty and strings blank, while record, pack, Coop.lobby, Coop.best, Partner.feat,
 * Placement.player and Row's team lists start null. The only behavior lives on Skin, which tests a
 * skin's price and lock, and on Partner, which builds and caches per-zone variants of itself from
 * its map forms.
 */
package fr.ralrovio.mod.common.horde;

import fr.ralrovio.mod.common.ranked.RankedMenuState;

import java.util.ArrayList;
import java.util.List;

/** Client-side snapshot of the horde menu. */
public final class HordeMenuState {
   public static final int LEADERBOARD_WINDOW = 64;
   public long requestId;
   public long updatedAt;
   public long seasonEndsAt;
   public String error = "";
   public String season = "";
   public String scope = "season";
   public boolean enabled;
   public boolean storage;
   public boolean inRun;
   public boolean leaderboardOnly;
   public boolean dailyEnabled;
   public boolean dailyComplete;
   public boolean rewardsEnabled;
   public boolean coopBoardOnly;
   public String boardEcho = "";
   public int playing;
   public int maxPlaying;
   public int total;
   public int offset;
   public int rewardTotal;
   public int dailyMinutes;
   public String selectedPartner = "";
   public String selectedZone = "";
   public java.util.List<HordeMenuState.Partner> partners = new ArrayList<>();
   public java.util.List<HordeMenuState.Zone> zones = new ArrayList<>();
   public HordeMenuState.Profile profile = new HordeMenuState.Profile();
   public HordeMenuState.Row self = new HordeMenuState.Row();
   /**
    * Unlike self, this starts null and stays null until assigned.
    */
   public HordeMenuState.Row record;
   public java.util.List<HordeMenuState.Row> top = new ArrayList<>();
   public java.util.List<HordeMenuState.Row> rows = new ArrayList<>();
   public java.util.List<RankedMenuState.Preview> daily = new ArrayList<>();
   public java.util.List<HordeMenuState.Milestone> milestones = new ArrayList<>();
   public java.util.List<HordeMenuState.Placement> placements = new ArrayList<>();
   public java.util.List<HordeMenuState.Reward> rewards = new ArrayList<>();
   public HordeProgressState progress = new HordeProgressState();
   public HordeMenuState.Coop coop = new HordeMenuState.Coop();
   public String skinCurrency = "";
   public long skinBalance = -1L;
   /**
    * Null until assigned; there is no default pack.
    */
   public HordeMenuState.Pack pack;

   public static final class Coop {
      public boolean enabled;
      /**
       * The defaults give a two-to-four player range, with size starting at the minimum.
       */
      public int minPlayers = 2;
      public int maxPlayers = 4;
      public int size = 2;
      public String zone = "";
      /**
       * Null until assigned, as is best.
       */
      public HordeMenuState.Lobby lobby;
      public java.util.List<HordeMenuState.Invite> invites = new ArrayList<>();
      public java.util.List<HordeMenuState.PublicLobby> lobbies = new ArrayList<>();
      public java.util.List<String> invitable = new ArrayList<>();
      public int total;
      public int offset;
      public java.util.List<HordeMenuState.Team> rows = new ArrayList<>();
      public HordeMenuState.Team best;
   }

   public static final class Lobby {
      public int id;
      public boolean host;
      public boolean inRun;
      public boolean listed;
      public String zone = "";
      public java.util.List<HordeMenuState.Member> members = new ArrayList<>();
      public java.util.List<String> invited = new ArrayList<>();
   }

   public static final class Member {
      public String id = "";
      public String name = "";
      public String partner = "";
      public String species = "";
      public java.util.List<String> aspects = new ArrayList<>();
      public boolean host;
      /**
       * Both default to true, so a member whose state is never set reads as online and unlocked.
       */
      public boolean online = true;
      public boolean unlocked = true;
   }

   public static final class Invite {
      public int lobby;
      public int members;
      public String host = "";
      public String zone = "";
      public long expiresAt;
   }

   public static final class PublicLobby {
      public int id;
      public boolean mine;
      public String host = "";
      public String zone = "";
      public java.util.List<HordeMenuState.Member> members = new ArrayList<>();
   }

   public static final class Team {
      public int rank;
      public int kills;
      public long ticks;
      public long at;
      public java.util.List<String> ids = new ArrayList<>();
      public java.util.List<String> names = new ArrayList<>();
      public java.util.List<String> partners = new ArrayList<>();
   }

   /** Form the partner fights as on the listed maps. */
   public static final class MapForm {
      public String species = "";
      /**
       * Same default as Partner.type; on() copies this value over the clone's type.
       */
      public String type = "normal";
      /**
       * on() matches these entries against its zone argument with List.contains, so the ids must
       * compare equal exactly.
       */
      public java.util.List<String> maps = new ArrayList<>();
      public java.util.List<String> moves = new ArrayList<>();
      public java.util.List<Integer> baseStats = new ArrayList<>();
      /**
       * Replaces only the last entry of the partner's stageTypes, as baseStats does for the
       * partner's baseStats and species does for its stages.
       */
      public java.util.List<Integer> types = new ArrayList<>();
      /** Cached result of {@link Partner#on} for this form. */
      transient HordeMenuState.Partner line;
   }

   public static final class Skin {
      public String id = "";
      public String name = "";
      public java.util.List<String> aspects = new ArrayList<>();
      public java.util.List<String> on = new ArrayList<>();
      public int minutes;
      /**
       * Defaults to true, so forSale() stays false until this is cleared.
       */
      public boolean unlocked = true;
      public boolean shop;
      public boolean pack;
      /** Null for skins with no price. */
      public Long price;

      /** Locked and carrying a positive price. */
      public boolean forSale() {
         // Example: a locked skin priced 500 is for sale and giftable; the same skin unlocked is
         // only giftable; a null or zero price makes both false.
         return !this.unlocked && this.price != null && this.price > 0L;
      }

      /** Carries a positive price. */
      public boolean giftable() {
         return this.price != null && this.price > 0L;
      }
   }

   public static final class Pack {
      public String id = "";
      public String name = "";
      public String article = "";
      public String category = "";
      public long price;
      public long value;
      public int count;
      public int owned;
      public boolean bought;
   }

   public static final class Zone {
      public String id = "";
      public String needZone = "";
      public String needBoss = "";
      public int needMinutes;
      /**
       * Defaults to true, so a zone whose lock state is never set counts as unlocked.
       */
      public boolean unlocked = true;
      public boolean needPermission;
      public long bestTicks;
      public java.util.List<String> wild = new ArrayList<>();
      public java.util.List<String> caught = new ArrayList<>();
      public java.util.List<String> enemies = new ArrayList<>();
      public java.util.List<String> bosses = new ArrayList<>();
   }

   /**
    * Cloneable lets on() use Object.clone, a shallow copy: a built line shares aspects, skins,
    * mapForms, lockArgs and the other lists with this partner, except those that on() replaces.
    */
   public static final class Partner implements Cloneable {
      public String id = "";
      public String species = "";
      public String type = "normal";
      public String move = "";
      public String bonus = "";
      public String lockKey = "";
      public java.util.List<String> aspects = new ArrayList<>();
      public java.util.List<String> stages = new ArrayList<>();
      public java.util.List<HordeMenuState.MapForm> mapForms = new ArrayList<>();
      public java.util.List<String> lockArgs = new ArrayList<>();
      public java.util.List<String> moves = new ArrayList<>();
      public java.util.List<java.util.List<Integer>> baseStats = new ArrayList<>();
      public java.util.List<java.util.List<Integer>> stageTypes = new ArrayList<>();
      public float bonusValue;
      public boolean unlocked = true;
      public long bestTicks;
      public boolean capture;
      public java.util.List<String> captureZones = new ArrayList<>();
      public HordeMenuState.Feat feat;
      public java.util.List<HordeMenuState.Skin> skins = new ArrayList<>();
      public String skin = "";
      public long skinTicks;
      public String matchups = "";

      /** Matchup letter for zone {@code index}, '?' when the index is out of range. */
      public char matchup(int index) {
         // Example: with matchups "SW", index 1 gives 'W', while index 2, a negative index or a
         // null string gives '?'.
         return this.matchups != null && index >= 0 && index < this.matchups.length() ? this.matchups.charAt(index) : '?';
      }

      /**
       * The line this partner fights as on {@code zone}: the first map form
       * listing the zone, the roster form otherwise. The clone is cached on
       * the form that produced it.
       */
      public HordeMenuState.Partner on(String zone) {
         // Forms are tried in list order, so when two forms list the same zone the first one
         // always wins.
         for(HordeMenuState.MapForm mapForm : this.mapForms) {
            if (mapForm.maps.contains(zone)) {
               if (mapForm.line != null) {
                  // The cached line is returned without rebuilding, so changes made to this
                  // partner after the first call for that form do not reach it.
                  return mapForm.line;
               }

               try {
                  HordeMenuState.Partner line = (HordeMenuState.Partner)this.clone();
                  line.type = mapForm.type;
                  // The form's own list is shared, not copied, so editing line.moves edits the
                  // form too.
                  line.moves = mapForm.moves;
                  // Example: stages [a, b, c] with form species d become [a, b, d]; the partner's
                  // own list is left as it was.
                  line.stages = lastReplaced(this.stages, mapForm.species);
                  line.baseStats = lastReplaced(this.baseStats, mapForm.baseStats);
                  line.stageTypes = lastReplaced(this.stageTypes, mapForm.types);
                  // Stored on the form, so later calls for any zone this form lists return this
                  // same object.
                  mapForm.line = line;
                  return line;
               } catch (CloneNotSupportedException impossible) {
                  throw new IllegalStateException(impossible);
               }
            }
         }

         // No form lists the zone, so the partner itself is returned, not a clone.
         return this;
      }

      private static <T> java.util.List<T> lastReplaced(java.util.List<T> list, T last) {
         java.util.List<T> replaced = new ArrayList<>(list);
         // An empty list stays empty, so the form's value is dropped rather than added.
         if (!replaced.isEmpty()) {
            replaced.set(replaced.size() - 1, last);
         }

         return replaced;
      }
   }

   public static final class Profile {
      public long bestSeason;
      public long bestAll;
      public long totalKills;
      public int runs;
      public int bestKills;
      public int bestLevel;
      public int rankSeason;
      public int rankAll;
      public String bestPartner = "";
   }

   public static final class Row {
      public String id = "";
      public String name = "";
      public String partner = "";
      public String badge = "";
      public int rank;
      public int kills;
      public int level;
      public long ticks;
      public long at;
      /**
       * These have no initializer, so they stay null until assigned, unlike Team's lists, which
       * start empty.
       */
      public java.util.List<String> teamIds;
      public java.util.List<String> teamNames;
      public java.util.List<String> teamPartners;
   }

   public static final class Milestone {
      public String id = "";
      public int minutes;
      public int kills;
      public boolean reached;
      public boolean claimed;
      public java.util.List<RankedMenuState.Preview> rewards = new ArrayList<>();
   }

   public static final class Placement {
      public int position;
      public HordeMenuState.Row player;
      public java.util.List<RankedMenuState.Preview> rewards = new ArrayList<>();
   }

   public static final class Feat {
      public String kind = "";
      public String zone = "";
      public int minutes;
      public int have;
      public int need;
   }

   public static final class Reward {
      public boolean claimable;
      public String id = "";
      public String season = "";
      public int position;
      public java.util.List<RankedMenuState.Preview> items = new ArrayList<>();
   }
}
