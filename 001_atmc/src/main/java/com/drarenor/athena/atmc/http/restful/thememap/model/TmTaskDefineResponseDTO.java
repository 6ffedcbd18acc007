package com.drarenor.athena.atmc.http.restful.thememap.model;

import java.util.Map;
import lombok.Data;

@Data
public class TmTaskDefineResponseDTO {
    /** The task's name in each locale (zh_CN, zh_TW, en_US). */
    private Map<String, String> taskName;
}
