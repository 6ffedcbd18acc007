package com.drarenor.athena.atmc.devops.model;

import lombok.Data;

@Data
public class DevopsSummaryResponseDTO {

    @Data
    public static class DevopsSummaryItem {
    }
}
