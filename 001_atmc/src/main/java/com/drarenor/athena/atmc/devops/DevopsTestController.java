/*
 * Offers test helpers that push mock devops messages. One serializes a map to JSON and sends it to
 * a RabbitMQ queue. The other two parse a JSON string into an exception or process DTO and hand it
 * to DevopsService. Each helper echoes its input back in a 200 response.
 */
package com.drarenor.athena.atmc.devops;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.devops.model.DevopsExceptionMqDTO;
import com.drarenor.athena.atmc.devops.model.DevopsProcessMqDTO;
import com.drarenor.athena.atmc.devops.service.DevopsService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * devops
 */
@Controller
@RequestMapping("/api/test/devops")
public class DevopsTestController {

    private static final Logger log = LoggerFactory.getLogger(DevopsTestController.class);

    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private DevopsService devopsService;


    /**
     * 发送mock bpm任务
     * @param data
     * @return
     */
    @Deprecated
    public ResponseEntity<?> sendMockBpmTask(@RequestBody Map data) {
        // An empty exchange name uses the AMQP default exchange, which routes by queue name, so
        // the JSON string goes to the queue BPM_ERROR_TO_ATMC.
        rabbitTemplate.convertAndSend("", "BPM_ERROR_TO_ATMC", JsonUtils.objectToString(data));
        return ResponseEntity.ok(data);
    }

    /**
     * 发送mock异常解决任务
     * @param data
     * @return
     */
    @Deprecated
    public ResponseEntity<?> sendEspSolveTask(@RequestBody String data){
        // Parses the raw body before sendExceptionMessage; the response returns the original
        // string, not the parsed object.
        DevopsExceptionMqDTO message = JsonUtils.jsonToObject(data, DevopsExceptionMqDTO.class);
        devopsService.sendExceptionMessage(message);
        return ResponseEntity.ok(data);
    }

    /**
     * 发送mock流程执行任务
     * @param data
     * @return
     */
    @Deprecated
    public ResponseEntity<?> sendEspNormalTask(@RequestBody String data){
        // Follows the same pattern as the exception helper, using DevopsProcessMqDTO and
        // sendProcessMessage.
        DevopsProcessMqDTO message = JsonUtils.jsonToObject(data, DevopsProcessMqDTO.class);
        devopsService.sendProcessMessage(message);
        return ResponseEntity.ok(data);
    }
}
