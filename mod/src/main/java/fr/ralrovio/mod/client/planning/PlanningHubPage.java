/*
 * Shows a weekly planning of timed events sent by the server, converting each event slot from the
 * server's time zone into the player's local days. accept stores the latest payload in static
 * state together with a server clock offset and zone, so every page instance draws the same data;
 * render asks for a refresh at most once a minute while open. Each frame recomputes the entries
 * for today, the selected day and its two neighbours, then draws the headers, the scrollable list,
 * the side columns, the day bar and the info line inside a half-scale pose, so all coordinates are
 * doubled pixels. The input handlers only change selectedDay and scroll, and the tooltip is
 * rebuilt by every render for the caller to read afterwards.
 */
package fr.ralrovio.mod.client.planning;

import com.ibm.icu.text.DateTimePatternGenerator;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.PlanningRequestPayload;
import fr.ralrovio.mod.common.packet.server.PlanningStatePayload;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5348;
import org.lwjgl.glfw.GLFW;

/**
 * The Planning tab: the timed events of the week, with the selected day as a scrollable list between
 * its two neighbouring days.
 */
public final class PlanningHubPage {

    public static final class_2960 BACKGROUND = texture("planning_background.png");

    private static final class_2960 BUTTON_LEFT = pagination("button_s_left.png");
    private static final class_2960 BUTTON_RIGHT = pagination("button_s_right.png");
    private static final class_2960 ARROW_LEFT = pagination("arrow.png");
    private static final class_2960 ARROW_RIGHT_HOVER = pagination("arrow_hover.png");
    private static final class_2960 SCROLLBAR_TRACK = RalrovioCommon.getIdentifier("textures/gui/trainer/global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 SCROLLBAR_THUMB = RalrovioCommon.getIdentifier("textures/gui/trainer/global/pagination/menu_scroll_bar.png");
    /**
     * Monday first, in the same order as dayIndex; the names only build the "day." and "letter."
     * translation keys.
     */
    private static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    /**
     * Item stack drawn beside the header clock.
     */
    private static final class_1799 CLOCK = new class_1799(class_1802.field_8557);
    private static final class_2561 ELLIPSIS = class_2561.method_43470("...");
    /**
     * Read once when the class loads, so TWELVE_HOUR and every local date below stay on the zone
     * the system had at that moment.
     */
    private static final ZoneId LOCAL_ZONE = ZoneId.systemDefault();
    private static final boolean TWELVE_HOUR = twelveHour(LOCAL_ZONE);

    /** Vertical offset of the page frame. */
    private static final int FRAME_Y = 4;
    /** Text scales; the page is drawn at half scale, so these are twice the on-screen size. */
    private static final float BODY = 2f;
    private static final float TITLE = 3f;
    private static final int ROW_X = 460;
    private static final int ROW_Y = 220;
    /**
     * Rows are 72 apart but 64 tall, leaving an 8 px gap; seven rows span 6 * 72 + 64 = 496, which
     * is SCROLLBAR_HEIGHT.
     */
    private static final int ROW_STRIDE = 72;
    private static final int ROW_WIDTH = 660;
    private static final int ROW_HEIGHT = 64;
    private static final int VISIBLE_ROWS = 7;
    private static final int LEFT_SLOT_X = 196;
    private static final int RIGHT_SLOT_X = 1168;
    private static final int SIDE_SLOT_WIDTH = 216;
    /**
     * Side columns list up to eight entries and never scroll; any further entries of that day are
     * not drawn.
     */
    private static final int SIDE_ROWS = 8;
    private static final int LEFT_BUTTON_X = 196;
    private static final int RIGHT_BUTTON_X = 1332;
    private static final int BUTTON_Y = 160;
    private static final int BUTTON_SIZE = 52;
    private static final int DAY_BAR_X = 570;
    private static final int DAY_BAR_Y = 726;
    /**
     * Day cells sit 64 apart and are 56 wide, so cell d starts at 570 + 64 * d with an 8 px gap
     * between cells.
     */
    private static final int DAY_STRIDE = 64;
    private static final int DAY_WIDTH = 56;
    private static final int DAY_HEIGHT = 32;
    private static final int SCROLLBAR_X = 1125;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int SCROLLBAR_HEIGHT = 496;
    /** Scale of the AM/PM suffix and its gap after the digits. */
    private static final float MERIDIEM = 1.5f;
    private static final int MERIDIEM_GAP = 4;

    /**
     * Colors are ARGB; colored drops the alpha byte, while the fades below keep it because they
     * are filled as translucent overlays.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GRAY = 0xFF8F8F8F;
    private static final int LIGHT = 0xFFD9D9D9;
    private static final int DARK = 0xFF2B2B2B;
    private static final int YELLOW = 0xFFFFEE58;
    private static final int GREEN = 0xFF74FF58;
    private static final int PROGRESS_GREEN = 0xFF6DFF10;
    private static final int DESCRIPTION_PAST = 0xFF5B5B5B;
    private static final int SEASON = 0xFF5C2A00;
    private static final int INFO = 0xFF7BF4FF;
    /**
     * Overlay for a past icon in the main list; side columns use a stronger past fade and a faint
     * fade for every other icon.
     */
    private static final int PAST_ICON_FADE = 0x8C1E1E1E;
    private static final int SIDE_PAST_ICON_FADE = 0x991E1E1E;
    private static final int SIDE_ICON_FADE = 0x1A1E1E1E;

    /**
     * Shared by all instances; null until the first payload and again after clear, which the
     * renderer shows as the loading text.
     */
    private static PlanningStatePayload state;
    private static ZoneId serverZone = LOCAL_ZONE;
    /**
     * Server time minus local time in ms at receipt, added to the local clock by now(); for
     * example a server 1500 ms ahead gives +1500.
     */
    private static long clockOffset;
    /**
     * Zero lets the first request through at once; clear resets it so the next open asks again.
     */
    private static long lastRequest;

    /** Selected weekday, Monday being 0; `-1` until the first render. */
    private int selectedDay = -1;
    /** First visible row of the selected day. */
    private int scroll;
    /**
     * Row count of the selected day from the last render, used by the scrollbar and by
     * mouseScrolled between frames.
     */
    private int rowCount;
    /**
     * Replaced with an empty list at the start of every render and set only by a hovered row or
     * side slot.
     */
    private List<class_2561> tooltip = List.of();

    public static void accept(final PlanningStatePayload payload) {
        state = payload;
        // The offset is taken at receipt, so each new payload recalibrates now() for every later
        // frame.
        clockOffset = payload.serverTime() - System.currentTimeMillis();
        try {
            // ZoneId.of throws on a malformed or unknown id; the page then reads slots in the
            // local zone instead of failing.
            serverZone = ZoneId.of(payload.zone());
        } catch (final Exception exception) {
            serverZone = LOCAL_ZONE;
        }
    }

    public static void clear() {
        // Only the payload and the throttle are reset; serverZone and clockOffset keep their last
        // values until the next accept.
        state = null;
        lastRequest = 0L;
    }

    public void open() {
        // A short 2 s throttle, so reopening the tab quickly does not resend while a first open
        // always asks.
        request(2_000L);
    }

    public class_2561 tabLabel() {
        return text("title");
    }

    /** Asks the server for the planning, at most once per interval. */
    private static void request(final long interval) {
        // With interval 60000 and a request 20 s ago nothing is sent; the stamp is updated only
        // when the packet is actually sent, so a channel that cannot send yet is retried next
        // call.
        final long now = System.currentTimeMillis();
        if (now - lastRequest < interval || !ClientPlayNetworking.canSend(PlanningRequestPayload.ID)) {
            return;
        }
        lastRequest = now;
        ClientPlayNetworking.send(PlanningRequestPayload.INSTANCE);
    }

    /* --- Clock and days ---------------------------------------------------------------------- */

    private static ZonedDateTime now() {
        // The server-corrected instant shown in the local zone, so "today" and every day boundary
        // are local ones.
        return Instant.ofEpochMilli(System.currentTimeMillis() + clockOffset).atZone(LOCAL_ZONE);
    }

    /** Monday-based, matching the panel's day order. */
    private static int dayIndex(final LocalDate date) {
        // DayOfWeek values run 1 to 7 from Monday, so Monday maps to 0 and Sunday to 6.
        return date.getDayOfWeek().getValue() - 1;
    }

    /** The next date, from today on, that falls on the given weekday. */
    private static LocalDate dateOf(final int day, final ZonedDateTime now) {
        // floorMod keeps the offset in 0..6: on a Wednesday (2), asking for Monday (0) gives
        // floorMod(-2, 7) = 5, the Monday five days ahead, never a past date.
        return now.toLocalDate().plusDays(Math.floorMod(day - dayIndex(now.toLocalDate()), 7));
    }

    /**
     * The events of one local calendar day, each slot read at its wall-clock time in the server's zone
     * and converted to the local zone.
     */
    private static List<Entry> entries(final PlanningStatePayload current, final LocalDate date, final ZonedDateTime now) {
        // Status is worked out only for today; every other date reached through dateOf lies in the
        // future, so its entries stay UPCOMING.
        final boolean today = date.equals(now.toLocalDate());
        final long nowMillis = now.toInstant().toEpochMilli();
        // A local day can overlap two server dates: with the server at UTC+1 and local UTC, local
        // 00:00 to 23:59 is server 01:00 on date D to 00:59 on D+1, so both dates are scanned.
        LocalDate serverDate = date.atStartOfDay(now.getZone()).withZoneSameInstant(serverZone).toLocalDate();
        // The last instant of the local day, one nanosecond before the next local midnight, gives
        // the last server date to scan.
        final LocalDate lastServerDate = date.plusDays(1).atStartOfDay(now.getZone()).minusNanos(1L)
                .withZoneSameInstant(serverZone).toLocalDate();
        final List<Entry> result = new ArrayList<>();
        for (; !serverDate.isAfter(lastServerDate); serverDate = serverDate.plusDays(1)) {
            final int day = dayIndex(serverDate);
            for (final PlanningStatePayload.Event event : current.events()) {
                // Activity is checked per server date as an epoch day, so an event can be on for
                // some dates and off for others.
                if (!event.activeOn(serverDate.toEpochDay())) {
                    continue;
                }
                for (final PlanningStatePayload.Slot slot : event.slots()) {
                    if (slot.day() != day) {
                        continue;
                    }
                    // slot.minute() is minutes since server midnight, so 810 gives 13:30; it must
                    // stay below 1440, as atTime rejects hour 24.
                    final ZonedDateTime local = serverDate.atTime(slot.minute() / 60, slot.minute() % 60)
                            .atZone(serverZone).withZoneSameInstant(now.getZone());
                    // Slots on the edge server dates may land on the previous or next local day;
                    // they are dropped here and picked up when that day is built.
                    if (!local.toLocalDate().equals(date)) {
                        continue;
                    }
                    final long start = local.toInstant().toEpochMilli();
                    Status status = Status.UPCOMING;
                    if (today && nowMillis >= start) {
                        // With a start at 14:00 and 30 minutes of duration, the entry is LIVE from
                        // 14:00 up to 14:30 and PAST from then on.
                        status = nowMillis < start + event.durationMinutes() * 60_000L ? Status.LIVE : Status.PAST;
                    }
                    // minute is the local minute of day for display; start is the instant used for
                    // sorting, the countdown and nextHeader.
                    result.add(new Entry(event, local.getHour() * 60 + local.getMinute(), start, status));
                }
            }
        }
        // Sorting by instant interleaves slots found on two server dates and events listed in any
        // order.
        result.sort(Comparator.comparingLong(Entry::start));
        // Only today gets a NEXT, and after the sort the first UPCOMING entry is the soonest one
        // still to start.
        for (int i = 0; today && i < result.size(); i++) {
            if (result.get(i).status() == Status.UPCOMING) {
                result.set(i, result.get(i).with(Status.NEXT));
                break;
            }
        }
        return result;
    }

    /** The scroll that brings today's live or next event into view. */
    private int focusScroll(final List<Entry> entries) {
        // An index below seven is already visible from the top; otherwise the entry is put on the
        // fourth row and the scroll is clamped to keep the last page full, so 12 entries with NEXT
        // at 9 give min(6, 5) = 5.
        for (int i = 0; i < entries.size(); i++) {
            final Status status = entries.get(i).status();
            if (status == Status.LIVE || status == Status.NEXT) {
                return i < VISIBLE_ROWS ? 0 : Math.min(i - 3, entries.size() - VISIBLE_ROWS);
            }
        }
        return 0;
    }

    private void selectDay(final int day) {
        // floorMod wraps the arrows round the week: -1 becomes 6 (Sunday) and 7 becomes 0
        // (Monday).
        this.selectedDay = Math.floorMod(day, 7);
        this.scroll = 0;
        final PlanningStatePayload current = state;
        if (current != null) {
            final ZonedDateTime now = now();
            // Only landing on today jumps to the live or next event; any other day starts at its
            // first row.
            if (this.selectedDay == dayIndex(now.toLocalDate())) {
                this.scroll = focusScroll(entries(current, now.toLocalDate(), now));
            }
        }
    }

    /* --- Rendering --------------------------------------------------------------------------- */

    public void render(final class_332 context, final int mouseX, final int mouseY) {
        // Called every frame, but the throttle limits it to one request a minute.
        request(60_000L);
        this.tooltip = List.of();

        // Integer.MIN_VALUE stands for no mouse; -10000 lies outside every box, so nothing hovers.
        // Otherwise the screen point is moved into the page: mouseY 104 becomes (104 - 4) * 2 =
        // 200, matching the translate then 0.5 scale below.
        final int mx = mouseX == Integer.MIN_VALUE ? -10_000 : mouseX * 2;
        final int my = mouseY == Integer.MIN_VALUE ? -10_000 : (mouseY - FRAME_Y) * 2;

        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, FRAME_Y, 0.0F);
        context.method_51448().method_22905(0.5F, 0.5F, 1.0F);

        // State is read once so a payload arriving mid-frame cannot mix two plannings in one
        // frame.
        final PlanningStatePayload current = state;
        if (current == null) {
            centered(context, text("loading"), 790, 440, GRAY, BODY);
        } else {
            renderPlanning(context, current, mx, my);
        }
        // Must pair with the push above, or the half-scale pose would leak into whatever the
        // caller draws next.
        context.method_51448().method_22909();
    }

