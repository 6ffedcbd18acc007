/*
 * Serves environment endpoints under /api/env. One refreshes and returns the environment
 * properties. Two data-clearing endpoints only reply with a message pointing to the cleanup
 * function in the athena menu. A test endpoint logs the MDC context on the request thread and on a
 * newly started thread.
 */
package com.drarenor.athena.atmc.env;

import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;

import java.util.Map;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 环境属性
 **/
@RestController
@RequestMapping("/api/env")
@Slf4j
public class EnvController {
    @Autowired
    EnvProperties envProperties;
    @Autowired
    TaskMapper taskMapper;
    @Autowired
    TenantService tenantService;

    @Resource
    protected MongoTemplate atmcBkDatabaseMongoTemplate;
    @Resource
    protected MongoTemplate demoDataDatabaseMongoTemplate;

    @GetMapping("")
    public ResponseEntity<?> home(){
        // 更新環境變數時，可透過此接口取最新變數
        envProperties.refresh();
        return ResponseEntity.ok(envProperties);
    }

    /**
     * Combined with the class mapping, this path is /api/env/api/clearalldata, and it clears
     * nothing.
     */
    @GetMapping(value = "/api/clearalldata", produces = "application/json; charset=utf-8")
    public ResponseEntity<?> clearAllData() {
        return ResponseEntity.ok("请使用athena菜单中的清理功能。");
    }

    /**
     * The tenant id and the required token are accepted but never read, and the reply is the same
     * fixed message.
     */
    @GetMapping(value = "/api/clearalldata/{tenantId}", produces = "application/json; charset=utf-8")
    public ResponseEntity<?> clearAllDataByTenantId(@PathVariable("tenantId") String tenantId,
                                                    @RequestParam(name = "token") String token) {
        return ResponseEntity.ok("请使用athena菜单中的清理功能。");
    }


    @GetMapping(value = "/test/mongo", produces = "application/json; charset=utf-8")
    public ResponseEntity<?> testMongo(@RequestHeader Map<String, String> headers) {
        log.info("headers:{}", headers);
        log.info("testTraceId:testMongo: {}",MDC.getCopyOfContextMap());
        // The constructor runs on the request thread and run() runs on the new one. Comparing the
        // three MDC logs shows whether the trace context reaches the new thread, and the response
        // does not wait for that thread.
        MyThread myThread = new EnvController.MyThread();
        myThread.start();

        return ResponseEntity.ok("OK");
    }

    class MyThread extends Thread{
        public MyThread(){
            log.info("testTraceId: new MyThread: {}",MDC.getCopyOfContextMap());
        }
        @Override
        public void run() {
            log.info("testTraceId:run: {}",MDC.getCopyOfContextMap());
        }
    }

}
