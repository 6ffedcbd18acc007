/*
 * Pairs a push listener with the type its message bodies are read as, so one record carries both.
 * It is built through the hand-written builder or filled through setters after the no-argument
 * constructor. The listener is held as a raw type, so nothing here checks that its type argument
 * matches the stored body type.
 */
package com.galritor.agile.middleware.rocketmq.consumer.push;

import lombok.AllArgsConstructor;

import java.lang.reflect.Type;

@AllArgsConstructor
public class JaRocketMqPushListenerInfo {

    /**
     * A reflect Type rather than a Class, so it can describe a parameterized body such as a List
     * of some element type.
     */
    private Type messageBodyType;

    private JaRocketMqPushListener listener;

    public static JaRocketMqPushListenerInfoBuilder builder(){
        return new JaRocketMqPushListenerInfoBuilder();
    }

    public void setMessageBodyType(Type messageBodyType) {
        this.messageBodyType = messageBodyType;
    }

    public void setListener(JaRocketMqPushListener listener) {
        this.listener = listener;
    }

    public Type getMessageBodyType() {
        return messageBodyType;
    }

    public JaRocketMqPushListener getListener() {
        return listener;
    }

    public JaRocketMqPushListenerInfo(){}

    public static class JaRocketMqPushListenerInfoBuilder {
        private Type messageBodyType;
        private JaRocketMqPushListener listener;

        /**
         * Package-private, so code outside this package gets a builder only through the static
         * builder() method.
         */
        JaRocketMqPushListenerInfoBuilder() {
        }

        public JaRocketMqPushListenerInfoBuilder messageBodyType(final Type messageBodyType) {
            this.messageBodyType = messageBodyType;
            return this;
        }

        public JaRocketMqPushListenerInfoBuilder listener(final JaRocketMqPushListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values; a field never set comes
         * out null, and the builder can be reused.
         */
        public JaRocketMqPushListenerInfo build() {
            return new JaRocketMqPushListenerInfo(this.messageBodyType, this.listener);
        }

        @java.lang.Override
        public String toString() {
            return "JaRocketMqPushListenerInfo.JaRocketMqPushListenerInfoBuilder(messageBodyType=" + this.messageBodyType + ", listener=" + this.listener + ")";
        }
    }


}