    /** Coordinates from here on are in the page's doubled pixels. */
    private void renderPlanning(final class_332 context, final PlanningStatePayload current, final int mx, final int my) {
        final ZonedDateTime now = now();
        final int today = dayIndex(now.toLocalDate());
        if (this.selectedDay < 0) {
            // selectedDay stays -1 until the first frame with data, which is also what input
            // handlers wait for before acting.
            selectDay(today);
        }
        // Computed once and shared by the header and, when today is selected, by the list itself.
        final List<Entry> todayEntries = entries(current, now.toLocalDate(), now);
        renderHeaders(context, current, todayEntries, now);

        final LocalDate date = dateOf(this.selectedDay, now);
        final List<Entry> shown = this.selectedDay == today ? todayEntries : entries(current, date, now);
        this.rowCount = shown.size();
        // Clamps after a new payload or day change shrinks the list: 10 rows with scroll 5 give
        // min(5, 3) = 3, and fewer than seven rows give 0 via the outer max.
        this.scroll = Math.max(0, Math.min(this.scroll, this.rowCount - VISIBLE_ROWS));

        // Days from today to the selected day, always in 0..6, which relative turns into today,
        // tomorrow or "in N days".
        final int delta = Math.floorMod(this.selectedDay - today, 7);
        label(context, dayName(this.selectedDay), ROW_X, 168, WHITE, TITLE);
        draw(context, delta == 0 ? "planning_tag_today.png" : "planning_tag_day.png", 970, 162, 150, 37);
        centered(context, relative(delta), 1045, 173, delta == 0 ? DARK : LIGHT, BODY, 134);

        if (shown.isEmpty()) {
            centered(context, text("empty"), 790, 440, GRAY, BODY);
        }
        for (int i = 0; i < VISIBLE_ROWS && this.scroll + i < shown.size(); i++) {
            renderRow(context, shown.get(this.scroll + i), ROW_X, ROW_Y + i * ROW_STRIDE, now, mx, my);
        }
        renderScrollbar(context);
        // The neighbours wrap too, so with Monday selected the left column is Sunday and the right
        // one Tuesday.
        renderSide(context, current, Math.floorMod(this.selectedDay - 1, 7), false, now, mx, my);
        renderSide(context, current, Math.floorMod(this.selectedDay + 1, 7), true, now, mx, my);
        renderDayBar(context, today, mx, my);
        /* The server's info line, below the rows. */
        trimmed(context, current.info(), 484, 776, 636, INFO, BODY);
    }

