/*
 * Holds one process-wide pooled connection factory. initial builds it from an MQueueConfig,
 * replacing any earlier one; getConnection hands out started connections from it, and close stops
 * it. initial must run before the other two methods, because the pool field is null until then.
 * All three methods synchronize on the single instance, so a replacement never interleaves with a
 * hand-out.
 */
package com.melvavik.queue.connection;

import com.melvavik.queue.config.ActiveMQueueSession;
import com.melvavik.queue.config.MQueueConfig;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.pool.PooledConnectionFactory;

/**
 * The pool of broker connections that every producer and consumer of EPC opens its connection from.
 */
public class ActiveMQServerConnectionPool {

	private static final ActiveMQServerConnectionPool instance = new ActiveMQServerConnectionPool();

	private PooledConnectionFactory pool;

	public static ActiveMQServerConnectionPool getInstance() {
		return instance;
	}

	/**
	 * Opens a new pool at the config's bind address; connections opened before stay with the old one.
	 */
	public synchronized void initial(MQueueConfig config) {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(config.getUsername(), config.getPassword(),
				config.getBindAddress());
		factory.setClientIDPrefix(config.getId());
		// setAll applies one prefetch limit to queue, topic and durable-subscriber consumers
		// alike.
		factory.getPrefetchPolicy().setAll(config.getPrefetchSize());
		PooledConnectionFactory pooled = new PooledConnectionFactory(factory);
		pooled.setMaxConnections(config.getMaxConnection());
		pooled.setConnectionTimeout(config.getConnectionTimeout());
		pooled.setExpiryTimeout(config.getExpiryTimeout());
		pooled.setCreateConnectionOnStartup(config.isCreateConnectionOnStartup());
		pooled.setIdleTimeout(config.getIdleTimeout());
		pooled.setMaximumActiveSessionPerConnection(config.getMaximumActiveSessionPerConnection());
		pooled.start();
		this.pool = pooled;
	}

	/**
	 * Opens a started connection with the session's user and password. A pooled connection takes one
	 * client id only, so the session's client id is set on a connection that has none yet.
	 */
	public synchronized Connection getConnection(ActiveMQueueSession session) throws JMSException {
		Connection connection = this.pool.createConnection(session.getUsername(), session.getPassword());
		if (connection == null) {
			throw new JMSException("The connection pool is closed");
		}
		if (session.getClientId() != null && connection.getClientID() == null) {
			connection.setClientID(session.getClientId());
		}
		// A JMS connection delivers nothing to message listeners until it is started, so consumers
		// created on the returned connection receive messages at once.
		connection.start();
		return connection;
	}

	public synchronized void close() {
		// The stopped pool stays in the field until a later initial replaces it.
		this.pool.stop();
	}
}
