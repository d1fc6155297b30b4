/*
 * Settings that ActiveMQServerConnectionPool.initial passes unchanged to the broker factory and
 * pooled factory. These are the bind address, credentials, id as client-id prefix, prefetch size,
 * and the pool's size, timeout and session limits.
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
public class MQueueConfig implements Serializable {
	private static final long serialVersionUID = 6266343795486459401L;

	private String id;

	private String bindAddress;

	private String username;

	private String password;

	private int maxConnection;

	private int connectionTimeout;

	private long expiryTimeout;

	private boolean createConnectionOnStartup;

	private int idleTimeout;

	private int prefetchSize;

	private int maximumActiveSessionPerConnection;
}
