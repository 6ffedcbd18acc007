/*
 * Request body for batch handover, holding task items in data, project items in projectData, and
 * the receiving performer. Lombok generates the accessors, a builder and both constructors.
 */
package com.drarenor.athena.atmc.handover.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BatchHandoverUserRequestDTO {
    
    private List<BatchHandoverTaskRequest> data;
    
    private List<BatchHandoverProjectRequest> projectData;
    
    private String newPerformerId;
    
    private String newPerformerName;
    
    
    
    @Data
    public static class BatchHandoverTaskRequest {
        /**
         * This field is a primitive, so a missing backlogId reads as 0.
         */
        private long backlogId;
        private Integer submitId;
		private String type;
	}
    
    @Data
    public static class BatchHandoverProjectRequest {
	    private long projectCardId;
	    private Integer submitId;
    }
    
}
