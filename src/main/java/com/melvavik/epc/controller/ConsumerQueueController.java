/*
 * Exposes POST JSON endpoints that manage ActiveMQ consumers held in process-wide singletons: a
 * server connection pool, a consumer creator and a topic producer. initialPool builds the pool
 * from the request but takes the user and password from the AMQConfig entry in DataCenter.
 * createConsumer assembles a QueueSession, using a handler chosen by queue name, and hands it to
 * the consumer creator. Consumers can be closed one at a time, per queue through a JSON message
 * published on a topic, or all at once by closing the pool. Each endpoint answers with a
 * ResponseMessage built with no fields set, except listAllConsumer, which carries the consumer
 * list.
 */
package com.melvavik.epc.controller;

import com.melvavik.epc.bean.config.SystemKey;
import com.melvavik.feign.mailbox.config.QueueCloseRequest;
import com.melvavik.mailbox.bean.api.request.consumer.AMQueueConfig;
import com.melvavik.mailbox.bean.api.request.consumer.MQConsumerRequest;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;
import com.melvavik.queue.bean.ConsumerSerialKeyInfo;
import com.melvavik.queue.config.ActiveMQueueSession;
import com.melvavik.queue.config.GroupMessage;
import com.melvavik.queue.config.MQueueConfig;
import com.melvavik.queue.config.QueueInfo;
import com.melvavik.queue.config.QueueSession;
import com.melvavik.queue.connection.ActiveMQServerConnectionPool;
import com.melvavik.queue.connection.TopicSingleProduer;
import com.melvavik.queue.handler.QueueHandleManager;
import com.melvavik.queue.worker.ConsumerCreator;
import com.melvavik.utils.common.conf.DataCenter;
import com.google.gson.Gson;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/consumer/", produces = MediaType.APPLICATION_JSON_VALUE)
@Slf4j
public class ConsumerQueueController {

	/**
	 * Shared monitor that makes consumer creation run one request at a time; closing and listing
	 * do not take it.
	 */
	private Object lock = new Object();

	@Autowired
	private QueueHandleManager handler;

	@RequestMapping(value = "initialPool", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> initialPool(@RequestBody AMQueueConfig amQueueConfig)
			throws Exception {
		// Credentials come from the system-wide AMQConfig entry, not from the request; if the
		// lookup returns null, the getUser call below throws inside the try and is wrapped.
		AMQueueConfig sysConfig = (AMQueueConfig) DataCenter.getInstance().get(SystemKey.AMQConfig.getKey());
		try {
			// Only the server address, connection limits, timeouts, prefetch size and sessions per
			// connection come from the request body.
			ActiveMQServerConnectionPool.getInstance()
					.initial(MQueueConfig.builder().bindAddress(amQueueConfig.getServer())
							.username(sysConfig.getUser()).password(sysConfig.getPassword())
							.maxConnection(amQueueConfig.getMaxConnection())
							.connectionTimeout(amQueueConfig.getConnectionTimeout())
							.expiryTimeout(amQueueConfig.getExpiryTimeout())
							.createConnectionOnStartup(amQueueConfig.isCreateConnectionOnStartup())
							.idleTimeout(amQueueConfig.getIdleTimeout())
							.prefetchSize(amQueueConfig.getPrefetchSize())
							.maximumActiveSessionPerConnection(amQueueConfig.getMaximumActiveSessionPerConnection())
							.build());

		} catch (Exception e) {
			// Any failure is wrapped in a checked Exception and propagates, so no OK response is
			// sent.
			throw new Exception(e);
		}
		return ResponseEntity.status(HttpStatus.OK).body(ResponseMessage.builder().build());
	}

	@RequestMapping(value = "createConsumer", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> createConsumer(@RequestBody MQConsumerRequest req)
			throws Exception {
		log.debug("Request=" + req);
		// This lookup and the session build below run outside the try, so a failure there, such as
		// a null config, propagates unwrapped and is not logged by this method.
		AMQueueConfig sysConfig = (AMQueueConfig) DataCenter.getInstance().get(SystemKey.AMQConfig.getKey());
		// The handler is found by queue name, so the queue name decides how messages are
		// processed; the group key and value travel with the queue info.
		QueueSession messageSession = QueueSession.builder().handlerPoolSize(req.getHandlePoolSize())
				.handler(this.handler.find(req.getQueueName()))
				.queueInfo(QueueInfo.builder().queueName(req.getQueueName())
						.groupMessage(GroupMessage.builder().groupKey(req.getGroupKey())
								.groupValue(req.getGroupValue()).build()).build())
				.session(ActiveMQueueSession.builder().username(sysConfig.getUser())
						.password(sysConfig.getPassword()).build())
				.build();

		try {
			// Holding the lock keeps concurrent createConsumer calls on this controller from
			// creating consumers at the same time; the pool size and the single-thread flag are
			// passed through unchanged.
			synchronized (this.lock) {
				ConsumerCreator.getInstance().create(messageSession, req.getConsumerPoolSize(),
						req.isSingleThread());
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new Exception(e);
		}

		return ResponseEntity.status(HttpStatus.OK).body(ResponseMessage.builder().build());
	}

	@RequestMapping(value = "closeSingleConsumer", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> closeSingleConsumer(@RequestBody ConsumerSerialKeyInfo req) {
		log.debug("Request=" + req);
		// Closes the one consumer identified by the request directly in this process, with no lock
		// and no error wrapping.
		ConsumerCreator.getInstance().closeSpecificConsumer(req);
		return ResponseEntity.status(HttpStatus.OK).body(ResponseMessage.builder().build());
	}

	@RequestMapping(value = "closeQueuConsumer", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> closeConsumer(@RequestBody QueueCloseRequest req)
			throws Exception {
		log.debug("Request=" + req);
		try {
			// The close request is not handled here; it is serialized to JSON and published
			// through the topic producer, so the closing happens wherever that message is
			// consumed.
			TopicSingleProduer.getInstance().send(new Gson().toJson(req));
		} catch (Exception e) {
			throw new Exception(e);
		}
		return ResponseEntity.status(HttpStatus.OK).body(ResponseMessage.builder().build());
	}

	@RequestMapping(value = "closePool", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> closePool() {
		// Closes the whole connection pool; this method makes no separate call to close consumers.
		ActiveMQServerConnectionPool.getInstance().close();
		return ResponseEntity.status(HttpStatus.OK).body(ResponseMessage.builder().build());
	}

	@RequestMapping(value = "listAllConsumer", consumes = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> listAllConsumer() {
		// The current consumers from the creator's pool are returned in the response's data field.
		List<ConsumerSerialKeyInfo> result = ConsumerCreator.getInstance().listAllPoolConsumer();
		return ResponseEntity.status(HttpStatus.OK).body(ResponseMessage.builder().data(result).build());
	}

}
