/*
 * Lombok bean of a message to one user; unread builds the common starting point of a new unread
 * message.
 */
package com.drarenor.athena.atmc.http.domain.message;

import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import java.time.LocalDateTime;
import java.util.Map;
import lombok.Data;

@Data
public class MessageDO {
    private String category;
    private Map<String,Object> content;
    private LocalDateTime endTime;
    private String gid;
    private int importance;
    private String langName;
    private Boolean noticeMobileApp;
    private LocalDateTime sendDate;
    private String source;
    private LocalDateTime startTime;
    private Integer state;
    private String subType;
    private String subTypeCategory;
    private String tenantId;
    private String title;
    private String type;
    private String userId;
    private String userName;

    /**
     * An unread message of the platform ("athena") to the user, in the language, sent now.
     */
    public static MessageDO unread(String userId, String tenantId, String langName, String title) {
        // Only user, tenant, language, title, source, state and send date are set; every other
        // field stays null, or 0 for importance.
        MessageDO msg = new MessageDO();
        msg.setUserId(userId);
        msg.setTenantId(tenantId);
        msg.setSource("athena");
        msg.setLangName(langName);
        msg.setTitle(title);
        msg.setState(MsgStateEnum.UNREAD.getState());
        // LocalDateTime.now() reads the system clock in the default time zone and stores no zone.
        msg.setSendDate(LocalDateTime.now());
        return msg;
    }
}
