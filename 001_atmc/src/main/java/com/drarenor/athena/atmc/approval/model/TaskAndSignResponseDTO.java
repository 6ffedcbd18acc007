package com.drarenor.athena.atmc.approval.model;

import com.drarenor.athena.appcore.domain.LanguageMark;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;
import java.util.Map;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
@ToString
public class TaskAndSignResponseDTO{

    private String taskCode;

    @LanguageMark
    private String taskName;

    /**
     * The "bk" values of the card's business-key rows, unchecked like the request's businessKeys,
     * so readers must cast them.
     */
    private List<Object> taskBusinessKeys;
    private List<ApprovalStepDTO> taskApprovals;


}
