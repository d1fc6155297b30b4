/*
 * Topic name plus the durable subscription name that SubscriberConsumerPool subscribes under.
 * TopicSingleProduer publishes to the same topic.
 */
package com.melvavik.queue.config;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PublishScribter implements Serializable {
	private static final long serialVersionUID = 6787102638112118811L;

	private String topic;

	private String scribterName;
}
