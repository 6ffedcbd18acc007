/*
 * Exposes REST endpoints under /api/atmc/v1/eventlog for searching and adding event log entries,
 * delegating both to EventLogService. Each handler reads the authenticated user from the
 * middleware's request attribute and returns null when it is missing. The user's tenant id
 * replaces whatever tenant the request body carried. Searches are therefore scoped to that tenant,
 * and new entries are stamped with it.
 */
package com.drarenor.athena.atmc.eventlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.http.domain.eventlog.EventLogDTO;
import com.drarenor.athena.atmc.http.domain.task.SearchReqDTO;
import com.drarenor.athena.atmc.http.restful.dap.EventLogService;

import java.time.LocalDateTime;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@SuppressWarnings("all")
@RequestMapping("/api/atmc/v1/eventlog")
public class EventLogController {

    private static final Logger log = LoggerFactory.getLogger(EventLogController.class);

    @Autowired
    EventLogService eventLogService;

    @PostMapping("/search")
    public JSONObject getEventLog(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,@RequestBody SearchReqDTO req) {
        if(user == null)
            return null;
        req.setTenantId(user.getTenantId());
        return eventLogService.getEventLog(req);
    }
    /**
     * Mapped to both the base path and /open, so the same handler serves two URLs.
     */
    @PostMapping(value = {"", "/open"})
    public ResponseEntity<?> addEventLog(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false)AuthoredUser user, @RequestBody EventLogDTO req){
        if(user == null)
            return null;
        try {
            req.setTenantId(user.getTenantId());
            // Creation time and source are filled in server-side, overwriting any values the body
            // supplied.
            req.setCreateTime(TimeUtils.format(LocalDateTime.now(), "yyyy-MM-dd HH:mm:ss"));
            req.setSource("系统");
            eventLogService.addEventLog(req);
        }catch (Exception e){
            log.warn(e.getMessage(),e);
        }
        return ResponseEntityWrapper.wrapperOk();
    }
}
