/*
 * Builds and starts RocketMQ push consumers from listener objects. createByListener reads each
 * listener's generic body type, and createByListenerInfo groups listeners by a generated consumer
 * group name, keying each group's listeners by tag. A listener with the "*" tag gets its own
 * consumer, started at once; the grouped consumers start after the whole list is read. start
 * configures a DefaultMQPushConsumer, subscribes with the joined tags, registers an orderly or
 * concurrent listener and adds a shutdown hook. Each delivery runs consumeMessage, which picks the
 * listener by the message's tag, decodes the JSON body unless the listener takes a raw message,
 * and runs the call inside a traced span.
 */
package com.galritor.agile.middleware.rocketmq.consumer.push;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.JaSpringProperty;
import com.galritor.agile.framework.core.dapper.JaDapper;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.dapper.meta.RespSpan;
import com.galritor.agile.framework.meta.function.JaFunctionP;
import com.galritor.agile.framework.core.util.JaShutdownHookUtil;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.JaValidateUtil;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.framework.core.util.io.serialize.json.JaJson;
import com.galritor.agile.framework.core.util.reflect.clazz.JaClassUtil;
import com.galritor.agile.middleware.rocketmq.consumer.JaRocketMqConsumerType;
import com.galritor.agile.middleware.rocketmq.context.RocketMqContextChain;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.consumer.listener.MessageListenerOrderly;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.common.protocol.heartbeat.MessageModel;

public class JaRocketMqPushConsumer {

    /**
     * Serves both as the fallback application name in group names and as the namesrv key that adds
     * no prefix to the group name.
     */
    public static final String DefaultFlag = "jugg";

    /**
     * Wildcard tag: a listener with it gets a consumer of its own that subscribes to every tag of
     * its topic and receives every message.
     */
    private static final String allTag = "*";

    /**
     * Passed to every traced consume call; it does nothing until setThrowableHandler replaces it,
     * and one static handler serves all consumers.
     */
    private static JaFunctionP<RespSpan> throwableHandler = r -> {
    };

    /**
     * consumeMessage reads the static field on each message, so this also takes effect for
     * consumers that are already running.
     */
    public static void setThrowableHandler(JaFunctionP<RespSpan> throwableHandler) {
        JaRocketMqPushConsumer.throwableHandler = throwableHandler;
    }

    /**
     * An empty list returns at once; otherwise each listener is paired with its body type before
     * grouping.
     */
    public static void createByListener(List<JaRocketMqPushListener> listenerList) {
        if (JaCollectionUtil.isEmpty(listenerList)) {
            return;
        }
        createByListenerInfo(listenerList.stream().map(JaRocketMqPushConsumer::getJaRocketMqPushListenerInfo).collect(Collectors.toList()));
    }

    /**
     * Tagged listeners are collected in consumerMap by group name, so listeners with the same
     * topic, type, prefix and namesrv key share one consumer that subscribes to all their tags.
     */
    public static void createByListenerInfo(List<JaRocketMqPushListenerInfo> listenerInfoList) {
        if (JaCollectionUtil.isEmpty(listenerInfoList)) {
            return;
        }
        Map<String, JaRocketMqPushConsumerConfig> consumerMap = new HashMap<>();
        for (JaRocketMqPushListenerInfo info : listenerInfoList) {
            JaRocketMqPushListener listener = info.getListener();
            String groupName = getGroupName(listener);
            String tag = listener.tag();
            JaRocketMqPushConsumerConfig jaRocketMqPushConsumerConfig;
            // A wildcard group name ends in "-all", so it never merges with a tagged group; its
            // single-entry map is keyed by "*".
            if (allTag.equals(tag)) {
                jaRocketMqPushConsumerConfig = getConfig(info);
                Map<String, JaRocketMqPushListenerInfo> listenerInfoMap = new HashMap<>();
                listenerInfoMap.put(allTag, info);
                jaRocketMqPushConsumerConfig.setListenerMap(listenerInfoMap);
                start(jaRocketMqPushConsumerConfig);
            } else {
                // The first listener of a group fixes its config (address, topic, preConfig);
                // later listeners in the group only add their tag.
                jaRocketMqPushConsumerConfig = consumerMap.get(groupName);
                if (null == jaRocketMqPushConsumerConfig) {
                    jaRocketMqPushConsumerConfig = getConfig(info);
                    Map<String, JaRocketMqPushListenerInfo> listenerMap = new HashMap<>();
                    listenerMap.put(tag, info);
                    jaRocketMqPushConsumerConfig.setListenerMap(listenerMap);
                    consumerMap.put(groupName, jaRocketMqPushConsumerConfig);
                } else {
                    // A repeated tag in one group throws before any grouped consumer starts,
                    // although wildcard consumers met earlier in the list are already running.
                    if (jaRocketMqPushConsumerConfig.getListenerMap().containsKey(tag)) {
                        throw new RuntimeException(groupName + " duplicate listener tag:" + tag);
                    }
                    jaRocketMqPushConsumerConfig.getListenerMap().put(tag, info);
                }
            }
        }
        // Grouped consumers start only here, after every listener has been placed, so each one
        // subscribes to its full tag set.
        consumerMap.values().forEach(JaRocketMqPushConsumer::start);
    }

