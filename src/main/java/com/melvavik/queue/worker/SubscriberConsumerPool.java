/*
 * Creates poolSize durable subscribers of the session's topic, all under the same subscription
 * name. Each gets its own session on a separate connection taken from the pool. Their listener
 * gets no executor, so messages reach the handler on the session's delivery thread.
 */
package com.melvavik.queue.worker;

import com.melvavik.queue.config.PublishScribter;
import com.melvavik.queue.config.QueueSession;
import com.melvavik.queue.connection.ActiveMQServerConnectionPool;

import jakarta.jms.JMSException;
import jakarta.jms.Session;

/**
 * Durable subscribers of a topic, under the session's subscriber name, whose messages go to the
 * session's handler.
 */
public class SubscriberConsumerPool {

	public void initial(QueueSession queueSession, int poolSize) throws JMSException {
		PublishScribter scribter = queueSession.getPublishScribter();
		for (int i = 0; i < poolSize; i++) {
			Session session = ActiveMQServerConnectionPool.getInstance().getConnection(queueSession.getSession())
					.createSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createDurableSubscriber(session.createTopic(scribter.getTopic()), scribter.getScribterName())
					.setMessageListener(ConsumerCreator.listener(queueSession.getHandler(), null));
		}
	}
}
