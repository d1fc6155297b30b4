/*
 * Spring injects every MessageHandler bean into the map, keyed by bean name. find returns null for
 * a queue with no bean of that name.
 */
package com.melvavik.queue.handler;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Knows every MessageHandler bean by its bean name; a queue is handled by the bean named like it.
 */
@Component
public class QueueHandleManager {

	@Autowired
	private Map<String, MessageHandler> handlers;

	public MessageHandler find(String queueName) {
		return this.handlers.get(queueName);
	}
}
