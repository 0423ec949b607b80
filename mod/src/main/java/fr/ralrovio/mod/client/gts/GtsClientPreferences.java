package fr.ralrovio.mod.client.gts;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import org.slf4j.LoggerFactory;

/**
 * The GTS filter and sort the player last chose, saved per view (MARKET, MY_LISTINGS, HISTORY,
 * SELL) in a small file under the config folder, so the screen reopens with them.
 */
public final class GtsClientPreferences {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("ralrovio").resolve("gts_preferences.properties");
    private static Properties values;

    private GtsClientPreferences() {
    }

    /** The saved filter and sort of a view, or the given ones when nothing was saved. */
    public static synchronized Selection selection(String view, String defaultFilter, String defaultSort) {
        String key = key(view);
        return new Selection(values().getProperty(key + ".filter", defaultFilter),
                values().getProperty(key + ".sort", defaultSort));
    }

    public static synchronized void remember(String view, String filter, String sort) {
        String key = key(view);
        values().setProperty(key + ".filter", filter);
        values().setProperty(key + ".sort", sort);
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                values.store(writer, "GTS filter and sort per view");
            }
        } catch (IOException failure) {
            LoggerFactory.getLogger(GtsClientPreferences.class).warn("Unable to save the GTS preferences to {}", FILE, failure);
        }
    }

    private static String key(String view) {
        return view == null ? "MARKET" : view.toUpperCase(Locale.ROOT);
    }

    private static Properties values() {
        if (values == null) {
            values = new Properties();
            if (Files.isRegularFile(FILE)) {
                try (Reader reader = Files.newBufferedReader(FILE)) {
                    values.load(reader);
                } catch (IOException | IllegalArgumentException failure) {
                    LoggerFactory.getLogger(GtsClientPreferences.class).warn("Unable to read the GTS preferences from {}", FILE, failure);
                }
            }
        }
        return values;
    }

    public record Selection(String filter, String sort) {
    }
}