    /** The header line: today, today's progress, the next event and the clock. */
    private void renderHeaders(final class_332 context, final PlanningStatePayload current, final List<Entry> todayEntries, final ZonedDateTime now) {
        // Every header cell is centered on the same line at y 112 through fitted.
        final int today = dayIndex(now.toLocalDate());
        fitted(context, pair(text("header.today"), dayName(today), WHITE), 176, 300, WHITE);

        // Only PAST entries count as done; a LIVE event is still open, so 3 past out of 8 reads
        // "03 / 08".
        final long passed = todayEntries.stream().filter(e -> e.status() == Status.PAST).count();
        final class_5250 progress = pair(text("header.passed"),
                class_2561.method_43470(String.format(Locale.ROOT, "%02d", passed)), PROGRESS_GREEN)
                .method_10852(colored(class_2561.method_43470(String.format(Locale.ROOT, " / %02d", todayEntries.size())), WHITE));
        fitted(context, progress, 484, 330, WHITE);

        fitted(context, nextHeader(current, todayEntries, now), 822, 300, WHITE);

        /* Clock icon and time, centered together in the 274 px clock cell; the time shrinks to fit. */
        final class_5250 clock = pair(text("header.clock"), time(now.getHour() * 60 + now.getMinute()), WHITE);
        // The time label is scaled down until it is at most 212 px wide, never above 2; Math.max
        // guards against an empty width.
        final float scale = Math.min(2f, 212f / Math.max(1, renderer().method_27525(clock)));
        final int groupWidth = 42 + Math.round(renderer().method_27525(clock) * scale);
        // With a scaled label of 212 px the group is 42 + 212 = 254 wide and starts at 1130 + (274
        // - 254) / 2 = 1140.
        final int x = 1130 + (274 - groupWidth) / 2;
        item(context, CLOCK, x, 103, 0);
        label(context, clock, x + 42, textY(112, scale), WHITE, scale);
    }

