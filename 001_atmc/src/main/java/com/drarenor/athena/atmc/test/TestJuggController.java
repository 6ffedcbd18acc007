/*
 * One POST endpoint switches the static DwLogbackAppender.IsStop flag from the page index of the
 * posted JaPageReqDTO. It then logs the new value and returns "ok". The flag is static, so a
 * change applies to the whole process.
 */
package com.drarenor.athena.atmc.test;

import com.drarenor.dap.middleware.lmc.appender.DwLogbackAppender;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.meta.dto.JaPageReqDTO;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.slf4j.MDC;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/test/jugg")
@Slf4j
public class TestJuggController {

    @Resource
    private Environment environment;

    @PostMapping("/change/lmc")
    public String dto(@RequestBody JaPageReqDTO dto) {
        MDC.get("PspanId");
        MDC.get("PtxId");


        int pageNumber = dto.getPageIndex();
        // A page index of 0 sets the flag to true. Any other index, for example 3, sets it to
        // false.
        DwLogbackAppender.IsStop = 0==pageNumber;
        JaLog.info("DwLogbackAppender.IsStop:{}",DwLogbackAppender.IsStop);

        return "ok";
    }
}
