package net.elnora.nice.server;

/** The profile, its fields, the head picture, the password, feedback and invitations. */
class ProfileApi {

	static void register(NiceServer server) {
	}
}