    @SneakyThrows
    public static void start(JaRocketMqPushConsumerConfig config) {
        try {
            JaRocketMqPushConsumerPreConfig preConfig = config.getPreConfig();

            String consumerGroup = config.getConsumerGroup();
            Map<String, JaRocketMqPushListenerInfo> listenerMap = config.getListenerMap();
            JaValidateUtil.notNull(listenerMap,
                    () -> "[%s] create consumer error:listenerMap isEmpty",
                    () -> Collections.singletonList(consumerGroup));

            // Example: keys "a" and "b" give "a || b" (order follows HashMap iteration); a
            // wildcard consumer's tags are exactly "*", which getJaRocketMqPushListenerInfo checks
            // later.
            String tags = listenerMap.keySet().stream().map(Object::toString).collect(Collectors.joining(" || "));
            config.setTags(tags);
            // info is set before the setters below run, so their error messages can include it; it
            // also names the shutdown hook.
            String info = String.format("[consumerGroup:%s] [tags:%s]", consumerGroup, tags);
            config.setInfo(info);


            DefaultMQPushConsumer consumer = new DefaultMQPushConsumer(config.getConsumerGroup());

            consumer.setNamesrvAddr(config.getNamesrvAddr());
            consumer.setConsumeThreadMin(preConfig.getConsumeThreadMin());
            consumer.setConsumeThreadMax(preConfig.getConsumeThreadMax());
            consumer.setMaxReconsumeTimes(preConfig.getMaxReconsumeTimes());

            // Both helpers can throw on a bad preConfig before subscribe and start, so a bad
            // config never gets a started consumer.
            setConsumeFromWhere(config, consumer);
            setConsumeMessageBatchMaxSize(config, consumer);

            consumer.subscribe(config.getTopic(), tags);

            JaRocketMqConsumerType type = preConfig.getType();
            // getMessageModel throws for every type except the three push types, so pull types
            // fail here before the switch.
            consumer.setMessageModel(getMessageModel(type));

            switch (type) {
                case PushClusteringOrderly:
                    // Orderly mode: a false or failed consume suspends the queue for a moment, so
                    // the message is retried before later ones in that queue.
                    consumer.registerMessageListener((MessageListenerOrderly) (messages, context) -> consumeMessage(config, messages, context) ? ConsumeOrderlyStatus.SUCCESS : ConsumeOrderlyStatus.SUSPEND_CURRENT_QUEUE_A_MOMENT);
                    break;
                case PushClusteringConcurrently:
                    // Concurrent mode: a false or failed consume returns RECONSUME_LATER, so the
                    // broker redelivers later, up to the configured maxReconsumeTimes.
                    consumer.registerMessageListener((MessageListenerConcurrently) (messages, context) -> consumeMessage(config, messages, context) ? ConsumeConcurrentlyStatus.CONSUME_SUCCESS : ConsumeConcurrentlyStatus.RECONSUME_LATER);
                    break;
                case PushBroadcasting:
                    // Broadcasting passes getMessageModel but is rejected here, so no broadcasting
                    // consumer is started.
                    throw new RuntimeException("create PushBroadcasting PushConsumer error");
                default:
                    throw new RuntimeException("create unknown PushConsumer error");
            }

            consumer.start();
            // The hook is added only after start succeeds, and it is keyed by info.
            JaShutdownHookUtil.add(info, consumer::shutdown);
            JaLog.info("rocketmq start success : {}", info);
        } catch (Throwable ex) {
            throw ex;
        }
    }

