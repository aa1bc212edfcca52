package com.sylefen.stub;

/** The server stand-in's calls for the tasks (关卡), their answers and results. */
class TaskApi {
	static void register(final StubServer server) {
	}
}
