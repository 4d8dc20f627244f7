package net.elnora.nice.server;

/** Gift store, K coins and points, and the weight-loss PK. */
class StoreApi {

	static void register(NiceServer server) {
	}
}
