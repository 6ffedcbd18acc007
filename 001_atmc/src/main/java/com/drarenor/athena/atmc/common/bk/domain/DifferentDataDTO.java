package com.drarenor.athena.atmc.common.bk.domain;

import lombok.Data;

@Data
public class DifferentDataDTO {
}
