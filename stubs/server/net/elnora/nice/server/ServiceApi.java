package net.elnora.nice.server;

/** The YES coaching service: prices, orders, status and plan pages. */
class ServiceApi {

	static void register(NiceServer server) {
	}
}
