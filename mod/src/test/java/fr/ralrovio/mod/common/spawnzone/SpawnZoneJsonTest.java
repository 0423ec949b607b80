/*
 * Reads spawn-zone JSON with SpawnZoneJson and checks the document it builds: format 1 weights
 * become percentages and the version becomes 4, a write followed by a read leaves the chances
 * unchanged, blank or null input gives no zones, and cuboid bounds include their max block.
 */
package fr.ralrovio.mod.common.spawnzone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The spawn-zone editor's JSON document: legacy weights, round trip, inclusive cuboids. */
class SpawnZoneJsonTest {
	private static List<Double> chances(SpawnZoneDocument document) {
		return document.getZones().getFirst().getPokemon().stream().map(SpawnZonePokemonEntry::getSpawnChance).toList();
	}

	@Test
	void legacyWeightsBecomePercentagesOnce() {
		SpawnZoneDocument legacy = SpawnZoneJson.read("""
				{"formatVersion":1,"zones":[{"name":"Route 1","pokemon":[
				 {"weight":3},{"weight":1},{"weight":2,"enabled":false},{"weight":-5}]}]}""");
		assertEquals(4, legacy.getFormatVersion());
		List<Double> migrated = chances(legacy);
		// The enabled weights 3 and 1 share 100 as 75 and 25. The disabled weight 2 becomes 100/3,
		// which is 2 out of 6, and the negative weight becomes 0.
		assertEquals(75.0, migrated.get(0), 1e-9);
		assertEquals(25.0, migrated.get(1), 1e-9);
		assertEquals(100.0 / 3, migrated.get(2), 1e-9);
		assertEquals(0.0, migrated.get(3), 1e-9);
		// Written back and read again, the document is current: nothing is rescaled a second time.
		assertEquals(migrated, chances(SpawnZoneJson.read(SpawnZoneJson.write(legacy))));
		assertTrue(SpawnZoneJson.read("  ").getZones().isEmpty());
		assertTrue(SpawnZoneJson.read("null").getZones().isEmpty());
	}

	@Test
	void cuboidCornersAreInclusiveBlocks() {
		SpawnZone zone = SpawnZoneJson.read("""
				{"zones":[{"cuboids":[{"minX":0,"minY":60,"minZ":0,"maxX":2,"maxY":61,"maxZ":4}]}]}""").getZones().getFirst();
		SpawnZoneCuboid cuboid = zone.getCuboids().getFirst();
		// Both corners are included: 0 to 2 is 3 wide, 60 to 61 is 2 high and 0 to 4 is 5 deep, so
		// the volume is 3 * 2 * 5 = 30 blocks.
		assertEquals("3x2x5", cuboid.dimensionsText());
		assertEquals(30, cuboid.volume());
		// In world coordinates the box reaches up to but not including max + 1, so x 2.99 is
		// inside, x 3.0 is outside, and -0.01 lies below min x.
		assertTrue(zone.contains(2.99, 61.5, 4.5));
		assertFalse(zone.contains(3.0, 61.5, 4.5));
		assertFalse(zone.contains(-0.01, 60, 0));
	}
}
