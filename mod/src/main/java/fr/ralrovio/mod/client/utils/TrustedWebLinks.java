/*
 * Opens a URL through class_156.method_668().method_673 only when its host equals one of a fixed
 * set of domains or is a subdomain of one, and reports whether it opened it. Blank input and parse
 * failures yield false.
 */
package fr.ralrovio.mod.client.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_156;

public final class TrustedWebLinks {
    private static final Set<String> TRUSTED_DOMAINS = Set.of(
            "modsite.example",
            "modportal.example"
    );

    private TrustedWebLinks() {
    }

    public static boolean openIfTrusted(String url) {
        if (url == null || url.isBlank()) {
            return false;
        }

        try {
            URI uri = class_156.method_60931(url);
            if (!isTrusted(uri)) {
                return false;
            }

            class_156.method_668().method_673(uri);
            return true;
        } catch (IllegalArgumentException | URISyntaxException ignored) {
            return false;
        }
    }

    private static boolean isTrusted(URI uri) {
        String host = uri.getHost();
        if (host == null || host.isBlank()) {
            return false;
        }

        String normalizedHost = host.toLowerCase(Locale.ROOT);
        // Trailing dots are stripped so that a fully qualified host ending in '.' matches its
        // listed domain.
        while (normalizedHost.endsWith(".")) {
            normalizedHost = normalizedHost.substring(0, normalizedHost.length() - 1);
        }

        for (String trustedDomain : TRUSTED_DOMAINS) {
            // The subdomain check requires a dot boundary, so a host that merely ends with the
            // same letters does not match.
            if (normalizedHost.equals(trustedDomain) || normalizedHost.endsWith("." + trustedDomain)) {
                return true;
            }
        }
        return false;
    }
}
