/*
 * Holds a snapshot of horde progression as plain mutable data: top-level flags and currency
 * totals, daily and weekly periods with their missions, chest and streak values, permanent quests,
 * the bag and the upgrades. The class has no behavior of its own: whatever fills it writes the
 * public fields directly, and readers take them as they are. Every nested object and list starts
 * non-null and every string starts empty, so a fresh instance can be read before anything has been
 * filled in.
 */
package fr.ralrovio.mod.common.horde;

import java.util.ArrayList;
import java.util.List;

public final class HordeProgressState {

    /**
     * Starts false and stays false until whatever fills this object sets it.
     */
    public boolean loaded;
    public boolean enabled;
    public boolean missionsEnabled;
    public long stardust;
    public long earned;
    public int bagSlots;
    /**
     * daily and weekly share the Period shape, so each carries its own key, reset time, missions,
     * reroll, chest and streak values.
     */
    public Period daily = new Period();
    public Period weekly = new Period();
    public Permanent permanent = new Permanent();
    public List<Item> bag = new ArrayList<Item>();
    public List<Upgrade> upgrades = new ArrayList<Upgrade>();

    public static final class Period {
        public String key = "";
        public long resetsAt;
        public List<Mission> missions = new ArrayList<Mission>();
        public int freeRerolls;
        public int rerollCost;
        public boolean chestOpen;
        public boolean chestReady;
        public int chestStardust;
        public int streak;
        public int streakBonus;
        public int streakDays;
        public int streakStep;
        public int streakMaxDays;
        public List<String> chestItems = new ArrayList<String>();
    }

    public static final class Mission {
        public String id = "";
        public String type = "";
        public String zone = "";
        public String moveType = "";
        /**
         * tier starts at 1 and goal at 1L rather than zero, in Mission and Quest alike.
         */
        public int tier = 1;
        public int minutes;
        public int reward;
        public long goal = 1L;
        public long progress;
        public boolean complete;
        public boolean claimed;
    }

    public static final class Permanent {
        public boolean enabled;
        public List<Quest> quests = new ArrayList<Quest>();
    }

    public static final class Quest {
        public String id = "";
        public String type = "";
        public String zone = "";
        public String icon = "";
        public int tier = 1;
        public int reward;
        public int minutes;
        public long goal = 1L;
        public long progress;
        public boolean all;
        public boolean complete;
        public boolean claimed;
        public String tag = "";
        public String tagName = "";
        public String tagPreview = "";
    }

    public static final class Item {
        public String id = "";
        public String icon = "";
        public String effect = "";
        public float value;
        public int count;
        public int price;
        public boolean equipped;
    }

    public static final class Upgrade {
        public String id = "";
        public String stat = "";
        public String icon = "";
        public float value;
        public int level;
        public int maxLevel;
        public int cost;
    }
}
