/*
 * Test endpoint that looks up a project card by id and posts it to the local asynchronous event
 * bus as an ADD task event, so subscribers can be run with a single GET.
 */
package com.drarenor.athena.atmc.enentbus.test;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.enentbus.TaskEvent;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;
import com.google.common.eventbus.AsyncEventBus;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 测试接口
 **/
@RestController
@RequestMapping("/api/atmc/v1/event")
public class EventTestController {
    @Autowired
    private AsyncEventBus localEventBus;
    @Autowired
    private ProjectHandleService projectHandleService;

    @GetMapping("/{taskId}/completed")
    ResponseEntity<?> updateImportance(@PathVariable("taskId") long taskId, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user){
        ProjectCardDTO projectCardDTO = projectHandleService.getProjectCardById(taskId);
        TaskEventDTO taskEventDTO = TaskEventDTO.builder().projectCardDTO(projectCardDTO).build();
        TaskEvent newTaskEvent = new TaskEvent(taskEventDTO, OperatorType.ADD,user);
        // post returns as soon as the event is handed to the async bus, so the "200" reply neither
        // waits for nor reflects any subscriber's result.
        localEventBus.post(newTaskEvent);
        return ResponseEntity.ok("200");
    }
}
