/*
 * Runs a player shop stored in a block entity: one listing template (`listing`), a BigDecimal
 * price and balance, 54 stock slots, a managers map and a newest-first log capped at 1,000
 * entries. Owner and manager checks feed method_5443, which decides who may use the slots. In SELL
 * mode, available trades come from the stock. In BUY mode, they are the smaller of what the
 * balance affords and what the free stock room holds. Most mutations go through changed, which
 * calls method_5431, pushes block updates and re-registers the shop with the server's player shop
 * service. State is saved under named NBT keys, and method_16887 returns the same compound without
 * LogEntries.
 */
package fr.ralrovio.mod.common.block.entity;

import fr.ralrovio.mod.common.RalrovioBlockEntities;
import fr.ralrovio.mod.server.RalrovioServer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.class_1262;
import net.minecraft.class_1278;
import net.minecraft.class_1657;
import net.minecraft.class_1772;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public class PlayerShopBlockEntity extends class_2586 implements class_1278 {

    /**
     * Sizes `stock` and `STOCK_SLOTS`, and is what method_5439 reports.
     */
    public static final int STOCK_SIZE = 54;
    /**
     * Upper bound for the log both in addLogEntry and when reading saved entries back.
     */
    public static final int MAX_LOG_ENTRIES = 1_000;

    /**
     * Built once and shared, so method_5494 hands out a clone and no caller can alter it.
     */
    private static final int[] STOCK_SLOTS = IntStream.range(0, STOCK_SIZE).toArray();

    private final class_2371<class_1799> stock = class_2371.method_10213(STOCK_SIZE, class_1799.field_8037);
    /**
     * Insertion order is kept, so getManagers and the saved Managers list follow the order
     * managers were added. Values are display names, with the UUID string used when no name was
     * given.
     */
    private final Map<UUID, String> managers = new LinkedHashMap<>();
    /**
     * Index 0 is the newest entry; trimming removes from the tail.
     */
    private final List<PlayerShopLogEntry> logEntries = new ArrayList<>();
    /**
     * Null until initializeOwner runs; after that, only reading saved NBT replaces it.
     */
    private UUID ownerUuid;
    private String ownerName = "";
    /**
     * class_1799.field_8037 stands for "no listing"; hasListing tests it with method_7960.
     */
    private class_1799 listing = class_1799.field_8037;
    private BigDecimal price = BigDecimal.ZERO;
    private BigDecimal balance = BigDecimal.ZERO;
    /**
     * SELL is also the fallback when a null mode or unknown saved text is read.
     */
    private PlayerShopMode mode = PlayerShopMode.SELL;

    public PlayerShopBlockEntity(class_2338 pos, class_2680 state) {
        super(RalrovioBlockEntities.PLAYER_SHOP, pos, state);
    }

    /**
     * Registers the shop with the directory as soon as a world is attached, so loaded shops are
     * tracked without any mutation.
     */
    @Override
    public void method_31662(class_1937 world) {
        super.method_31662(world);
        syncDirectory();
    }

    /**
     * One-time setup: a null player or an already owned shop leaves everything unchanged.
     */
    public void initializeOwner(class_1657 player) {
        if (player == null || ownerUuid != null) {
            return;
        }
        ownerUuid = player.method_5667();
        ownerName = player.method_5477().getString();
        changed(true);
    }

    public boolean hasOwner() {
        return ownerUuid != null;
    }

    public boolean isOwner(class_1657 player) {
        return player != null && ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    public boolean isManager(class_1657 player) {
        return player != null && managers.containsKey(player.method_5667());
    }

    public boolean canManage(class_1657 player) {
        return isOwner(player) || isManager(player);
    }

    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    /**
     * Falls back from a blank name to the owner UUID string, and to "Unknown" when there is no
     * owner. Saving uses this, so the fallback text is what gets written.
     */
    public String getOwnerName() {
        return ownerName == null || ownerName.isBlank() ? (ownerUuid == null ? "Unknown" : ownerUuid.toString())
                : ownerName;
    }

    /**
     * Returns the live map, so edits through it skip the owner check and changed.
     */
    public Map<UUID, String> getManagers() {
        return managers;
    }

    /**
     * Returns an immutable snapshot; later additions don't show up in it.
     */
    public List<PlayerShopLogEntry> getLogEntries() {
        return List.copyOf(logEntries);
    }

    public void addLogEntry(PlayerShopLogEntry entry) {
        addLogEntry(entry, MAX_LOG_ENTRIES);
    }

    /**
     * Retention is clamped to 1..MAX_LOG_ENTRIES, so 0 keeps one entry and 5000 keeps 1,000.
     * Entries with a blank type are dropped. Only method_5431 is called here, with no block update
     * and no directory sync.
     */
    public void addLogEntry(PlayerShopLogEntry entry, int retention) {
        if (entry == null || entry.type().isBlank()) {
            return;
        }
        logEntries.add(0, entry);
        int limit = Math.max(1, Math.min(MAX_LOG_ENTRIES, retention));
        while (logEntries.size() > limit) {
            logEntries.remove(logEntries.size() - 1);
        }
        method_5431();
    }

    /**
     * The owner can never become a manager. Adding an existing id again only replaces its name.
     */
    public void addManager(UUID playerId, String playerName) {
        if (playerId == null || playerId.equals(ownerUuid)) {
            return;
        }
        managers.put(playerId, playerName == null || playerName.isBlank() ? playerId.toString() : playerName);
        changed(true);
    }

    public void removeManager(UUID playerId) {
        if (playerId == null) {
            return;
        }
        // Syncs only when an entry was actually removed.
        if (managers.remove(playerId) != null) {
            changed(true);
        }
    }

    /**
     * Returns a copy so callers can't change the template in place.
     */
    public class_1799 getListing() {
        return this.listing.method_7972();
    }

    /**
     * Rejects null stacks and stacks that fail method_7960, method_7986 or method_7942. Also
     * rejects items that are a class_1772, and requires method_57543 on the class_9334.field_49643
     * component (defaulting to class_9304.field_49385).
     */
    public static boolean isAllowedShopItem(class_1799 stack) {
        return stack != null
                && !stack.method_7960()
                && !stack.method_7986()
                && !stack.method_7942()
                && !(stack.method_7909() instanceof class_1772)
                && stack.method_57825(class_9334.field_49643, class_9304.field_49385)
                .method_57543();
    }

    public boolean hasListing() {
        return !this.listing.method_7960();
    }

    /**
     * The stored copy is clamped to its own method_7914, so a requested 100 with a limit of 64
     * becomes 64. While any slot holds stock, the new listing must match the current one so
     * existing stock stays consistent.
     */
    public boolean setListing(class_1799 stack) {
        if (!isAllowedShopItem(stack)) {
            return false;
        }
        class_1799 copy = stack.method_7972();
        copy.method_7939(Math.min(copy.method_7947(), copy.method_7914()));
        if (!method_5442() && !matchesListing(copy)) {
            return false;
        }
        this.listing = copy;
        changed(true);
        return true;
    }

    /**
     * Refused while stock is present. Resetting the price to zero also makes isConfigured false
     * until both are set again.
     */
    public boolean clearListing() {
        if (!method_5442()) {
            return false;
        }
        this.listing = class_1799.field_8037;
        this.price = BigDecimal.ZERO;
        changed(true);
        return true;
    }

    /**
     * Empty inputs never match, so with no listing nothing is accepted as stock.
     */
    public boolean matchesListing(class_1799 stack) {
        return stack != null && !stack.method_7960() && !this.listing.method_7960()
                && class_1799.method_31577(this.listing, stack);
    }

    public BigDecimal getPrice() {
        return this.price;
    }

    /**
     * Null becomes zero, negatives clamp to zero and trailing zeros are stripped: 2.50 becomes
     * 2.5, and -3 becomes 0.
     */
    public void setPrice(BigDecimal price) {
        this.price = price == null ? BigDecimal.ZERO : price.max(BigDecimal.ZERO).stripTrailingZeros();
        changed(true);
    }

    public BigDecimal getBalance() {
        return this.balance;
    }

    /**
     * Non-positive amounts are ignored, so this method can only raise the balance.
     */
    public void creditBalance(BigDecimal amount) {
        if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        this.balance = this.balance.add(amount).max(BigDecimal.ZERO).stripTrailingZeros();
        changed(true);
    }

    /**
     * All or nothing: with a balance of 5, debiting 7 returns false and leaves 5.
     */
    public boolean debitBalance(BigDecimal amount) {
        if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0 || this.balance.compareTo(amount) < 0) {
            return false;
        }
        this.balance = this.balance.subtract(amount).max(BigDecimal.ZERO).stripTrailingZeros();
        changed(true);
        return true;
    }

    public PlayerShopMode getMode() {
        return this.mode;
    }

    /**
     * A null mode is treated as SELL; a sync happens only on an actual change.
     */
    public void setMode(PlayerShopMode mode) {
        PlayerShopMode safeMode = mode == null ? PlayerShopMode.SELL : mode;
        if (this.mode != safeMode) {
            this.mode = safeMode;
            changed(true);
        }
    }

    /**
     * Needs an owner, a listing that still passes isAllowedShopItem, and a price above zero.
     */
    public boolean isConfigured() {
        return hasOwner()
                && isAllowedShopItem(this.listing)
                && this.price.compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Counts only slots that match the listing; other contents are ignored.
     */
    public int getStockItemCount() {
        if (!hasListing()) {
            return 0;
        }
        int count = 0;
        for (class_1799 stack : this.stock) {
            if (matchesListing(stack)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    /**
     * Whole trades only: a listing of 16 with 40 matching in stock gives 2.
     */
    public int getAvailableSales() {
        if (!hasListing() || this.listing.method_7947() <= 0) {
            return 0;
        }
        return getStockItemCount() / this.listing.method_7947();
    }

    /**
     * Integer division of balance by price: balance 10 and price 3 give 3. Results at or above
     * Integer.MAX_VALUE saturate there.
     */
    public int getAffordableTrades() {
        if (!isConfigured() || this.balance.compareTo(this.price) < 0) {
            return 0;
        }
        BigDecimal affordable = this.balance.divideToIntegralValue(this.price);
        return affordable.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) >= 0 ? Integer.MAX_VALUE
                : affordable.intValue();
    }

    /**
     * An empty slot counts as a full method_7914 of the listing, and a matching partial slot
     * counts its remaining room.
     */
    public int getStockCapacity() {
        if (!hasListing()) {
            return 0;
        }
        int capacity = 0;
        for (class_1799 stack : this.stock) {
            if (stack.method_7960()) {
                capacity += this.listing.method_7914();
            } else if (matchesListing(stack)) {
                capacity += Math.max(0, stack.method_7914() - stack.method_7947());
            }
        }
        return capacity;
    }

    /**
     * BUY example: affordable 5, capacity 128, listing 16 gives min(5, 8) = 5.
     */
    public int getAvailableTrades() {
        if (this.mode == PlayerShopMode.SELL) {
            return getAvailableSales();
        }
        if (!hasListing() || this.listing.method_7947() <= 0) {
            return 0;
        }
        int stockCapacity = getStockCapacity();
        return Math.min(getAffordableTrades(), stockCapacity / this.listing.method_7947());
    }

    /**
     * Takes one listing's method_7947 from stock, scanning slots from first to last, and returns a
     * copy of the listing. Returns field_8037 when stock is short.
     */
    public class_1799 reserveOneSale() {
        int required = this.listing.method_7960() ? 0 : this.listing.method_7947();
        if (required <= 0 || getStockItemCount() < required) {
            return class_1799.field_8037;
        }

        class_1799 reserved = this.listing.method_7972();
        int remaining = required;
        for (int slot = 0; slot < this.stock.size() && remaining > 0; slot++) {
            class_1799 stack = this.stock.get(slot);
            if (!matchesListing(stack)) {
                continue;
            }
            int removed = Math.min(remaining, stack.method_7947());
            stack.method_7934(removed);
            remaining -= removed;
            if (stack.method_7960()) {
                // Emptied slots are reset to the shared field_8037 value.
                this.stock.set(slot, class_1799.field_8037);
            }
        }
        // If the scan gathered less than required, what was taken is put back through addStock and
        // nothing is returned.
        if (remaining > 0) {
            addStock(reserved.method_46651(required - remaining));
            return class_1799.field_8037;
        }
        changed(true);
        return reserved;
    }

    /**
     * Bundles saleCount trades into one returned stack. With a listing of 16, 3 sales need 48,
     * while 5 need 80, which is over a method_7914 of 64 and is refused. Negative counts become 0
     * and are refused.
     */
    public class_1799 reserveSales(int saleCount) {
        int sales = Math.max(0, saleCount);
        int required = this.listing.method_7960() ? 0 : this.listing.method_7947() * sales;
        if (sales <= 0 || required <= 0 || required > this.listing.method_7914() || getStockItemCount() < required) {
            return class_1799.field_8037;
        }

        class_1799 reserved = this.listing.method_46651(required);
        int remaining = required;
        for (int slot = 0; slot < this.stock.size() && remaining > 0; slot++) {
            class_1799 stack = this.stock.get(slot);
            if (!matchesListing(stack)) {
                continue;
            }
            int removed = Math.min(remaining, stack.method_7947());
            stack.method_7934(removed);
            remaining -= removed;
            if (stack.method_7960()) {
                this.stock.set(slot, class_1799.field_8037);
            }
        }
        // Same rollback as reserveOneSale: partial removals return to stock and field_8037 is
        // returned.
        if (remaining > 0) {
            addStock(reserved.method_46651(required - remaining));
            return class_1799.field_8037;
        }
        changed(true);
        return reserved;
    }

    /**
     * Accepts only allowed stacks matching the listing, and checks total room before moving
     * anything, so a rejected insert changes no slot. It works on a copy, leaving `incoming`
     * untouched, and returns whether every unit was placed.
     */
    public boolean addStock(class_1799 incoming) {
        if (!isAllowedShopItem(incoming) || !matchesListing(incoming)) {
            return false;
        }

        // Room counts a full method_7914 for each empty slot and the leftover room for each slot
        // that passes method_31577 with the incoming stack.
        int capacity = 0;
        for (class_1799 stack : this.stock) {
            if (stack.method_7960()) {
                capacity += incoming.method_7914();
            } else if (class_1799.method_31577(stack, incoming)) {
                capacity += Math.max(0, stack.method_7914() - stack.method_7947());
            }
        }
        if (capacity < incoming.method_7947()) {
            return false;
        }

        class_1799 remaining = incoming.method_7972();
        // First pass tops up existing matching slots so partial stacks fill before new slots are
        // used.
        for (int slot = 0; slot < this.stock.size() && !remaining.method_7960(); slot++) {
            class_1799 stack = this.stock.get(slot);
            if (stack.method_7960() || !class_1799.method_31577(stack, remaining)) {
                continue;
            }
            int move = Math.min(remaining.method_7947(), stack.method_7914() - stack.method_7947());
            if (move > 0) {
                stack.method_7933(move);
                remaining.method_7934(move);
            }
        }
        // Second pass puts the rest into empty slots, at most one method_7914 per slot.
        for (int slot = 0; slot < this.stock.size() && !remaining.method_7960(); slot++) {
            if (!this.stock.get(slot).method_7960()) {
                continue;
            }
            int move = Math.min(remaining.method_7947(), remaining.method_7914());
            this.stock.set(slot, remaining.method_46651(move));
            remaining.method_7934(move);
        }

        changed(true);
        return remaining.method_7960();
    }

    /**
     * Calls method_5431 and method_8455 with this block. When syncClient is set, it also calls
     * method_8413 with the same state as old and new. It then re-registers with the directory.
     * World calls are skipped while no world is attached.
     */
    private void changed(boolean syncClient) {
        method_5431();
        if (this.field_11863 != null) {
            this.field_11863.method_8455(this.field_11867, this.method_11010().method_26204());
            if (syncClient) {
                class_2680 state = this.field_11863.method_8320(this.field_11867);
                // 3: notify neighbours and listening clients
                this.field_11863.method_8413(this.field_11867, state, state, 3);
            }
        }
        syncDirectory();
    }

    /**
     * Acts only on a class_3218 world; a missing server instance or service makes it a no-op.
     */
    private void syncDirectory() {
        if (this.field_11863 instanceof class_3218 serverWorld) {
            RalrovioServer server = RalrovioServer.getInstance();
            if (server != null && server.getPlayerShopService() != null) {
                server.getPlayerShopService().trackShop(serverWorld, this.field_11867, this);
            }
        }
    }

    /**
     * Writes OwnerUuid only when set. Price and balance are written with toPlainString, so a
     * stripped 1E+2 is saved as "100". The listing is wrapped in a one-slot list so the same
     * class_1262 helper writes it.
     */
    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11007(nbt, registryLookup);
        if (ownerUuid != null) {
            nbt.method_10582("OwnerUuid", ownerUuid.toString());
        }
        nbt.method_10582("OwnerName", getOwnerName());
        nbt.method_10582("Price", this.price.toPlainString());
        nbt.method_10582("Balance", this.balance.toPlainString());
        nbt.method_10582("Mode", this.mode.name());
        class_1262.method_5427(nbt, this.stock, true, registryLookup);
        class_2487 listingNbt = new class_2487();
        class_2371<class_1799> listingInventory = class_2371.method_10213(1, class_1799.field_8037);
        listingInventory.set(0, this.listing.method_7972());
        class_1262.method_5427(listingNbt, listingInventory, true, registryLookup);
        nbt.method_10566("Listing", listingNbt);
        class_2499 managerList = new class_2499();
        for (Map.Entry<UUID, String> entry : managers.entrySet()) {
            class_2487 manager = new class_2487();
            manager.method_10582("Uuid", entry.getKey().toString());
            manager.method_10582("Name", entry.getValue());
            managerList.add(manager);
        }
        nbt.method_10566("Managers", managerList);
        class_2499 logList = new class_2499();
        for (PlayerShopLogEntry entry : logEntries) {
            class_2487 log = new class_2487();
            log.method_10544("Timestamp", entry.timestamp());
            log.method_10582("Type", entry.type());
            log.method_10582("Actor", entry.actor());
            log.method_10582("ItemId", entry.itemId());
            log.method_10569("Quantity", entry.quantity());
            log.method_10582("Amount", entry.amount());
            log.method_10582("Detail", entry.detail());
            logList.add(log);
        }
        nbt.method_10566("LogEntries", logList);
    }

    /**
     * parseUuid and parsePrice turn blank or malformed text into null and zero, so incomplete tags
     * load with no owner and zero amounts.
     */
    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11014(nbt, registryLookup);
        this.ownerUuid = parseUuid(nbt.method_10558("OwnerUuid"));
        this.ownerName = nbt.method_10558("OwnerName");
        this.price = parsePrice(nbt.method_10558("Price"));
        this.balance = parsePrice(nbt.method_10558("Balance"));
        this.mode = PlayerShopMode.fromString(nbt.method_10558("Mode"));
        // Clearing first means slots absent from the tag end up empty rather than keeping old
        // contents.
        this.stock.clear();
        class_1262.method_5429(nbt, this.stock, registryLookup);

        class_2371<class_1799> listingInventory = class_2371.method_10213(1, class_1799.field_8037);
        // 10: NBT compound tag type
        if (nbt.method_10573("Listing", 10)) {
            class_1262.method_5429(nbt.method_10562("Listing"), listingInventory, registryLookup);
        }
        // When Listing is absent, the one-slot list stays field_8037, which clears the listing.
        this.listing = listingInventory.getFirst().method_7972();
        this.managers.clear();
        class_2499 managerList = nbt.method_10554("Managers", 10);
        for (int index = 0; index < managerList.size(); index++) {
            class_2487 manager = managerList.method_10602(index);
            UUID playerId = parseUuid(manager.method_10558("Uuid"));
            // Applies the same rule as addManager: malformed ids and the owner are skipped.
            if (playerId == null || playerId.equals(ownerUuid)) {
                continue;
            }
            String name = manager.method_10558("Name");
            managers.put(playerId, name == null || name.isBlank() ? playerId.toString() : name);
        }
        this.logEntries.clear();
        class_2499 logList = nbt.method_10554("LogEntries", 10);
        // Keeps saved order (newest first), skips blank types and stops at MAX_LOG_ENTRIES.
        for (int index = 0; index < logList.size() && logEntries.size() < MAX_LOG_ENTRIES; index++) {
            class_2487 log = logList.method_10602(index);
            String type = log.method_10558("Type");
            if (type == null || type.isBlank()) {
                continue;
            }
            logEntries.add(new PlayerShopLogEntry(
                    log.method_10537("Timestamp"),
                    type,
                    log.method_10558("Actor"),
                    log.method_10558("ItemId"),
                    log.method_10550("Quantity"),
                    log.method_10558("Amount"),
                    log.method_10558("Detail")));
        }
    }

    @Override
    public @Nullable class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    /**
     * Same compound as method_38244 but without LogEntries, so the log isn't included in this
     * output.
     */
    @Override
    public class_2487 method_16887(class_7225.class_7874 registryLookup) {
        class_2487 nbt = method_38244(registryLookup);
        nbt.method_10551("LogEntries");
        return nbt;
    }

    /**
     * Returns null instead of throwing for blank or malformed text.
     */
    private static UUID parseUuid(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * "abc" gives 0, "-5" gives 0 and "2.50" gives 2.5, matching the rules in setPrice.
     */
    private static BigDecimal parsePrice(String value) {
        if (value == null || value.isBlank()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value).max(BigDecimal.ZERO).stripTrailingZeros();
        } catch (NumberFormatException ignored) {
            return BigDecimal.ZERO;
        }
    }

    @Override
    public int method_5439() {
        return this.stock.size();
    }

    /**
     * True only when every slot passes method_7960; setListing and clearListing depend on this.
     */
    @Override
    public boolean method_5442() {
        return this.stock.stream().allMatch(class_1799::method_7960);
    }

    /**
     * Out-of-range slots yield field_8037 instead of throwing.
     */
    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < this.stock.size() ? this.stock.get(slot) : class_1799.field_8037;
    }

    /**
     * Syncs only when something was actually removed.
     */
    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 removed = class_1262.method_5430(this.stock, slot, amount);
        if (!removed.method_7960()) {
            changed(true);
        }
        return removed;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 removed = class_1262.method_5428(this.stock, slot);
        if (!removed.method_7960()) {
            changed(true);
        }
        return removed;
    }

    /**
     * Ignores out-of-range slots and non-empty stacks that don't match the listing. A null stack
     * clears the slot. The stored object is the caller's own instance, so clamping to method_7914
     * also changes the caller's stack.
     */
    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 0 || slot >= this.stock.size()) {
            return;
        }
        class_1799 safe = stack == null ? class_1799.field_8037 : stack;
        if (!safe.method_7960() && (!isAllowedShopItem(safe) || !matchesListing(safe))) {
            return;
        }
        this.stock.set(slot, safe);
        if (safe.method_7947() > safe.method_7914()) {
            safe.method_7939(safe.method_7914());
        }
        changed(true);
    }

    /**
     * Same acceptance rule as method_5492, plus a slot range check.
     */
    @Override
    public boolean method_5437(int slot, class_1799 stack) {
        return slot >= 0 && slot < this.stock.size() && isAllowedShopItem(stack) && matchesListing(stack);
    }

    public void syncClientState() {
        changed(true);
    }

    /**
     * Requires canManage, that this entity is still the one at its position, and a method_5649
     * value to the block centre of at most 64.0.
     */
    @Override
    public boolean method_5443(class_1657 player) {
        return canManage(player)
                && this.field_11863 != null
                && this.field_11863.method_8321(this.field_11867) == this
                && player.method_5649(this.field_11867.method_10263() + 0.5, this.field_11867.method_10264() + 0.5,
                this.field_11867.method_10260() + 0.5) <= 64.0;
    }

    /**
     * Empties every slot but keeps the listing and price.
     */
    @Override
    public void method_5448() {
        this.stock.clear();
        changed(true);
    }

    /**
     * Every side sees all 54 slots.
     */
    @Override
    public int[] method_5494(class_2350 side) {
        return STOCK_SLOTS.clone();
    }

    /**
     * Insertion from any side accepts only allowed stacks that match the listing.
     */
    @Override
    public boolean method_5492(int slot, class_1799 stack, @Nullable class_2350 dir) {
        return isAllowedShopItem(stack) && matchesListing(stack);
    }

    /**
     * Extraction through this path is always refused, whatever slot or side.
     */
    @Override
    public boolean method_5493(int slot, class_1799 stack, class_2350 dir) {
        return false;
    }
}
