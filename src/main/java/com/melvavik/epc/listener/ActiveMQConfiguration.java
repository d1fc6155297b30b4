/*
 * Sets up the ActiveMQ messaging layer at Spring startup from the bound AMQueueConfig properties.
 * One bean publishes those properties to the shared DataCenter and starts the singleton server
 * connection pool. A second starts the singleton topic producer and one subscriber on topic EPC. A
 * third starts consumers for each configured queue entry, with each queue's handler looked up by
 * its name. Every bean rethrows any startup failure as a RuntimeException, so a broker or
 * configuration problem stops the application context from starting.
 */
package com.melvavik.epc.listener;

import com.melvavik.epc.bean.config.SystemKey;
import com.melvavik.mailbox.bean.api.request.consumer.AMQueueConfig;
import com.melvavik.mailbox.bean.api.request.consumer.ConsumerConfig;
import com.melvavik.mailbox.bean.api.request.consumer.ConsumerGroup;
import com.melvavik.queue.config.ActiveMQueueSession;
import com.melvavik.queue.config.GroupMessage;
import com.melvavik.queue.config.MQueueConfig;
import com.melvavik.queue.config.PublishScribter;
import com.melvavik.queue.config.QueueInfo;
import com.melvavik.queue.config.QueueSession;
import com.melvavik.queue.connection.ActiveMQServerConnectionPool;
import com.melvavik.queue.connection.TopicSingleProduer;
import com.melvavik.queue.handler.QueueHandleManager;
import com.melvavik.queue.handler.message.MQConsumerManagerHandler;
import com.melvavik.queue.worker.ConsumerCreator;
import com.melvavik.queue.worker.SubscriberConsumerPool;
import com.melvavik.utils.common.conf.DataCenter;
import com.google.gson.Gson;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Configuration
@EnableConfigurationProperties(AMQueueConfig.class)
public class ActiveMQConfiguration {
    
    @Autowired
    private AMQueueConfig amqueueConfig;
    
    @Autowired
    private QueueHandleManager handler;
    
    @Autowired
    private MQConsumerManagerHandler mqConsumerManagerHandler;
    
