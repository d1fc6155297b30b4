/*
 * Runs when the servlet container starts and stops the web application. On start it injects its
 * Spring dependencies into itself. It then loads the type 1 system parameters through the mailbox
 * Feign client and publishes them, keyed by id, to the DataCenter singleton under the Param key.
 * An empty list aborts startup. On shutdown it closes the queue consumers and then the topic
 * producer.
 */
package com.melvavik.epc.listener;

import com.melvavik.epc.bean.config.SystemKey;
import com.melvavik.feign.mailbox.MailBoxFeign;
import com.melvavik.mailbox.bean.api.request.param.SystemParamRequest;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;
import com.melvavik.mailbox.bean.api.response.param.SystemParamData;
import com.melvavik.queue.connection.TopicSingleProduer;
import com.melvavik.queue.handler.MessageHandler;
import com.melvavik.queue.worker.ConsumerCreator;
import com.melvavik.utils.common.conf.DataCenter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;
import jakarta.servlet.annotation.WebListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.support.WebApplicationContextUtils;

@Slf4j
@WebListener
public class SpringListener implements ServletContextListener {

    private static final String DEF_CONFIG_PATH = "/config-initial.json";

    private static final String ENV = System.getProperty("com.melvavik.epc.config");

    @Autowired
    @Qualifier("mqConsumerManagerHandler")
    private MessageHandler mqConsumerManagerHandler;

    @Autowired
    private MailBoxFeign mailBoxFeign;

    private static final Gson gson = new Gson();

    @Override
    public void contextInitialized(ServletContextEvent event) {
        // The container, not Spring, creates this listener, so its @Autowired fields stay null
        // until the root web application context fills them here. This must run before
        // initialSystemParam uses mailBoxFeign.
        WebApplicationContextUtils.getRequiredWebApplicationContext(event.getServletContext())
                .getAutowireCapableBeanFactory().autowireBean(this);
        initialSystemParam();
    }

    private void initialSystemParam() {
        ResponseEntity<ResponseMessage> resp = mailBoxFeign.listSystemParam(SystemParamRequest.builder().type(1).build());
        log.info("======START SYSTEM PARAMETER =======");
        log.info(gson.toJson(resp.getBody()));
        // The response data arrives as an untyped object, so it is written back to JSON and
        // re-read with a TypeToken to get typed SystemParamData items.
        List<SystemParamData> systemParamData = gson.fromJson(
                        gson.toJson(resp.getBody().getData())
                , new TypeToken<List<SystemParamData>>() {
                }.getType());
        if (systemParamData.isEmpty()) {
            throw new RuntimeException("System Parameters are empty");
        }
        Map<Integer, SystemParamData> map = new HashMap<>();
        // Each item is put under its id in list order, so when ids repeat the later item replaces
        // the earlier one.
        MapUtils.populateMap(map, systemParamData, item -> item.getId());
        DataCenter.getInstance().put(SystemKey.Param.getKey(), map);
        log.info("======SYSTEM PARAMETER SUCCESS=======");
    }


    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // This releases the consumers created through ConsumerCreator in ActiveMQConfiguration,
        // then closes the singleton producer started there.
        ConsumerCreator.getInstance().closeAll();
        log.info("=====System Closed all Consumer=====");
        TopicSingleProduer.getInstance().close();
    }
}
