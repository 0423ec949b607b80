/*
 * Mutable holder for everything a ranked menu shows: queue and mode flags, season info, the
 * player's own row, leaderboard and nearby rows, tier thresholds, placement prizes and claimable
 * rewards. All fields are public and start at empty or zero values, so a partly filled instance
 * can still be read without null checks on its strings and lists. Only Preview normalizes the
 * values it is given.
 */
package fr.ralrovio.mod.common.ranked;

import java.util.ArrayList;
import java.util.List;

public final class RankedMenuState {
    public static final int LEADERBOARD_WINDOW = 64;

    /**
     * One player's ranked standing. Its strings default to empty rather than null, and recent
     * starts as an empty mutable list.
     */
    public static final class Row {
        public String id = "";
        public String name = "";
        public String tier = "";
        public String badge = "";
        public int rank;
        public int elo;
        public int wins;
        public int losses;
        public int games;
        public int peak;
        /**
         * Starts at -1, unlike the other counters, which start at 0.
         */
        public int bestStreak = -1;
        public int trend;
        public List<Integer> recent = new ArrayList<>();
    }
    public boolean enabled;
    public boolean soloEnabled;
    public boolean doubleEnabled;
    public boolean inQueue;
    public boolean busy;
    public boolean dailyEnabled;
    public boolean dailyComplete;
    public int queueSize;
    public int activeMatches;
    public boolean leaderboardOnly;
    public String format = "solo";
    public String season = "";
    public long seasonEndsAt;
    public String error = "";
    public Row self = new Row();
    public List<Row> rows = new ArrayList<>();
    public List<Row> nearby = new ArrayList<>();

    public static final class Tier {
        public String id = "";
        public String name = "";
        public String badge = "";
        public int minElo;
        public List<Preview> rewards = new ArrayList<>();
    }

    public static final class Placement {
        public int position;
        public Row player;
        public List<Preview> rewards = new ArrayList<>();
    }

    public static final class Reward {
        public String id = "";
        public String season = "";
        public String format = "";
        public String title = "";
        public boolean claimable;
        public List<Preview> items = new ArrayList<>();
    }

    /**
     * Display data for one reward item, normalized so that readers never see null strings.
     */
    public record Preview(
            String item,
            int count,
            String kind,
            int customModelData,
            String translationKey,
            String currency,
            String nameColor,
            boolean nameBold
    ) {
        /**
         * A null item, translation key or currency becomes empty. count is raised to at least 1
         * and customModelData to at least 0. A null kind becomes "itemstack", the type
         * VisualRewardStacks.create treats as a registry item. nameColor survives only as '#'
         * followed by exactly six hex digits: "#ff00AA" is kept, while "#fff" or "ff00AA" becomes
         * empty.
         */
        public Preview {
            item = item == null ? "" : item;
            count = Math.max(1, count);
            kind = kind == null ? "itemstack" : kind;
            customModelData = Math.max(0, customModelData);
            translationKey = translationKey == null ? "" : translationKey;
            currency = currency == null ? "" : currency;
            nameColor = nameColor != null && nameColor.matches("#[0-9a-fA-F]{6}") ? nameColor : "";
        }

        /**
         * Goes through the canonical constructor, so withCount(0) still yields a count of 1.
         */
        public Preview withCount(int count) {
            return new Preview(
                    item,
                    count,
                    kind,
                    customModelData,
                    translationKey,
                    currency,
                    nameColor,
                    nameBold
            );
        }
    }
    public long requestId;
    public long updatedAt;
    public int total;
    public int offset;
    public List<Tier> tiers = new ArrayList<>();
    public List<Placement> placements = new ArrayList<>();
    public List<Reward> rewards = new ArrayList<>();
    public int rewardTotal;
    public String dailyAmount = "";
    public String dailyCurrency = "";
    public long waitSeconds;
}
