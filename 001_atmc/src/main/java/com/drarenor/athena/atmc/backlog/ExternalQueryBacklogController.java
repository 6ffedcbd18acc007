/*
 * Lets external callers query backlogs in two ways: as a list for one user over a time range, or
 * as a single backlog id matched from business parameters and structure level. Both endpoints
 * delegate straight to ExternalQueryBacklogService and wrap its result unchanged.
 */
package com.drarenor.athena.atmc.backlog;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.backlog.domain.external.BacklogItemExDTO;
import com.drarenor.athena.atmc.backlog.domain.external.QryBacklogIdDTO;
import com.drarenor.athena.atmc.backlog.domain.external.UserTimeRangeDTO;
import com.drarenor.athena.atmc.backlog.service.ExternalQueryBacklogService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/external/backlog")
public class ExternalQueryBacklogController {

    @Autowired
    private ExternalQueryBacklogService externalQueryBacklogService;

    /**
     * 依据USERID和时间范围，来获取该USERID此时间范围内的生成的待办
     * @param clientId
     * @param userTimeRangeDTO
     * @return
     */
    @PostMapping("/list")
    public ResponseEntity<?> queryUserBacklogListByTimeRange(@RequestParam(value = "clientId", required = false) String clientId, @Validated @RequestBody UserTimeRangeDTO userTimeRangeDTO) {
        // @Validated applies UserTimeRangeDTO's constraints before this call runs, so a body that
        // fails them never reaches the service. clientId is optional and is forwarded even when
        // null.
        List<BacklogItemExDTO> userBacklogList = externalQueryBacklogService.queryUserBacklogListByTimeRange(clientId, userTimeRangeDTO);
        return ResponseEntityWrapper.wrapperOk(userBacklogList);
    }

    /** 根据业务参数和结构层级筛选待办 获取待办Id  */
    @PostMapping("/getBacklogId")
    ResponseEntity<?> getBacklogId(@RequestBody QryBacklogIdDTO qryBacklogIdDTO) {
        // The id is returned exactly as the service gives it, null included, inside the OK
        // wrapper.
        Long backlogId = externalQueryBacklogService.getBacklogId(qryBacklogIdDTO);
        return ResponseEntityWrapper.wrapperOk(backlogId);
    }
}
