/*
 * Body of a signInform message, whose Activity data PtmMqTaskServiceImpl posts as is.
 */
package com.drarenor.athena.atmc.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

@Data
public class PtmSignInformMessageDTO {
    private PtmSignInformMessageDTO.Activity data;
    private PtmMqOperation operation;

    @Data
    public static class Activity {
    }
}