    /** The next event still to come within a week. */
    private static class_5250 nextHeader(final PlanningStatePayload current, final List<Entry> todayEntries, final ZonedDateTime now) {
        // Checks today and the seven following dates; since each list is sorted, the first entry
        // starting after now is the soonest, and a LIVE entry has already started so it is
        // skipped.
        final long nowMillis = now.toInstant().toEpochMilli();
        for (int days = 0; days <= 7; days++) {
            // Dates after today are rebuilt on every frame, up to seven extra entry lists.
            final List<Entry> entries = days == 0 ? todayEntries : entries(current, now.toLocalDate().plusDays(days), now);
            for (final Entry entry : entries) {
                if (entry.start() > nowMillis) {
                    final class_5250 when = class_2561.method_43473();
                    // Today gets only the time, tomorrow a "tomorrow" prefix, and later dates
                    // their weekday name, which for seven days ahead is today's own weekday.
                    if (days == 1) {
                        when.method_10852(text("tomorrow")).method_27693(" ");
                    } else if (days > 1) {
                        when.method_10852(dayName(dayIndex(now.toLocalDate().plusDays(days)))).method_27693(" ");
                    }
                    when.method_10852(time(entry.minute()));
                    return pair(text("header.next"), entry.event().name(), YELLOW).method_27693("  ").method_10852(colored(when, WHITE));
                }
            }
        }
        // Nothing ahead within the week shows the "none" text.
        return pair(text("header.next"), text("none"), WHITE);
    }

    private void renderRow(final class_332 context, final Entry entry, final int x, final int y, final ZonedDateTime now, final int mx, final int my) {
        final Status status = entry.status();
        final boolean past = status == Status.PAST;
        switch (status) {
            // Next and live frames are 668 x 72 drawn 4 px outside the 660 x 64 row, framing it on
            // every side.
            case NEXT -> draw(context, "planning_slot_event_next.png", x - 4, y - 4, 668, 72);
            case LIVE -> draw(context, "planning_slot_event_live.png", x - 4, y - 4, 668, 72);
            case PAST -> draw(context, "planning_slot_event_past.png", x, y, ROW_WIDTH, ROW_HEIGHT);
            default -> draw(context, "planning_slot_event.png", x, y, ROW_WIDTH, ROW_HEIGHT);
        }
        draw(context, "planning_icon_slot.png", x + 92, y + 10, 44, 44);
        item(context, entry.event().icon(), x + 98, y + 16, past ? PAST_ICON_FADE : 0);

        final int timeColor = switch (status) {
            case NEXT -> YELLOW;
            case LIVE -> GREEN;
            case PAST -> GRAY;
            default -> WHITE;
        };
        slotTime(context, entry.minute(), x + 48, y + 25, 80, timeColor);

        /* The status pill hugs the right edge; an upcoming row carries only the word. */
        final int textRight;
        switch (status) {
            case NEXT, LIVE -> {
                final boolean live = status == Status.LIVE;
                draw(context, live ? "navigation_slot_tag_green.png" : "navigation_slot_tag_yellow.png", x + 502, y + 13, 142, 37);
                // NEXT is only ever today's first entry that has not started, so the countdown
                // from now to start is positive.
                final class_2561 tag = live ? text("live") : text("starts_in", countdown(entry.start() - now.toInstant().toEpochMilli()));
                centered(context, tag, x + 502 + 71, y + 13 + 11, DARK, BODY, 130);
                textRight = x + 502 - 10;
            }
            case PAST -> {
                draw(context, "planning_check.png", x + 537, y + 20, 25, 24);
                rightAligned(context, text("done"), x + 644, y + 25, GRAY);
                textRight = x + 537 - 10;
            }
            default -> {
                final class_2561 upcoming = text("upcoming");
                rightAligned(context, upcoming, x + 644, y + 25, GRAY);
                textRight = x + 644 - width(upcoming, BODY) - 12;
            }
        }

        final boolean seasonTag = entry.event().seasonal() && !past;
        // A seasonal tag takes 118 px plus a 10 px gap out of the name's room; past rows never
        // show it.
        final int nameRight = seasonTag ? textRight - 118 - 10 : textRight;
        boolean cut = trimmed(context, entry.event().name(), x + 152, y + 14, nameRight - x - 152, past ? GRAY : WHITE, BODY);
        if (seasonTag) {
            // The tag follows the name's drawn width, capped at the room it had: with textRight at
            // x + 492, nameRight is x + 364 and a long name puts the tag at x + 374.
            final int tagX = x + 152 + Math.min(width(entry.event().name(), BODY), nameRight - x - 152) + 10;
            draw(context, "planning_tag_season.png", tagX, y + 7, 118, 28);
            centered(context, text("seasonal"), tagX + 59, y + 14, SEASON, BODY, 110);
        }
        // The tooltip appears only when the name or the description was cut, as it would otherwise
        // repeat what is already shown.
        cut |= trimmed(context, entry.event().description(), x + 152, y + 37, textRight - x - 152, past ? DESCRIPTION_PAST : GRAY, BODY);
        if (cut && inside(mx, my, x, y, ROW_WIDTH, ROW_HEIGHT)) {
            this.tooltip = describe(entry);
        }
    }

