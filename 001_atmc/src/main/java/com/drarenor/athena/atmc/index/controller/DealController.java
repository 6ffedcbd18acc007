/*
 * Serves the GET endpoints behind the home-page "deal" widget for the user found in the request
 * attribute. The hover list, red-dot query and red-dot click go through DealService. delRedis
 * clears that user's two Redis keys directly.
 */
package com.drarenor.athena.atmc.index.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.index.data.resp.IndexDealResp;
import com.drarenor.athena.atmc.index.service.DealService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/index/deal")
public class DealController {
    private static final Logger log = LoggerFactory.getLogger(DealController.class);

    @Autowired
    private DealService dealService;

    @Autowired
    private RedisTemplate redisTemplate;

    @GetMapping(value = "/hover/list", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> hoverList(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser user,
                                       @RequestParam(value = "clientId", required = false, defaultValue = "") String clientId) {
        IndexDealResp resp = dealService.hoverList(user, clientId);
        return ResponseEntityWrapper.wrapperOk(resp);
    }

    @GetMapping(value = "/reddot/query", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> redDotQuery(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser user,
                                         @RequestParam(value = "clientId", required = false, defaultValue = "") String clientId) {
        // True when the latest project or task modification is later than the user's last recorded
        // red-dot click.
        boolean result = dealService.redDotQuery(user, clientId);
        return ResponseEntityWrapper.wrapperOk(result);
    }

    @GetMapping(value = "/reddot/click", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> redDotClick(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser user,
                                         @RequestParam(value = "clientId", required = false, defaultValue = "") String clientId) {
        // Stores the current time as the user's last click; the service returns 1.
        int result = dealService.redDotClick(user, clientId);
        return ResponseEntityWrapper.wrapperOk(result);
    }

    @GetMapping(value = "/delRedis", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> delRedis(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser user,
                                      @RequestParam("key") String key) {
        // Both key formats must match the ones DealServiceImpl builds; for tenant t1 and user u1
        // the first is "atmc:index:reddot:t1:u1". With the click key gone, the next red-dot query
        // is true whenever a modify date exists. With the advance set gone, the next hover list
        // counts every advanced card as new.
        String reddotKey = "atmc:index:reddot:" + user.getTenantId() + ":" + user.getUserId();
        String advanceNewKey = "atmc:index:deal:advance:" + user.getTenantId() + ":" + user.getUserId();
        redisTemplate.delete(reddotKey);
        redisTemplate.delete(advanceNewKey);

        return ResponseEntityWrapper.wrapperOk();
    }
}
