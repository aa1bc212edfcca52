package com.sylefen.stub;

/** The server stand-in's calls for questions and answers, special topics. */
class QaApi {
	static void register(final StubServer server) {
	}
}
