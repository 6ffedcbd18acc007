/*
 * Handles the CLOSE_BACKLOG strategy key by closing out every unclosed BPM activity of one
 * process. It builds the process serial number from the error info. Then, for each matching
 * activity, it marks the backlog closed, sets the activity state and finish time, and completes
 * the workitems.
 */
package com.drarenor.athena.atmc.apiExecuteError.handler;

import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.domain.apiExecuteError.ApiExecuteErrorInfo;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class CloseApiExecuteErrorBacklogHandler extends AbstractApiExecuteErrorHandler{

    private static final List<String> supportKeyList = Lists.newArrayList("CLOSE_BACKLOG");

    @Override
    public List<String> getSupportKeyList() {
        return supportKeyList;
    }

    @Override
    public void handle(ApiExecuteErrorInfo apiExecuteErrorInfo) {
        // The serial number is the upper-cased app id, a colon and the key id; for example, app id
        // "abc" with key id "K1" gives "ABC:K1".
        String procSerialNum = StringUtils.upperCase(apiExecuteErrorInfo.getAppId()) + ":" + apiExecuteErrorInfo.getKeyId();
        List<BpmActivity> bpmActivities = this.bpmActivityMapper.selectUnclosedByProcSerialNum(procSerialNum);

        if(CollectionUtils.isNotEmpty(bpmActivities)){
            for (BpmActivity bpmActivity : bpmActivities) {
                // A null element ends the whole method, so activities after it in the list are not
                // processed.
                if(null == bpmActivity){
                    return;
                }
                Backlog backlog = Backlog.builder()
                        .bpmActivityId(bpmActivity.getId())
                        .closed(true)
                        .build();
                backlogMapper.updateClosedByBpmActivityId(backlog);

                bpmActivityMapper.updateBpmActivityState(bpmActivity.getId(), 3, LocalDateTime.now(), false);
                bpmActivityWorkitemMapper.completeByBpmActivitySqlId(bpmActivity.getId());
            }
        }

    }
}
