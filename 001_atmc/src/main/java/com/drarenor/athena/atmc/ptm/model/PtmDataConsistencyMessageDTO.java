/*
 * JSON shape of a dataConsistency message: data holds a project and a work item, beside the
 * operation and the user. PtmListener binds the whole message here before passing it to the
 * data-consistency service. The nested WorkItem is also reused as the data of
 * PtmWorkItemMessageDTO.
 */
package com.drarenor.athena.atmc.ptm.model;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectDTO;
import java.util.List;
import lombok.Data;

@Data
public class PtmDataConsistencyMessageDTO {
    private PtmDataConsistencyMessageDTO.MqData data;
    private PtmMqOperation operation;
    private User user;

    @Data
    public static class MqData {
        private PtmDataConsistencyMessageDTO.Project project;
        private PtmDataConsistencyMessageDTO.WorkItem workItem;
    }

    @Data
    public static class Project {
    }

    @Data
    public static class WorkItem {
        private Long activityId;
        private Long backlogId;
        /**
         * The work item's own id; PtmMqTaskServiceImpl matches stored backlogs' work_item_id
         * against it on CLOSE.
         */
        private Long id;
        private Long projectCardId;
        private Long projectId;
        private Long taskId;
        private Object uploadAttachmentFlag;
    }

    @Data
    public static class User {
        private String userId;
        private String locale;
    }
}
