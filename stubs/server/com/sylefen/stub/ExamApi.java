package com.sylefen.stub;

/** The server stand-in's calls for exams, practice and surveys. */
class ExamApi {
	static void register(final StubServer server) {
	}
}
