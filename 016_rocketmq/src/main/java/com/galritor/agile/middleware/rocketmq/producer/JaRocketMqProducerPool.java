/*
 * Keeps one started DefaultMQProducer per caller-chosen name in a static map. The first create for
 * a name builds the producer with the name server address, size and timeout limits from JaProperty
 * and an optional wrapper, then starts and stores it. Later calls with that name return the stored
 * producer unchanged, whatever group or address they pass. main creates a producer and sends one
 * message with extra user properties.
 */
package com.galritor.agile.middleware.rocketmq.producer;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.util.JaShutdownHookUtil;
import com.galritor.agile.middleware.rocketmq.message.JaRocketMqMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import lombok.SneakyThrows;

import org.apache.rocketmq.client.producer.DefaultMQProducer;

/**
 * producer 池
 *
 */
public class JaRocketMqProducerPool {

    private static final ConcurrentHashMap<String, DefaultMQProducer> producerMap = new ConcurrentHashMap<>();

    /**
     * Returns the live map itself, so changes made through it affect later create lookups.
     */
    public static Map<String, DefaultMQProducer> getProducerMap() {
        return producerMap;
    }

    public static synchronized DefaultMQProducer create(String producerName, String producerGroup, String namesrvAddr) {
        return create(producerName, producerGroup, namesrvAddr, null);
    }

    @SneakyThrows
    public static synchronized DefaultMQProducer create(String producerName, String producerGroup, String namesrvAddr, Consumer<DefaultMQProducer> wrapper) {
        try {

            DefaultMQProducer producer = producerMap.get(producerName);
            if (null != producer) {
                return producer;
            }
            producer = new DefaultMQProducer(producerGroup);
            producer.setNamesrvAddr(namesrvAddr);
            // Defaults are 1024 * 1024 * 10 = 10485760 bytes for message size and 3000 ms for the
            // send timeout.
            producer.setMaxMessageSize(JaProperty.getInteger("ja.rocketmq.maxMessageSize", 1024 * 1024 * 10));
            producer.setSendMsgTimeout(JaProperty.getInteger("ja.rocketmq.sendMsgTimeout", 3000));
            // The wrapper runs after the defaults and before start, so it can override them.
            if (null != wrapper) {
                wrapper.accept(producer);
            }
            producer.start();
            // Stored only after start succeeds; a failing start leaves no entry, so a later call
            // for the name tries again.
            producerMap.put(producerName, producer);
            // Registers the producer's shutdown with JaShutdownHookUtil under the name server
            // address.
            JaShutdownHookUtil.add(namesrvAddr, producer::shutdown);
            JaLog.info("rocketmq DefaultMQProducer [{}, {}, {}] create success", producerName, producerGroup, namesrvAddr);
            return producer;
        } catch (Throwable e) {
            // Logs and rethrows the original Throwable; @SneakyThrows lets checked ones pass
            // without a throws clause.
            JaLog.get().error("rocketmq DefaultMQProducer [{}, {}, {}] create error:", producerName, producerGroup, namesrvAddr, e);
            throw e;
        }
    }

    public static void main(String[] args) {
        create("default", "Test-Dev", "rocketmq-dev.example:9876");
        DefaultMQProducer aDefault = JaRocketMqProducerPool.getProducerMap().get("default");
        JaRocketMqMessage<String> message = new JaRocketMqMessage<>();
        message.setBody("demo" + System.currentTimeMillis());
        message.setTopic("Test-Dev");
        message.setTag("tag");
        message.setKey("key" + System.currentTimeMillis());
        JaRocketMqProducer.send(aDefault, message, message1 -> {
            message1.putUserProperty("gcsmUserAccount", "10000001");
            message1.putUserProperty("gcsmUserName", "10000001");
            message1.putUserProperty("gcsmUserAccountType", "1");
        });

    }
}