    private void renderScrollbar(final class_332 context) {
        // No scrollbar is drawn for seven rows or fewer.
        final int maxScroll = this.rowCount - VISIBLE_ROWS;
        if (maxScroll <= 0) {
            return;
        }
        // The track and thumb images are 13 px wide and get stretched into the 6 px column.
        draw(context, SCROLLBAR_TRACK, SCROLLBAR_X, ROW_Y, SCROLLBAR_WIDTH, SCROLLBAR_HEIGHT, 13, 595);
        // The thumb shows the visible share of the list, at least 32 px: 14 rows give 496 * 7 / 14
        // = 248; at scroll 7 of 7 it sits at 220 + 248 = 468 and ends at 716, the track's bottom.
        final int thumb = Math.max(SCROLLBAR_HEIGHT * VISIBLE_ROWS / this.rowCount, 32);
        final int thumbY = ROW_Y + (SCROLLBAR_HEIGHT - thumb) * this.scroll / maxScroll;
        draw(context, SCROLLBAR_THUMB, SCROLLBAR_X, thumbY, SCROLLBAR_WIDTH, thumb, 13, 160);
    }

    /** A neighbouring day as a compact column, with its arrow button. */
    private void renderSide(final class_332 context, final PlanningStatePayload current, final int day, final boolean right, final ZonedDateTime now, final int mx, final int my) {
        // The side column of a neighbouring day: its arrow button, its relative and weekday
        // labels, then up to eight compact slots.
        final int today = dayIndex(now.toLocalDate());
        final int delta = Math.floorMod(day - today, 7);
        final boolean isToday = delta == 0;

        final int buttonX = right ? RIGHT_BUTTON_X : LEFT_BUTTON_X;
        final boolean hovered = inside(mx, my, buttonX, BUTTON_Y, BUTTON_SIZE, BUTTON_SIZE);
        draw(context, right ? BUTTON_RIGHT : BUTTON_LEFT, buttonX, BUTTON_Y, BUTTON_SIZE, BUTTON_SIZE, BUTTON_SIZE, BUTTON_SIZE);
        final class_2960 arrow = right
                ? hovered ? ARROW_RIGHT_HOVER : texture("planning_arrow_right.png")
                : hovered ? texture("planning_arrow_left_hover.png") : ARROW_LEFT;
        draw(context, arrow, buttonX + 18, 160 + 12, 16, 24, 16, 24);

        final class_2561 relative = relative(delta);
        final class_2561 name = dayName(day);
        if (right) {
            // The right column's labels start at the slot's left edge, the left column's end at
            // 412, which is LEFT_SLOT_X + SIDE_SLOT_WIDTH.
            label(context, relative, RIGHT_SLOT_X, 166, isToday ? YELLOW : GRAY, BODY);
            label(context, name, RIGHT_SLOT_X, 190, LIGHT, BODY);
        } else {
            rightAligned(context, relative, 412, 166, isToday ? YELLOW : GRAY);
            rightAligned(context, name, 412, 190, LIGHT);
        }

        // dateOf means a neighbour before today in the week is next week's date, so its entries
        // are all upcoming.
        final List<Entry> entries = entries(current, dateOf(day, now), now);
        final int x = right ? RIGHT_SLOT_X : LEFT_SLOT_X;
        for (int i = 0; i < SIDE_ROWS && i < entries.size(); i++) {
            final Entry entry = entries.get(i);
            final int y = ROW_Y + i * ROW_STRIDE;
            final boolean past = entry.status() == Status.PAST;
            draw(context, "planning_side_slot.png", x, y, SIDE_SLOT_WIDTH, ROW_HEIGHT);
            draw(context, "planning_icon_slot.png", x + 84, y + 10, 44, 44);
            item(context, entry.event().icon(), x + 90, y + 16, past ? SIDE_PAST_ICON_FADE : SIDE_ICON_FADE);
            final int color = switch (entry.status()) {
                case NEXT -> YELLOW;
                case LIVE -> GREEN;
                case PAST -> GRAY;
                default -> LIGHT;
            };
            slotTime(context, entry.minute(), x + 42, y + 25, 76, color);
            if (past) {
                draw(context, "planning_check_dark.png", x + 175, y + 20, 25, 24);
            }
            // Side slots show only icon and time, so hovering always gives the tooltip, with no
            // cut required.
            if (inside(mx, my, x, y, SIDE_SLOT_WIDTH, ROW_HEIGHT)) {
                this.tooltip = describe(entry);
            }
        }
    }

