// Stand-in for Accessories: io.wispforest.accessories.networking.AccessoriesNetworking.
package io.wispforest.accessories.networking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Accessories' own channel. */
public class AccessoriesNetworking {
	/** Every packet sent to the server, in order (stand-in's wire). */
	public static final List<Record> SENT = Collections.synchronizedList(new ArrayList<>());

	public static <M extends Record> void sendToServer(M packet) {
		SENT.add(packet);
	}
}