    /**
     * Returns true only when the listener returns true. Any throwable, such as a JSON decode
     * failure or a tag with no listener, is logged with the messages and context and becomes
     * false, which the registered lambdas map to a retry status.
     */
    private static boolean consumeMessage(JaRocketMqPushConsumerConfig config,
                                          List<MessageExt> messages,
                                          final Object context) {
        try {
            // Batch size is forced to 1 at start, so only the first message is handled; a larger
            // batch is only logged as an error.
            MessageExt messageExt = messages.get(0);
            // Context is inherited from the message before handling and removed in finally, so it
            // does not outlast this call on the consume thread.
            RocketMqContextChain.getInstance().inherit(messageExt);
            String topic = messageExt.getTopic();
            String tag = messageExt.getTags();
            // Example: topic "Test-Dev" and tag "tag" give the span id "Test-Dev - tag".
            String apiName = String.format("%s - %s", topic, tag);
            if (messages.size() > 1) {
                JaLog.get().error("[{}] consumeMessage messages size > 1", config.getInfo());
            }
            JaRocketMqPushListenerInfo listenerInfo = getJaRocketMqPushListenerInfo(config, tag);
            final Type messageBodyType = listenerInfo.getMessageBodyType();
            // The body is decoded as UTF-8 even for raw-message listeners, because the string also
            // goes into the span's request arguments.
            String messageBodyStr = new String(messageExt.getBody(), StandardCharsets.UTF_8);
            Object[] reqSpanArgs = {
                    messageExt.getMsgId(),
                    messageBodyStr
            };

            // The span takes its policy from the preConfig, with message id and body as arguments,
            // and returns the listener's boolean; the listener gets the keys, the body and the
            // original messages and context.
            return JaDapper.dapperT(NodeSpan.builder()
                            .dapperPolicy(config.getPreConfig().getDapperPolicy())
                            .id(apiName)
                            .nodeKind(NodeKind.Constant.RocketMQConsume)
                            .build()
                    , reqSpanArgs,
                    () -> listenerInfo.getListener().consumeMessage(
                            messageExt.getKeys(),
                            isMessageExt(messageBodyType) ? messageExt : JaJson.toObject(messageBodyStr, messageBodyType),
                            new Object[]{messages, context}),
                    throwableHandler);


        } catch (Throwable e) {
            JaLog.get().error("{} mq consume error message:{}, context:{}",
                    config.getInfo(), JaJson.toString(messages), JaJson.toString(context), e);
            return false;
        } finally {
            RocketMqContextChain.getInstance().remove();
        }

    }

    /**
     * Listeners typed on MessageExt or Message receive the MessageExt itself; any other type is
     * parsed from the JSON body.
     */
    private static boolean isMessageExt(Type messageBodyType) {
        return Objects.equals(messageBodyType, MessageExt.class) || Objects.equals(messageBodyType, Message.class);
    }

    private static JaRocketMqPushListenerInfo getJaRocketMqPushListenerInfo(JaRocketMqPushConsumerConfig config, String consumerTag) {
        // A wildcard consumer's tags equal "*", so its single listener gets every message whatever
        // its tag.
        if (allTag.equals(config.getTags())) {
            return config.getListenerMap().get(allTag);
        }

        JaRocketMqPushListenerInfo listenerInfo = config.getListenerMap().get(consumerTag);
        // A message tag that is not in the map throws, which consumeMessage logs before returning
        // false.
        if (null == listenerInfo) {
            throw new RuntimeException(String.format("[%s] create consumer error:listenerMap isEmpty", config.getInfo()));
        }
        return listenerInfo;
    }

    /**
     * Builds the config from the listener's preConfig; tags, info and listenerMap are filled in
     * later by the caller and by start.
     */
    private static JaRocketMqPushConsumerConfig getConfig(JaRocketMqPushListenerInfo info) {
        JaRocketMqPushListener listener = info.getListener();
        JaRocketMqPushConsumerPreConfig preConfig = listener.preConfig();

        JaRocketMqPushConsumerConfig jaRocketMqPushConsumerConfig = new JaRocketMqPushConsumerConfig();
        jaRocketMqPushConsumerConfig.setNamesrvAddr(getNamesrvAddr(preConfig.getNamesrvAddrKey()));
        jaRocketMqPushConsumerConfig.setConsumerGroup(getGroupName(listener));
        jaRocketMqPushConsumerConfig.setPreConfig(preConfig);
        jaRocketMqPushConsumerConfig.setTopic(listener.topic());
        return jaRocketMqPushConsumerConfig;
    }

    /**
     * Example: key "jugg" reads the property "ja.rocketmq.jugg.namesrvAddr", which main sets.
     */
    public static String getNamesrvAddr(String namesrvAddrKey) {
        return JaProperty.get("ja.rocketmq." + namesrvAddrKey + ".namesrvAddr");
    }

    /**
     * Example: application "app", topic "Test-Dev", type PushClusteringOrderly (code 1), no prefix
     * and key "jugg" give "app-Test-Dev-1". Prefix "p" and key "eu" give "eu-p-app-Test-Dev-1",
     * and tag "*" adds "-all".
     */
    private static String getGroupName(JaRocketMqPushListener listener) {
        JaRocketMqPushConsumerPreConfig preConfig = listener.preConfig();
        String applicationName = JaSpringProperty.getApplicationName();
        if (JaStringUtil.isEmpty(applicationName)) {
            applicationName = DefaultFlag;
        }
        String groupName = String.format("%s-%s-%s", applicationName, listener.topic(), preConfig.getType().getType());

        String groupNamePrefix = preConfig.getGroupNamePrefix();
        if (JaStringUtil.isNotEmpty(groupNamePrefix)) {
            groupName = groupNamePrefix + "-" + groupName;
        }
        String namesrvAddrKey = preConfig.getNamesrvAddrKey();
        if (!DefaultFlag.equals(namesrvAddrKey)) {
            groupName = namesrvAddrKey + "-" + groupName;
        }
        String tag = listener.tag();
        if (allTag.equals(tag)) {
            groupName = groupName + "-all";
        }

        return groupName;
    }

