/*
 * Keeps one connection, session and producer for publishing text to the topic of a QueueSession;
 * initial must be called before send. The synchronized methods serialize use of the single
 * session, which JMS does not allow from several threads at once.
 */
package com.melvavik.queue.connection;

import com.melvavik.queue.config.QueueSession;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;

import lombok.extern.slf4j.Slf4j;

/**
 * The one producer that publishes to the session's topic.
 */
@Slf4j
public class TopicSingleProduer {

	private static final TopicSingleProduer instance = new TopicSingleProduer();

	private Connection connection;

	private Session session;

	private MessageProducer producer;

	public static TopicSingleProduer getInstance() {
		return instance;
	}

	public synchronized void initial(QueueSession queueSession) throws JMSException {
		this.connection = ActiveMQServerConnectionPool.getInstance().getConnection(queueSession.getSession());
		this.session = this.connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		this.producer = this.session.createProducer(this.session.createTopic(queueSession.getPublishScribter().getTopic()));
	}

	public synchronized void send(String message) throws JMSException {
		this.producer.send(this.session.createTextMessage(message));
	}

	public synchronized void close() {
		if (this.connection == null) {
			return;
		}
		try {
			// Closing the connection also closes the session and producer created on it; a failure
			// is only logged.
			this.connection.close();
		} catch (JMSException e) {
			log.error(e.getMessage(), e);
		}
	}
}
