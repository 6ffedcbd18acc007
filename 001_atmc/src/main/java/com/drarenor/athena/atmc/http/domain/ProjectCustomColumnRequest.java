package com.drarenor.athena.atmc.http.domain;

import lombok.Data;

@Data
public class ProjectCustomColumnRequest {
}
