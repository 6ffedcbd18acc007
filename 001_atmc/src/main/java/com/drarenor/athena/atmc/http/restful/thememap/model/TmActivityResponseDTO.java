package com.drarenor.athena.atmc.http.restful.thememap.model;

import java.util.Map;
import java.util.List;
import lombok.Data;

@Data
public class TmActivityResponseDTO {
    private List<TmActivityResponseDTO.Approves> approves;
    private TmUserDTO assistant;
    private Map lang;
    private List<TmActivityResponseDTO.Message> messages;
    private TmActivityPageDTO pages;
    /**
     * The business-key definition of the activity: {"entityName", "path", "keys"} (see AbstractBkMetadataParser).
     */
    private Map<String, Object> businessKey;
    /**
     * The milestones of the project the activity may return to, each {"id", "name", ...}.
     */
    private List<Map<String, Object>> milestones;

    @Data
    public static class Approves {
        private String key;
        private String title;
    }

    @Data
    public static class Message {
        private String content;
        private Object extractScript;
        private List<String> messageType;
        private String title;
        private List<TmActivityResponseDTO.ToUsers> toUsers;
    }

    @Data
    public static class ToUsers {
        private String identity;
        private Object identityType;
        private String source;
    }
}
