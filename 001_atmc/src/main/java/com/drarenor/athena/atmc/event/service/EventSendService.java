/*
 * Publishes event strings to RabbitMQ through the injected template.
 */
package com.drarenor.athena.atmc.event.service;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EventSendService {

    @Autowired
    RabbitTemplate rabbitTemplate;


    public void sendEventMqMessage(String data){
        // Uses exchange athena.event.message with routing key athena.event.message.abt, and the
        // template's converter builds the message body from the string.
        rabbitTemplate.convertAndSend("athena.event.message", "athena.event.message.abt",data);
    }


}
