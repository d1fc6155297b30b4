/*
 * Creates JMS queue consumers and tracks each one under a random serial key in a process-wide map,
 * so they can be listed and closed by key, by queue or all at once. create opens one pooled
 * connection per call and a session per consumer, and listener passes each message's text to the
 * handler. close removes matching entries and closes their sessions. It closes a connection only
 * once no tracked consumer still uses it, and shuts down any handler pool.
 */
package com.melvavik.queue.worker;

import com.melvavik.queue.bean.ConsumerSerialKeyInfo;
import com.melvavik.queue.config.GroupMessage;
import com.melvavik.queue.config.QueueSession;
import com.melvavik.queue.connection.ActiveMQServerConnectionPool;
import com.melvavik.queue.handler.MessageHandler;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.MessageListener;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates the consumers of queues on pooled connections and keeps them by serial key until they are
 * closed; a connection is closed with the last of its consumers.
 */
@Slf4j
public class ConsumerCreator {

	private static final ConsumerCreator instance = new ConsumerCreator();

	/**
	 * A concurrent map, because request threads and listener threads may create, list and close at
	 * the same time. Keys are random UUID strings, so entries practically never collide.
	 */
	private final Map<String, Worker> workers = new ConcurrentHashMap<>();

	private record Worker(ConsumerSerialKeyInfo info, Connection connection, Session session, ExecutorService executor) {
	}

	public static ConsumerCreator getInstance() {
		return instance;
	}

	/**
	 * Creates poolSize consumers of the session's queue, each with its own session on one connection
	 * opened for the call; with a group key they take only the messages whose property of that name
	 * equals the group value. Their messages are handled on the consumer's own thread when singleThread
	 * is set, else on a pool of handlerPoolSize threads.
	 */
	public void create(QueueSession queueSession, int poolSize, boolean singleThread) throws JMSException {
		String queueName = queueSession.getQueueInfo().getQueueName();
		GroupMessage group = queueSession.getQueueInfo().getGroupMessage();
		String groupKey = group == null ? null : group.getGroupKey();
		String groupValue = group == null ? null : group.getGroupValue();
		// Example: key region with value eu gives the selector region = 'eu'. A null group or a
		// blank key such as " " gives null, so the consumer takes every message.
		String selector = StringUtils.isBlank(groupKey) ? null : groupKey + " = '" + groupValue + "'";
		Connection connection = ActiveMQServerConnectionPool.getInstance().getConnection(queueSession.getSession());
		for (int i = 0; i < poolSize; i++) {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// With singleThread the executor is null and the handler runs on the session's
			// delivery thread. Otherwise each consumer gets its own fixed pool of handlerPoolSize
			// threads.
			ExecutorService executor = singleThread ? null : Executors.newFixedThreadPool(queueSession.getHandlerPoolSize());
			session.createConsumer(session.createQueue(queueName), selector)
					.setMessageListener(listener(queueSession.getHandler(), executor));
			ConsumerSerialKeyInfo info = ConsumerSerialKeyInfo.builder().queueName(queueName).groupKey(groupKey)
					.groupValue(groupValue).serialKey(UUID.randomUUID().toString()).build();
			// All workers created in one call share this connection, which lets close tell when
			// the connection has no users left.
			this.workers.put(info.getSerialKey(), new Worker(info, connection, session, executor));
		}
	}

	/**
	 * Hands the text of each message to the handler, on the executor where one is given.
	 */
	static MessageListener listener(MessageHandler handler, ExecutorService executor) {
		return message -> {
			try {
				// A non-text message fails this cast and is only logged. Since every exception is
				// caught, the listener returns normally, and AUTO_ACKNOWLEDGE counts the message
				// as consumed.
				String text = ((TextMessage) message).getText();
				if (executor == null) {
					handler.handle(text);
				} else {
					// An exception the handler throws on a pool thread occurs outside this try
					// block and is not logged here.
					executor.execute(() -> handler.handle(text));
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		};
	}

	public List<ConsumerSerialKeyInfo> listAllPoolConsumer() {
		return this.workers.values().stream().map(Worker::info).toList();
	}

	public void closeSpecificConsumer(ConsumerSerialKeyInfo req) {
		close(info -> info.getSerialKey().equals(req.getSerialKey()));
	}

	public void closeQueueConsumer(String queueName) {
		close(info -> info.getQueueName().equals(queueName));
	}

	public void closeAll() {
		close(info -> true);
	}

	private void close(Predicate<ConsumerSerialKeyInfo> which) {
		for (Worker worker : this.workers.values()) {
			// ConcurrentHashMap allows removal while iterating. Acting only when remove returns
			// the worker means two concurrent closes never close the same worker twice.
			if (which.test(worker.info()) && this.workers.remove(worker.info().getSerialKey()) != null) {
				try {
					worker.session().close();
					// This check runs after the removal, so the worker being closed no longer
					// counts. Identity comparison finds the other workers that share its
					// connection.
					if (this.workers.values().stream().noneMatch(w -> w.connection() == worker.connection())) {
						worker.connection().close();
					}
				} catch (JMSException e) {
					log.error(e.getMessage(), e);
				}
				if (worker.executor() != null) {
					// shutdown lets handler tasks already queued run to completion.
					worker.executor().shutdown();
				}
			}
		}
	}
}
