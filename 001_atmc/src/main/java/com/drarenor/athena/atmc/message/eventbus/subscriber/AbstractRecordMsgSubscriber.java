/*
 * Base class for the record-message subscribers, holding the injected services they share and a
 * few stateless helpers. Subclasses build MessageDO objects and hand them to sendMessageService.
 * The helpers here format dates in two patterns, save one message for up to two recipients, and
 * find the route id of a subtask. Apart from the injected beans, nothing here holds state, so
 * subclasses may call the helpers in any order.
 */
package com.drarenor.athena.atmc.message.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.domain.route.Route;
import com.drarenor.athena.atmc.common.service.tenantToken.TenantTokenService;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.message.service.WorkItemMessageService;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.route.service.RouteService;

import java.time.LocalDateTime;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public abstract class AbstractRecordMsgSubscriber {

    @Autowired
    protected UserService userService;

    @Autowired
    protected MessageUtils messageUtils;

    @Autowired
    protected ActivityDefineMapper activityDefineMapper;

    @Autowired
    protected AimService aimService;

    @Autowired
    private RouteService routeService;

    @Autowired
    protected WorkItemMessageService workItemMessageService;

    @Autowired
    protected TenantService tenantService;

    @Autowired
    protected SendMessageService sendMessageService;

    @Autowired
    protected EocService eocService;

    @Autowired
    protected TenantTokenService tenantTokenService;

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and keeps only the two-digit month and day joined by a
     * dot, dropping the year and the time.
     */
    protected String formatDate(String date) {
        Date d = TimeUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss");
        return TimeUtils.format(d, "MM.dd");
    }

    /**
     * Unlike the String overload, this one keeps the full date and time pattern.
     */
    protected String formatDate(LocalDateTime localDateTime) {
        return TimeUtils.format(localDateTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * The message is saved first to whatever userId it already holds. Only when performerId
     * differs from userDTO's id is that same object mutated, to the performer and the caller's
     * tenant, and saved a second time. Callers therefore get newMsg back pointing at the
     * performer.
     */
    protected void sendMsgToPerformerAndAgent(AuthoredUser authoredUser, UserDTO userDTO, String performerId, MessageDO newMsg) {
        log.info("saveNewMessage1: {}", newMsg);
        sendMessageService.saveNewMessage(authoredUser,newMsg);
        if (!StringUtils.equals(performerId, userDTO.getId())) {
            log.info("saveNewMessage2: {}", newMsg);
            newMsg.setUserId(performerId);
            newMsg.setTenantId(authoredUser.getTenantId());
            sendMessageService.saveNewMessage(authoredUser,newMsg);
        }
    }

    protected Long getRouteIdByTask(Task task) {
        // Only subtasks get a route. A null task, a null mainTaskId or a mainTaskId of 0 all yield
        // null, and the lookup uses the task's own id, not the main task's id.
        if (null != task && null != task.getMainTaskId() && 0 != task.getMainTaskId()) {
            return getRouteIdBySubTaskId(task.getId());
        }
        return null;
    }

    protected Long getRouteIdBySubTaskId(Long subTaskId) {
        // Null is returned when routeService finds no route for this id.
        Route route = routeService.getRouteByTaskId(subTaskId);
        return null != route ? route.getId() : null;
    }

}