    @Bean
    public MQueueConfig initialActiveMQConfig() {
        log.debug("amqueueConfig : {}", new Gson().toJson(amqueueConfig));
        // Storing the bound properties under the AMQConfig key lets code outside Spring read the
        // same settings through the DataCenter singleton.
        DataCenter.getInstance().put(SystemKey.AMQConfig.getKey(), amqueueConfig);
        MQueueConfig config = MQueueConfig.builder()
                .bindAddress(amqueueConfig.getServer())
                .id(amqueueConfig.getId())
                .username(amqueueConfig.getUser())
                .password(amqueueConfig.getPassword())
                .maxConnection(amqueueConfig.getMaxConnection())
                .connectionTimeout(amqueueConfig.getConnectionTimeout())
                .expiryTimeout(amqueueConfig.getExpiryTimeout())
                .createConnectionOnStartup(amqueueConfig.isCreateConnectionOnStartup())
                .idleTimeout(amqueueConfig.getIdleTimeout())
                .prefetchSize(amqueueConfig.getPrefetchSize())
                .maximumActiveSessionPerConnection(amqueueConfig.getMaximumActiveSessionPerConnection())
                .build();

        //Initialize Connection pool of Server
        try {
            // The pool is a process-wide singleton. A failure here is rethrown unchecked, so the
            // MQueueConfig bean, and with it the context, fails to start.
            ActiveMQServerConnectionPool.getInstance().initial(config);
            log.info("=====Initialized Producer=====");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return config;
    }

    @Bean
    public SubscriberConsumerPool subscribe() {
        SubscriberConsumerPool pool = null;
        try {
            //Initialize Producer
            TopicSingleProduer.getInstance().initial(
                    QueueSession.builder()
                            .session(ActiveMQueueSession.builder()
                                    .username(amqueueConfig.getUser())
                                    .password(amqueueConfig.getPassword())
                                    .clientId("EPC-Subscriber-Producer-01").build())
                            .publishScribter(PublishScribter.builder()
                                    .topic("EPC").build())
                            .build()
            );
            //Initialize Subscriber
            pool = new SubscriberConsumerPool();
            // The subscriber name gets a fresh UUID with its dashes removed on every start, so no
            // two starts use the same subscriber name. Incoming topic messages go to
            // mqConsumerManagerHandler, and the trailing 1 is passed to initial as its numeric
            // argument.
            pool.initial(
                    QueueSession.builder()
                            .session(ActiveMQueueSession.builder()
                                    .username(amqueueConfig.getUser())
                                    .password(amqueueConfig.getPassword())
                                    .clientId("EPC-Subscriber-Consumer-01").build())
                            .publishScribter(PublishScribter.builder()
                                    .topic("EPC")
                                    .scribterName("EPC-" + UUID.randomUUID().toString().replace("-", "")).build())
                            .handler(mqConsumerManagerHandler).build(), 1
            );
            log.info("=====Initialized Subscribter=====");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
        return pool;
    }

    /**
     * This counter is shared by every consumer entry and never reset, so grouped client-id
     * suffixes keep rising across the whole loop. For example, two entries with two keyed groups
     * each get suffixes 1, 2, 3 and 4.
     */
    private static AtomicInteger count = new AtomicInteger(0);
    
    @Bean
    public List<ConsumerConfig> initialConsumer() {
        // Entries are set up in turn, and an exception on one is rethrown, which stops the
        // remaining entries and the context startup. The group list must be non-null, since
        // isEmpty is called on it directly.
        for (ConsumerConfig consumerConfig : amqueueConfig.getConsumers()) {
            try {
                // build QueueInfo
                QueueInfo queueInfo = QueueInfo.builder()
                        .queueName(consumerConfig.getName()).build();

                // build QueueSession
                QueueSession messageSession = QueueSession.builder()
                        .handlerPoolSize(amqueueConfig.getPrefetchSize())
                        .handler(handler.find(consumerConfig.getName()))
                        .queueInfo(queueInfo)
                        .session(ActiveMQueueSession.builder()
                                .username(amqueueConfig.getUser())
                                .password(amqueueConfig.getPassword())
                                .clientId("EPC-" + UUID.randomUUID().toString().replaceAll("-", "")).build()).build();
                
                // With no groups, the queue gets one set of consumers sized by the entry's pool
                // size. Otherwise only groups are consumed, with one set per group that has a
                // non-blank key. Groups with blank keys are skipped, so an entry whose groups all
                // have blank keys creates no consumers.
                if (consumerConfig.getGroup().isEmpty()) {
                    ConsumerCreator.getInstance().create(messageSession, consumerConfig.getPoolSize(), true);
                } else {
                    for (ConsumerGroup g : consumerConfig.getGroup()) {
                        if (StringUtils.isNotBlank(g.getKey())) {
                            // The same session and QueueInfo objects are reused for every group,
                            // so the client id is replaced before each create call to give each
                            // group its own id, with the counter suffix appended.
                            messageSession.getSession()
                                    .setClientId("EPC-" + UUID.randomUUID().toString().replaceAll("-", "") + count.incrementAndGet());

                            // The group key and value are set on the shared QueueInfo, replacing
                            // the previous group's values, so at each create call it holds only
                            // the current group.
                            queueInfo.setGroupMessage(GroupMessage.builder()
                                    .groupKey(g.getKey())
                                    .groupValue(g.getValue()).build());
                            ConsumerCreator.getInstance().create(messageSession, g.getPoolSize(), true);
                        }
                    }
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                throw new RuntimeException(e);
            }
            // This is logged once per consumer entry, after that entry's consumers are created.
            log.info("=====Initialized all Consumers=====");
        }
        // The bean value is the configured list itself, returned unchanged.
        return amqueueConfig.getConsumers();
    }
}
