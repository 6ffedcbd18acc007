/*
 * Test endpoint that looks up a backlog row by id and sends a fixed test message to its performer
 * through SendMessageXhService, then returns the message it sent.
 */
package com.drarenor.athena.atmc.proxy.xiaohui;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.restful.xiaohui.SendMessageXhService;
import com.drarenor.athena.atmc.http.restful.xiaohui.model.MessageDTO;

import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 测试发送消息的控制器
 */
@RequestMapping("test")
@RestController
public class XiaohuiTestController {

    private static final Logger log = LoggerFactory.getLogger(XiaohuiTestController.class);

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private SendMessageXhService sendMessageXhService;

    @GetMapping("send/{backlogId}")
    ResponseEntity<?> remind(@PathVariable Long backlogId) {
        log.info("测试链路id");
        // Logs the PtxId trace value from the log4j thread context, which prints null if no value
        // was set for this request.
        log.info("链路id = {}", ThreadContext.get("PtxId"));
        Backlog backlog = backlogMapper.selectById(backlogId);
        // Unknown ids return 404 and send nothing.
        if (backlog == null) {
            return ResponseEntity.notFound().build();
        }
        // Only the text and the backlog's performer id are set on the message.
        MessageDTO messageDTO = MessageDTO.builder()
                .context("这是一个测试的任务")
                .targetUserId(backlog.getPerformerId())
                .build();
        sendMessageXhService.send(messageDTO);
        // The response body is the message object that was sent.
        return ResponseEntityWrapper.wrapperOk(messageDTO);
    }
}
