package com.drarenor.athena.atmc.devops.model;

import lombok.Data;

@Data
public class DevopsExceptionMqDTO {
}
