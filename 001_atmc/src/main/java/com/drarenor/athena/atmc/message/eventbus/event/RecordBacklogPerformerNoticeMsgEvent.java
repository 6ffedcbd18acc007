/*
 * Event holding a backlog payload and the authored user. The performer is not part of the
 * constructor and is attached afterwards through its setter.
 */
package com.drarenor.athena.atmc.message.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;
import com.drarenor.athena.atmc.common.domain.BacklogPerformer;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import lombok.Getter;

/**
 * 负责人发卡片事件
 */
public class RecordBacklogPerformerNoticeMsgEvent extends EventBase<BacklogEventDTO> {
    @Getter
    private BacklogPerformer backlogPerformer;

    @Getter
    private AuthoredUser authoredUser;

    public RecordBacklogPerformerNoticeMsgEvent(BacklogEventDTO backlog, AuthoredUser authoredUser) {
        // Hands the fixed string "NONE" and the backlog to EventBase; backlogPerformer stays null
        // until setBacklogPerformer is called.
        super("NONE", backlog);
        this.authoredUser = authoredUser;
    }

    public void setBacklogPerformer(BacklogPerformer backlogPerformer) {
        this.backlogPerformer = backlogPerformer;
    }
}
