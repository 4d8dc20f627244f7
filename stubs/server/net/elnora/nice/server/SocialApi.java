package net.elnora.nice.server;

/** Friends and fans, users' spaces, moods, comments and likes. */
class SocialApi {

	static void register(NiceServer server) {
	}
}
