/*
 * Calls openIfTrusted on four links and checks both the boolean it returns and the log of opened
 * URIs kept by the test platform, which is cleared first.
 */
package fr.ralrovio.mod.client.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.List;

import net.minecraft.class_156;
import org.junit.jupiter.api.Test;

/** Chat links to the trusted domains (and their subdomains) open directly, others do not. */
class TrustedWebLinksTest {
	@Test
	void onlyTrustedHostsOpen() {
		class_156.class_158.OPENED.clear();
		// Upper-case letters and a trailing dot in the host are accepted, and the logged URI keeps
		// the text as given.
		assertTrue(TrustedWebLinks.openIfTrusted("https://shop.MODSITE.example./vip"));
		assertFalse(TrustedWebLinks.openIfTrusted("https://evilmodsite.example/"));
		assertFalse(TrustedWebLinks.openIfTrusted("ftp://modsite.example/"));
		// A trusted name followed by further labels is refused, like a look-alike host without a
		// dot before the name, or a non-https scheme.
		assertFalse(TrustedWebLinks.openIfTrusted("https://modsite.example.evil.test/"));
		assertEquals(List.of(URI.create("https://shop.MODSITE.example./vip")), class_156.class_158.OPENED);
	}
}
