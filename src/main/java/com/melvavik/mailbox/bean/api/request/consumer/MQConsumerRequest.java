/*
 * Body of a run-time request to create consumers, which the test posts as JSON. It carries the
 * queue, an optional group key and value, consumer and handler thread counts, and singleThread.
 */
package com.melvavik.mailbox.bean.api.request.consumer;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MQConsumerRequest implements Serializable {
	private static final long serialVersionUID = 7419791814697910503L;

	private String queueName;

	private String groupKey;

	private String groupValue;

	private int handlePoolSize;

	private int consumerPoolSize;

	private boolean singleThread;
}
