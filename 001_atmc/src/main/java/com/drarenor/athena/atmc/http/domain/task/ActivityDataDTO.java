package com.drarenor.athena.atmc.http.domain.task;

import lombok.Data;

@Data
public class ActivityDataDTO {
}
