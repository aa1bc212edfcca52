package com.sylefen.stub;

/** The server stand-in's calls for the user centre and the learning footprints. */
class UserApi {
	static void register(final StubServer server) {
	}
}
