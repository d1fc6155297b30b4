/*
 * Boots the application on a random port against an embedded non-persistent broker and a local
 * HTTP server answering as the mailbox. It then checks parameter loading, consumer creation,
 * filtering, listing, closing, pool reset and shutdown. The tests share the static broker URL, the
 * received queue and the consumers held by ConsumerCreator, so each relies on state left by the
 * earlier ones, in the sequence fixed by Order.
 */
package com.melvavik.epc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.melvavik.epc.bean.config.SystemKey;
import com.melvavik.queue.bean.ConsumerSerialKeyInfo;
import com.melvavik.queue.handler.MessageHandler;
import com.melvavik.queue.worker.ConsumerCreator;
import com.melvavik.utils.common.conf.DataCenter;
import com.sun.net.httpserver.HttpServer;

import jakarta.jms.Connection;
import jakarta.jms.Message;
import jakarta.jms.Session;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Starts EPC on a real web server against an embedded broker and a mailbox answered here, and runs
 * each job through it in order: the last ones close the pool and the application.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EpcApplicationTests {

	/**
	 * Every test handler appends here. poll with a timeout waits for asynchronous delivery, and
	 * anything left over from one test is seen by the next.
	 */
	static final BlockingQueue<String> received = new LinkedBlockingQueue<>();

	static String brokerUrl;

	@TestConfiguration
	static class Handlers {
		@Bean
		MessageHandler groupQueue() {
			return received::add;
		}

		@Bean
		MessageHandler workQueue() {
			return message -> received.add(message + "@" + Thread.currentThread().getName());
		}
	}

	@DynamicPropertySource
	static void hosts(DynamicPropertyRegistry registry) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the operating system pick a free port; the publishable connect string
		// carries the real one.
		brokerUrl = broker.addConnector("tcp://127.0.0.1:0").getPublishableConnectString();
		broker.start();
		HttpServer mailbox = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mailbox.createContext("/param/listSystemParam", exchange -> {
			// The reply's data holds one row with id 7 only when the request body contains
			// "type":1, and an empty array otherwise. The first test expects the loaded parameters
			// to hold exactly that id.
			boolean typeOne = new String(exchange.getRequestBody().readAllBytes()).contains("\"type\":1");
			byte[] body = ("{\"data\":[" + (typeOne ? "{\"id\":7,\"type\":1,\"name\":\"n\",\"value\":\"v\"}" : "") + "]}").getBytes();
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		mailbox.start();
		// Spring Cloud simple discovery resolves the Feign client name mailbox to this server.
		registry.add("spring.cloud.discovery.client.simple.instances.mailbox[0].uri",
				() -> "http://127.0.0.1:" + mailbox.getAddress().getPort());
		registry.add("activemq.server", () -> brokerUrl);
		// Configures three queues: the close-request queue with one consumer, plainQueue with two
		// unfiltered consumers, and groupQueue with an eu group of one consumer and a blank-key
		// group of three.
		registry.add("activemq.consumers[0].name", () -> "mqConsumerManagerHandler");
		registry.add("activemq.consumers[0].pool-size", () -> "1");
		registry.add("activemq.consumers[1].name", () -> "plainQueue");
		registry.add("activemq.consumers[1].pool-size", () -> "2");
		registry.add("activemq.consumers[2].name", () -> "groupQueue");
		registry.add("activemq.consumers[2].group[0].key", () -> "region");
		registry.add("activemq.consumers[2].group[0].value", () -> "eu");
		registry.add("activemq.consumers[2].group[0].pool-size", () -> "1");
		// Because this group's key is blank, the first test expects it to produce no consumers.
		registry.add("activemq.consumers[2].group[1].key", () -> " ");
		registry.add("activemq.consumers[2].group[1].pool-size", () -> "3");
	}

	@Autowired
	TestRestTemplate rest;

	/**
	 * Posts JSON to a consumer endpoint and decodes the answer as a raw map, whose data entry the
	 * tests read.
	 */
	ResponseEntity<Map> post(String endpoint, String json) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(List.of(MediaType.APPLICATION_JSON));
		return rest.postForEntity("/consumer/" + endpoint, new HttpEntity<>(json, headers), Map.class);
	}

	/**
	 * Publishes through its own direct connection, outside the application's pool, optionally
	 * setting the region property that group selectors test.
	 */
	static void send(String queue, String text, String region) throws Exception {
		try (Connection connection = new ActiveMQConnectionFactory(brokerUrl).createConnection()) {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Message message = session.createTextMessage(text);
			if (region != null) {
				message.setStringProperty("region", region);
			}
			session.createProducer(session.createQueue(queue)).send(message);
		}
	}

	/**
	 * Reads the process-wide ConsumerCreator directly and filters its snapshot by queue name.
	 */
	static List<ConsumerSerialKeyInfo> consumersOf(String queue) {
		return ConsumerCreator.getInstance().listAllPoolConsumer().stream()
				.filter(info -> info.getQueueName().equals(queue)).toList();
	}

	@Test
	@Order(1)
	void startLoadsSystemParametersAndCreatesConfiguredConsumers() {
		assertThat((Map<Integer, ?>) DataCenter.getInstance().get(SystemKey.Param.getKey())).containsOnlyKeys(7);
		assertThat(consumersOf("plainQueue")).hasSize(2).allMatch(info -> info.getGroupKey() == null);
		assertThat(consumersOf("groupQueue")).singleElement()
				.matches(info -> info.getGroupKey().equals("region") && info.getGroupValue().equals("eu"));
	}

	@Test
	@Order(2)
	void consumersHandOnlyTheirMessagesToTheQueuesHandler() throws Exception {
		send("groupQueue", "no group", null);
		send("groupQueue", "asia", "asia");
		// Only the eu message matches the region = 'eu' selector; the other two stay on the
		// broker, so the first item received must be eu.
		send("groupQueue", "eu", "eu");
		assertThat(received.poll(10, TimeUnit.SECONDS)).isEqualTo("eu");

		// The close request travels through the broker to MQConsumerManagerHandler, so closing is
		// asynchronous and the test waits for it; groupQueue's consumer must survive.
		send("mqConsumerManagerHandler", "{\"queueName\":\"plainQueue\"}", null);
		await().atMost(10, TimeUnit.SECONDS).until(() -> consumersOf("plainQueue").isEmpty());
		assertThat(consumersOf("groupQueue")).hasSize(1);
	}

	@Test
	@Order(3)
	void createConsumerHandlesMessagesOnAPoolAndListsTheConsumers() throws Exception {
		assertThat(post("createConsumer", "{\"queueName\":\"workQueue\",\"groupKey\":\"region\",\"groupValue\":\"us\","
				+ "\"handlePoolSize\":2,\"consumerPoolSize\":2,\"singleThread\":false}").getStatusCode().value()).isEqualTo(200);
		send("workQueue", "us", "us");
		// Default Executors thread names start with pool-, so this shows the handler ran on the
		// handler pool rather than on the consumer's thread.
		assertThat(received.poll(10, TimeUnit.SECONDS)).startsWith("us@pool-");

		List<Map<String, String>> listed = (List<Map<String, String>>) post("listAllConsumer", "{}").getBody().get("data");
		assertThat(listed).filteredOn(info -> info.get("queueName").equals("workQueue")).hasSize(2)
				.allMatch(info -> info.get("groupValue").equals("us") && info.get("serialKey") != null);
	}

	@Test
	@Order(4)
	void closeSingleConsumerClosesOnlyThatConsumer() throws Exception {
		post("createConsumer", "{\"queueName\":\"closeOne\",\"handlePoolSize\":1,\"consumerPoolSize\":2,\"singleThread\":true}");
		String serialKey = consumersOf("closeOne").get(0).getSerialKey();
		// Closing by serial key must remove exactly one of the two consumers just created.
		post("closeSingleConsumer", "{\"serialKey\":\"" + serialKey + "\"}");
		assertThat(consumersOf("closeOne")).hasSize(1).noneMatch(info -> info.getSerialKey().equals(serialKey));
	}

	@Test
	@Order(5)
	void closeQueueConsumerClosesEveryConsumerOfThatQueueThroughTheTopic() {
		post("createConsumer", "{\"queueName\":\"closeAll\",\"handlePoolSize\":1,\"consumerPoolSize\":2,\"singleThread\":true}");
		assertThat(consumersOf("closeAll")).hasSize(2);
		assertThat(post("closeQueuConsumer", "{\"queueName\":\"closeAll\"}").getStatusCode().value()).isEqualTo(200);
		// Closing may finish after the response returns, so the test waits up to ten seconds;
		// consumers of other queues must stay.
		await().atMost(10, TimeUnit.SECONDS).until(() -> consumersOf("closeAll").isEmpty());
		assertThat(consumersOf("groupQueue")).hasSize(1);
	}

	@Test
	@Order(6)
	void closePoolRefusesNewConsumersUntilInitialPool() {
		String request = "{\"queueName\":\"afterPool\",\"handlePoolSize\":1,\"consumerPoolSize\":1,\"singleThread\":true}";
		post("closePool", "{}");
		// After closePool, creating a consumer is expected to fail with a server error until
		// initialPool builds a new pool from the posted settings.
		assertThat(post("createConsumer", request).getStatusCode().is5xxServerError()).isTrue();
		post("initialPool", "{\"server\":\"" + brokerUrl + "\",\"maxConnection\":2,\"prefetchSize\":1,\"maximumActiveSessionPerConnection\":10}");
		assertThat(post("createConsumer", request).getStatusCode().value()).isEqualTo(200);
		assertThat(consumersOf("afterPool")).hasSize(1);
	}

	@Test
	@Order(7)
	void shutdownClosesEveryConsumer(@Autowired ServletWebServerApplicationContext context) {
		// Destroying the web server is expected to close every tracked consumer, which is why this
		// test runs last.
		context.getWebServer().destroy();
		assertThat(ConsumerCreator.getInstance().listAllPoolConsumer()).isEmpty();
	}
}
