/*
 * Handles the queue named after its bean. It parses each message's JSON into a QueueCloseRequest
 * and closes every tracked consumer of the named queue through ConsumerCreator.
 */
package com.melvavik.queue.handler.message;

import com.melvavik.feign.mailbox.config.QueueCloseRequest;
import com.melvavik.queue.handler.MessageHandler;
import com.melvavik.queue.worker.ConsumerCreator;
import com.google.gson.Gson;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Takes a QueueCloseRequest as JSON and closes every consumer of that queue.
 */
@Slf4j
@Component("mqConsumerManagerHandler")
public class MQConsumerManagerHandler implements MessageHandler {

	private static final Gson gson = new Gson();

	@Override
	public void handle(String message) {
		// Malformed JSON throws here, and the calling listener only logs it. A queue name with no
		// tracked consumers closes nothing.
		QueueCloseRequest req = gson.fromJson(message, QueueCloseRequest.class);
		log.info("Close consumers of queue {}", req.getQueueName());
		ConsumerCreator.getInstance().closeQueueConsumer(req.getQueueName());
	}
}