    /**
     * Reads the first type argument of JaRocketMqPushListener on the listener's class; an
     * anonymous JaRocketMqPushListener<MessageExt> yields MessageExt. The result is cast to
     * ParameterizedType.
     */
    private static JaRocketMqPushListenerInfo getJaRocketMqPushListenerInfo(JaRocketMqPushListener listener) {
        Class<?> targetClass = listener.getClass();
        Type genericInterface = JaClassUtil.getGenericInterface(targetClass, JaRocketMqPushListener.class);
        Type[] actualTypeArguments = ((ParameterizedType) genericInterface).getActualTypeArguments();

        return JaRocketMqPushListenerInfo.builder()
                .listener(listener)
                .messageBodyType(actualTypeArguments[0])
                .build();

    }

    private static void setConsumeMessageBatchMaxSize(JaRocketMqPushConsumerConfig config, DefaultMQPushConsumer consumer) {
        JaRocketMqPushConsumerPreConfig preConfig = config.getPreConfig();
        int consumeMessageBatchMaxSize = preConfig.getConsumeMessageBatchMaxSize();
        // Only a batch size of 1 is accepted, matching consumeMessage, which handles only the
        // first message of each delivery.
        if (consumeMessageBatchMaxSize != 1) {
            throw new RuntimeException(String.format("[%s] create consumer error:consumeMessageBatchMaxSize != 1", config.getInfo()));
        }
        consumer.setConsumeMessageBatchMaxSize(consumeMessageBatchMaxSize);
    }

    private static void setConsumeFromWhere(JaRocketMqPushConsumerConfig config, DefaultMQPushConsumer consumer) {
        JaRocketMqPushConsumerPreConfig preConfig = config.getPreConfig();
        // Codes: 0 is the last offset, 1 is the first offset, 2 starts from consumeTimestamp,
        // which must not be empty; any other value throws.
        switch (preConfig.getConsumeFromWhere()) {
            case 0:
                consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_LAST_OFFSET);
                break;
            case 1:
                consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
                break;
            case 2:
                if (JaStringUtil.isEmpty(preConfig.getConsumeTimestamp())) {
                    throw new RuntimeException(String.format("[%s] create consumer error:consumeTimestamp is null", config.getInfo()));
                }
                consumer.setConsumeTimestamp(preConfig.getConsumeTimestamp());
                consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_TIMESTAMP);
                break;
            default:
                throw new RuntimeException(String.format("[%s] create consumer error:consumeFromWhere [0-2]", config.getInfo()));
        }
    }

    private static MessageModel getMessageModel(JaRocketMqConsumerType type) {
        // Broadcasting maps to BROADCASTING and both clustering types map to CLUSTERING; every
        // other type throws.
        if (JaRocketMqConsumerType.PushBroadcasting == type) {
            return MessageModel.BROADCASTING;
        } else if (JaRocketMqConsumerType.PushClusteringConcurrently == type
                || JaRocketMqConsumerType.PushClusteringOrderly == type) {
            return MessageModel.CLUSTERING;
        } else {
            throw new RuntimeException("create PushConsumer getMessageModel error:" + type.toString());
        }

    }

    /**
     * Sample run: sets the address for namesrv key "jugg", then passes a tagged listener and a "*"
     * listener on "Test-Dev"; the "*" one starts during the loop and the tagged one starts
     * afterwards.
     */
    public static void main(String[] args) {
        new JaRocketMqPushConsumerPreConfig();

        JaProperty.getPropertyMap().put("ja.rocketmq.jugg.namesrvAddr", "mq-namesrv.example:9876");


        List<JaRocketMqPushListener> jaRocketMqPushListeners = new ArrayList<>();


        jaRocketMqPushListeners.add(new JaRocketMqPushListener<MessageExt>() {
            @Override
            public String topic() {
                return "Test-Dev";
            }

            @Override
            public String tag() {
                return "tag";
            }

            @Override
            public boolean consumeMessage(String key, MessageExt body, Object[] args) {
                return true;
            }
        });

        jaRocketMqPushListeners.add(new JaRocketMqPushListener<MessageExt>() {
            @Override
            public String topic() {
                return "Test-Dev";
            }

            @Override
            public String tag() {
                return "*";
            }

            @Override
            public boolean consumeMessage(String key, MessageExt body, Object[] args) {
                return true;
            }
        });
        createByListener(jaRocketMqPushListeners);


    }
}