    /**
     * Draws the seven weekday letters; the selected cell wins over hover, and hover wins over the
     * today highlight.
     */
    private void renderDayBar(final class_332 context, final int today, final int mx, final int my) {
        for (int day = 0; day < 7; day++) {
            final int x = DAY_BAR_X + day * DAY_STRIDE;
            final boolean selected = day == this.selectedDay;
            final boolean hovered = !selected && inside(mx, my, x, DAY_BAR_Y, DAY_WIDTH, DAY_HEIGHT);
            final int color;
            if (selected) {
                draw(context, "planning_day_selected.png", x, DAY_BAR_Y, DAY_WIDTH, DAY_HEIGHT);
                color = DARK;
            } else if (hovered || day == today) {
                // Hover and today frames are 64 x 40, drawn 4 px outside the 56 x 32 cell.
                draw(context, hovered ? "planning_day_hover.png" : "planning_day_today.png", x - 4, DAY_BAR_Y - 4, 64, 40);
                color = hovered ? WHITE : YELLOW;
            } else {
                draw(context, "planning_day.png", x, DAY_BAR_Y, DAY_WIDTH, DAY_HEIGHT);
                color = LIGHT;
            }
            centered(context, text("letter." + DAYS[day]), x + DAY_WIDTH / 2, DAY_BAR_Y + 9, color, BODY, DAY_WIDTH - 16);
        }
    }

    /* --- Input ------------------------------------------------------------------------------- */

