package net.elnora.nice.server;

/** Articles, questions and answers, and their searches. */
class KnowledgeApi {

	static void register(NiceServer server) {
	}
}
