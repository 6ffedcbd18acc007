/*
 * Starts a RocketMQ name server and broker inside the test JVM, then checks that a message sent
 * with a tag through a pooled producer reaches a push consumer subscribed to that topic and tag.
 * The BeforeAll step creates the one-queue topic ja-test-topic, registers the broker with the name
 * server and sets ja.rocketmq.jugg.namesrvAddr so framework code finds the name server. The test
 * registers the listener first, sends, then waits on a one-slot queue for what the listener
 * received.
 */
package com.galritor.agile.middleware.rocketmq;

import static org.assertj.core.api.Assertions.assertThat;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.middleware.rocketmq.consumer.push.JaRocketMqPushConsumer;
import com.galritor.agile.middleware.rocketmq.consumer.push.JaRocketMqPushConsumerPreConfig;
import com.galritor.agile.middleware.rocketmq.consumer.push.JaRocketMqPushListener;
import com.galritor.agile.middleware.rocketmq.message.JaRocketMqMessage;
import com.galritor.agile.middleware.rocketmq.message.JaRocketMqMessageType;
import com.galritor.agile.middleware.rocketmq.producer.JaRocketMqProducer;
import com.galritor.agile.middleware.rocketmq.producer.JaRocketMqProducerPool;
import com.galritor.agile.middleware.rocketmq.spring.JaRocketMqSpringUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

/** Producer pool, producer and push consumer against a name server and broker started here. */
class JaRocketMqTest {

    /**
     * Must match the name server's listen port set in the BeforeAll step.
     */
    private static final String NamesrvAddr = "127.0.0.1:19876";

    @BeforeAll
    static void startNameServerAndBroker() throws Exception {
        // as the broker's own start script does: requests carry the current protocol version
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        // both run until the test JVM ends, which then removes their files
        Path store = Files.createTempDirectory("ja-rocketmq");
        // The shutdown hook deletes the temp store directory when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> FileSystemUtils.deleteRecursively(store.toFile())));
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        // Keeps the name server's kv config file under the temp directory with the broker's store.
        namesrvConfig.setKvConfigPath(store.resolve("kvConfig.json").toString());
        NettyServerConfig namesrvNetty = new NettyServerConfig();
        // Fixed ports for the name server and, below, the broker; startup fails if another process
        // already holds either.
        namesrvNetty.setListenPort(19876);
        NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
        namesrv.initialize();
        namesrv.start();

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setNamesrvAddr(NamesrvAddr);
        // The broker advertises this address to the name server, so clients reach it over
        // loopback.
        brokerConfig.setBrokerIP1("127.0.0.1");
        NettyServerConfig brokerNetty = new NettyServerConfig();
        brokerNetty.setListenPort(20911);
        MessageStoreConfig storeConfig = new MessageStoreConfig();
        storeConfig.setStorePathRootDir(store.toString());
        storeConfig.setStorePathCommitLog(store.resolve("commitlog").toString());
        // An 8 MiB commit log file (8 * 1024 * 1024 = 8388608 bytes) and small index limits keep
        // the files the store maps small.
        storeConfig.setMappedFileSizeCommitLog(8 * 1024 * 1024);
        storeConfig.setMaxHashSlotNum(1000);
        storeConfig.setMaxIndexNum(4000);
        BrokerController broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), storeConfig);
        broker.initialize();
        broker.start();
        // TopicConfig takes the name, 1 read queue, 1 write queue, and permission 6, which is read
        // (4) plus write (2).
        broker.getTopicConfigManager().updateTopicConfig(new TopicConfig("ja-test-topic", 1, 1, 6));
        // Registers at once so the name server has the new topic's route before the producer asks
        // for it.
        broker.registerBrokerAll(true, false, true);
        JaProperty.put("ja.rocketmq.jugg.namesrvAddr", NamesrvAddr);
    }

    @Test
    void sentMessageReachesTheListenerOfItsTag() throws Exception {
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        JaRocketMqPushConsumer.createByListenerInfo(JaRocketMqSpringUtil.getPushListenerInfo(Collections.singletonList(
                new JaRocketMqPushListener<String>() {
                    @Override
                    public JaRocketMqPushConsumerPreConfig preConfig() {
                        return JaRocketMqPushConsumerPreConfig.builder().consumeFromWhere(1).build();
                    }

                    @Override
                    public String topic() {
                        return "ja-test-topic";
                    }

                    @Override
                    public String tag() {
                        return "ja-tag";
                    }

                    @Override
                    public boolean consumeMessage(String key, String body, Object[] args) {
                        // offer on the one-slot queue returns false if a message is already there,
                        // and that boolean is the consume result.
                        return received.offer(key + "=" + body);
                    }
                })));

        JaRocketMqProducer.send(JaRocketMqProducerPool.create("ja-test", "ja-test-producer", NamesrvAddr),
                JaRocketMqMessage.<String>builder().type(JaRocketMqMessageType.Sync)
                        .topic("ja-test-topic").tag("ja-tag").key("k1").body("hello").build());

        // poll returns null once 60 seconds pass with nothing received, which fails the
        // comparison.
        assertThat(received.poll(60, TimeUnit.SECONDS)).isEqualTo("k1=hello");
    }
}