    public boolean mouseClicked(final int mouseX, final int mouseY, final int button) {
        // Only the primary button counts, and nothing happens before data has arrived and the
        // first render has picked a day.
        if (button != 0 || state == null || this.selectedDay < 0) {
            return false;
        }
        // Same screen to page mapping as render, without the no-mouse case.
        final int mx = mouseX * 2;
        final int my = (mouseY - FRAME_Y) * 2;
        // The whole left column, x 176 to 432 and y 148 to 816, acts like its arrow, so a click on
        // any slot of the previous day selects it.
        if (inside(mx, my, LEFT_BUTTON_X, BUTTON_Y, BUTTON_SIZE, BUTTON_SIZE) || inside(mx, my, 176, 148, 256, 668)) {
            TrainerGuiSounds.play("pagination.previous");
            selectDay(this.selectedDay - 1);
            return true;
        }
        // Same for the right column, x 1148 to 1404.
        if (inside(mx, my, RIGHT_BUTTON_X, BUTTON_Y, BUTTON_SIZE, BUTTON_SIZE) || inside(mx, my, 1148, 148, 256, 668)) {
            TrainerGuiSounds.play("pagination.next");
            selectDay(this.selectedDay + 1);
            return true;
        }
        for (int day = 0; day < 7; day++) {
            if (inside(mx, my, DAY_BAR_X + day * DAY_STRIDE, DAY_BAR_Y, DAY_WIDTH, DAY_HEIGHT)) {
                // Clicking the day already selected still consumes the click, but with no sound
                // and no scroll reset.
                if (day != this.selectedDay) {
                    TrainerGuiSounds.play("navigation.top");
                    selectDay(day);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Scrolls only over the list area, x 440 to 1140, and only when there are more rows than fit.
     */
    public boolean mouseScrolled(final int mouseX, final int mouseY, final double amount) {
        final int mx = mouseX * 2;
        final int my = (mouseY - FRAME_Y) * 2;
        if (this.rowCount <= VISIBLE_ROWS || amount == 0.0D || !inside(mx, my, 440, 148, 700, 668)) {
            return false;
        }
        // One row per event whatever the amount's size; a positive amount moves towards the top,
        // and the result stays in 0..rowCount - 7.
        this.scroll = Math.max(0, Math.min(this.rowCount - VISIBLE_ROWS, this.scroll - (int) Math.signum(amount)));
        return true;
    }

    /**
     * Left and right arrows step the selected day with wrap and sound, like the side buttons;
     * other keys are not consumed.
     */
    public boolean keyPressed(final int keyCode) {
        if (state == null || this.selectedDay < 0) {
            return false;
        }
        final boolean next;
        if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            next = true;
        } else if (keyCode == GLFW.GLFW_KEY_LEFT) {
            next = false;
        } else {
            return false;
        }
        TrainerGuiSounds.play(next ? "pagination.next" : "pagination.previous");
        selectDay(this.selectedDay + (next ? 1 : -1));
        return true;
    }

    /**
     * The lines set by the latest render; an empty list when nothing is hovered, so it should be
     * read after render.
     */
    public List<class_2561> tooltip() {
        return this.tooltip;
    }

    /** Tooltip lines: the time and name, then the description if there is one. */
    private static List<class_2561> describe(final Entry entry) {
        // The first line is the time, two spaces and the name; a description that is blank once
        // read as a string adds no second line.
        final List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43473().method_10852(time(entry.minute())).method_27693("  ")
                .method_10852(entry.event().name()).method_27692(class_124.field_1068));
        if (!entry.event().description().getString().isBlank()) {
            lines.add(entry.event().description().method_27661().method_27692(class_124.field_1080));
        }
        return lines;
    }

    /* --- Helpers ----------------------------------------------------------------------------- */

    private static class_2561 relative(final int delta) {
        // Delta 0 and 1 have their own keys; larger values pass the number to the "in_days" key.
        if (delta == 0) {
            return text("today");
        }
        if (delta == 1) {
            return text("tomorrow");
        }
        return text("in_days", delta);
    }

    /**
     * Expects a weekday in 0..6; anything else is out of range for DAYS.
     */
    private static class_2561 dayName(final int day) {
        return text("day." + DAYS[day]);
    }

    /**
     * Guesses whether the clock reads on 12 or 24 hours by mapping the zone to its region and asking
     * ICU for that region's preferred time pattern.
     */
    private static boolean twelveHour(final ZoneId zone) {
        // ICU gives "001" for zones tied to no country, which default to 24 hours, as does any
        // runtime failure such as an unknown zone id.
        try {
            final String region = TimeZone.getRegion(zone.getId());
            if ("001".equals(region)) {
                return false;
            }
            // The "jm" skeleton asks for the region's preferred hour cycle; quoted literals are
            // stripped before looking for the 12-hour fields h or K, so "h:mm a" is 12-hour and
            // "HH:mm" is not.
            final String pattern = DateTimePatternGenerator.getInstance(new ULocale("und_" + region)).getBestPattern("jm");
            return pattern.replaceAll("'[^']*'", "").matches(".*[hK].*");
        } catch (final RuntimeException exception) {
            return false;
        }
    }

    /** The hour with only what the clock says: a 12-hour grid counts from 1 and keeps no leading zero. */
    private static String digits(final int minute) {
        // Minute 0 shows "12:00" on a 12-hour clock and "00:00" on 24 hours; 810 shows "1:30" or
        // "13:30".
        int hour = minute / 60;
        if (TWELVE_HOUR) {
            hour = hour % 12 == 0 ? 12 : hour % 12;
        }
        return String.format(Locale.ROOT, TWELVE_HOUR ? "%d:%02d" : "%02d:%02d", hour, minute % 60);
    }

    private static String meridiem(final int minute) {
        // Minutes before 720, noon, are AM, so 12:00 at noon is PM and midnight is AM.
        return minute < 720 ? "AM" : "PM";
    }

    /** The time as one component, with AM/PM on a 12-hour clock. */
    private static class_2561 time(final int minute) {
        // On a 12-hour clock 810 becomes "1:30 PM", the single string used by headers and
        // tooltips.
        return class_2561.method_43470(TWELVE_HOUR ? digits(minute) + " " + meridiem(minute) : digits(minute));
    }

    /**
     * The start time a slot shows: digits and meridiem drawn apart, the whole shrunk to fit `maxWidth`
     * and centered on `centerX`.
     */
    private static void slotTime(final class_332 context, final int minute, final int centerX, final int y, final int maxWidth, final int color) {
        final class_2561 digits = class_2561.method_43470(digits(minute));
        /* The widest the time can be. */
        float widest = renderer().method_1727("00:00") * BODY;
        if (TWELVE_HOUR) {
            widest += MERIDIEM_GAP + renderer().method_1727("PM") * MERIDIEM;
        }
        /* Shrink only, never grow. */
        final float fit = Math.min(1f, maxWidth / widest);
        final int x = Math.round(centerX - widest * fit / 2f);
        final int digitsY = textY(y, BODY * fit);
        label(context, digits, x, digitsY, color, BODY * fit);
        if (TWELVE_HOUR) {
            // The suffix follows the actual digits, not the reserved width, with a gap that
            // shrinks along with the text.
            final int meridiemX = x + width(digits, BODY * fit) + Math.round(MERIDIEM_GAP * fit);
            // Lowered by 3.5 px at full size so the smaller suffix sits lower on the line than the
            // digits' top.
            final int meridiemY = Math.round(digitsY + 3.5f * fit);
            label(context, class_2561.method_43470(meridiem(minute)), meridiemX, meridiemY, color, MERIDIEM * fit);
        }
    }

    private static String countdown(final long millis) {
        // Rounds up to whole seconds, so 1 ms left shows "00:01" and 59001 ms shows "01:00";
        // negative values clamp to zero.
        final long seconds = Math.max(0L, (millis + 999L) / 1000L);
        // From one hour up, hours lead: 3725000 ms gives "1:02:05".
        if (seconds >= 3_600L) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3_600L, seconds / 60L % 60L, seconds % 60L);
        }
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    private static class_5250 pair(final class_2561 label, final class_2561 value, final int valueColor) {
        // Gray label, two spaces, then the value in its own color.
        return colored(label, GRAY).method_27693("  ").method_10852(colored(value, valueColor));
    }

    private static class_5250 colored(final class_2561 text, final int color) {
        // Works on a copy of the text and keeps only the low 24 bits of the color.
        return text.method_27661().method_27694(style -> style.method_36139(color & 0x00FFFFFF));
    }

    private static class_5250 text(final String key, final Object... args) {
        // Every key is under one prefix, so text("day.monday") reads
        // "screen.ralrovio.planning.day.monday".
        return class_2561.method_43469("screen.ralrovio.planning." + key, args);
    }

    private static class_327 renderer() {
        return class_310.method_1551().field_1772;
    }

    private static int width(final class_2561 text, final float scale) {
        // The unscaled width times the scale, rounded to whole page pixels.
        return Math.round(renderer().method_27525(text) * scale);
    }

    /** `y` is where the text sits at 2x; a smaller size keeps the same optical center instead of riding the box top. */
    private static int textY(final int y, final float scale) {
        // At scale 2 y is unchanged; at 1.6 it moves down by 3.5 * 0.4 = 1.4, so y 112 becomes
        // 113.
        return Math.round(y + 7f / 2f * (BODY - scale));
    }

    /**
     * Moves the origin to x, y before scaling, so the position is in page pixels and only the
     * glyphs grow or shrink.
     */
    private static void label(final class_332 context, final class_2561 text, final int x, final int y, final int color, final float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(renderer(), text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * Always drawn at BODY scale, ending at right.
     */
    private static void rightAligned(final class_332 context, final class_2561 text, final int right, final int y, final int color) {
        label(context, text, right - width(text, BODY), y, color, BODY);
    }

    private static void centered(final class_332 context, final class_2561 text, final int centerX, final int y, final int color, final float scale) {
        // Offsets x by half the scaled width; the top stays at y.
        label(context, text, centerX - width(text, scale) / 2, y, color, scale);
    }

    /** Like `centered`, but shrinks rather than overflowing `maxWidth`. */
    private static void centered(final class_332 context, final class_2561 text, final int centerX, final int y, final int color, final float scale, final int maxWidth) {
        // Scales down until the raw width fits: raw 80 into 130 gives 1.625 instead of 2. Math.max
        // guards empty text, and textY keeps the shrunken line optically centered.
        final float fitted = Math.min(scale, (float) maxWidth / Math.max(1, renderer().method_27525(text)));
        label(context, text, centerX - width(text, fitted) / 2, textY(y, fitted), color, fitted);
    }

    /** Centered and shrunk to fit inside a header cell. */
    private static void fitted(final class_332 context, final class_2561 text, final int boxX, final int boxWidth, final int color) {
        // 10 px of padding each side inside the cell.
        centered(context, text, boxX + boxWidth / 2, 112, color, BODY, boxWidth - 20);
    }

    /**
     * Draws the text, cut with an ellipsis if it is wider than `maxWidth` (in the caller's coordinates);
     * returns whether it was cut.
     */
    private static boolean trimmed(final class_332 context, final class_2561 text, final int x, final int y, final int maxWidth, final int color, final float scale) {
        // Room in unscaled font units: 340 page pixels at scale 2 leave 170, from which the
        // ellipsis width is taken before cutting; Math.max stops a tiny room going negative.
        final int available = (int) (maxWidth / scale);
        if (renderer().method_27525(text) <= available) {
            label(context, text, x, y, color, scale);
            return false;
        }
        final class_5348 cut = renderer().method_1714(text, Math.max(0, available - renderer().method_27525(ELLIPSIS)));
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51430(renderer(), class_2477.method_10517().method_30934(class_5348.method_29433(cut, ELLIPSIS)), 0, 0, color, false);
        context.method_51448().method_22909();
        // Callers use the true result to offer the full text as a tooltip.
        return true;
    }

    /** An item at twice its size, with an optional tint drawn over it. */
    private static void item(final class_332 context, final class_1799 stack, final int x, final int y, final int harmonizeColor) {
        // An empty stack draws nothing, tint included.
        if (stack.method_7960()) {
            return;
        }
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(2f, 2f, 1.0F);
        // At scale 2 the item covers a 32 px square, the exact area the tint below fills.
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
        // A zero color means no tint; a translucent one dims the icon, as for past entries.
        if (harmonizeColor != 0) {
            context.method_51737(x, y, x + 32, y + 32, 200, harmonizeColor);
        }
    }

    /** A default-size element: its native design pixels are its size. */
    private static void draw(final class_332 context, final String name, final int x, final int y, final int width, final int height) {
        // Texture size equals drawn size, so the whole image is drawn one to one.
        draw(context, texture(name), x, y, width, height, width, height);
    }

    private static void draw(final class_332 context, final class_2960 id, final int x, final int y, final int width, final int height, final int textureWidth, final int textureHeight) {
        context.method_51452();
        // Blending is set before each blit so the textures' transparent pixels show what lies
        // beneath.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Takes the whole texture from 0, 0 to textureWidth x textureHeight and stretches it into
        // width x height.
        context.method_25293(id, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    private static boolean inside(final int mx, final int my, final int x, final int y, final int width, final int height) {
        // Half-open box: the right and bottom edges are outside.
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    private static class_2960 texture(final String name) {
        // Planning textures live under one folder of the common namespace.
        return RalrovioCommon.getIdentifier("textures/gui/trainer/planning/" + name);
    }

    private static class_2960 pagination(final String name) {
        // The pagination buttons and some arrows come from another GUI's folder.
        return RalrovioCommon.getIdentifier("textures/gui/forgeron/pagination/" + name);
    }

    /**
     * UPCOMING is the default; NEXT, LIVE and PAST are only ever given to today's entries, and
     * NEXT to at most one.
     */
    private enum Status {
        UPCOMING,
        NEXT,
        LIVE,
        PAST
    }

    /**
     * minute is the local minute of day for display; start is the epoch millisecond used for
     * sorting and the countdown.
     */
    private record Entry(PlanningStatePayload.Event event, int minute, long start, Status status) {

        /**
         * Records cannot be changed, so the NEXT promotion replaces the list element with this
         * copy.
         */
        Entry with(final Status next) {
            return new Entry(this.event, this.minute, this.start, next);
        }
    }
}
