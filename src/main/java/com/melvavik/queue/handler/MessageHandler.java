/*
 * Single-method contract, so lambdas and method references can act as handlers.
 */
package com.melvavik.queue.handler;

/**
 * Handles the text of a message taken from a queue or topic.
 */
public interface MessageHandler {

	void handle(String message);
}
