/*
 * An in-app message to send: receivers, sender, texts and category, the related task and target
 * user, and push flags. emailPush is a Boolean that may be null, while push defaults to false.
 */
package com.drarenor.athena.atmc.http.restful.emc.model;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class AppMessageDTO {
    private AuthoredUser authoredUser;
    private String categoryKey;
    private Map content;
    private String creatorName;
    private String detailUrl;
    private Boolean emailPush;
    private String msg;
    private boolean push;
    private List<AppMessageReceiverDTO> receivers;
    private String source;
    private String subType;
    private UserDTO targetUser;
    private Task task;
    private String title;
    private String type;
}
