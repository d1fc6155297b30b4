/*
 * Broker and consumer settings bound from the "activemq" configuration properties: the server URL,
 * credentials, pool limits and the list of queues to consume. The test sets these as
 * activemq.server and activemq.consumers[i] entries.
 */
package com.melvavik.mailbox.bean.api.request.consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ConfigurationProperties(prefix = "activemq")
public class AMQueueConfig implements Serializable {
	private static final long serialVersionUID = 4152683818883219275L;

	private String id;

	private String server;

	private String user;

	private String password;

	private int maxConnection;

	private int connectionTimeout;

	private long expiryTimeout;

	private boolean createConnectionOnStartup;

	private int idleTimeout;

	private int prefetchSize;

	private int maximumActiveSessionPerConnection;

	/**
	 * Builder.Default keeps the list empty rather than null when a builder leaves it unset; the
	 * field initializer already covers the no-argument constructor.
	 */
	@Builder.Default
	private List<ConsumerConfig> consumers = new ArrayList<>();
}
