/*
 * Bundles what ConsumerCreator, SubscriberConsumerPool and TopicSingleProduer read. It holds
 * connection credentials, the queue or topic, the handler of message text, and the handler thread
 * count used when not single-threaded.
 */
package com.melvavik.queue.config;

import com.melvavik.queue.handler.MessageHandler;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueueSession implements Serializable {
	private static final long serialVersionUID = 4377272267181357578L;

	private int handlerPoolSize;

	private MessageHandler handler;

	private QueueInfo queueInfo;

	private ActiveMQueueSession session;

	private PublishScribter publishScribter;
}
