/*
 * Mutable value object that can also be built with a builder, holding what a sign notice message
 * needs: the authored user, the sign notice entries, the BPM work item and the backlog.
 */
package com.drarenor.athena.atmc.message.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.domain.SignNotice;
import com.drarenor.athena.atmc.http.domain.Backlog;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * 记录发送签核消息的错误
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
public class RecordSignNoticeMsgEvent {

    /**
     * Lombok's equals and hashCode compare all four fields, so two events with equal contents are
     * equal.
     */
    private AuthoredUser authoredUser;
    /**
     * 签核方案信息
     */
    private List<SignNotice> signNoticeInfo;

    /**
     * 任务
     */
    private BpmActivityWorkitem bpmActivityWorkItem;

    /**
     * Nothing is validated, so fields left unset by the builder or the no-args constructor stay
     * null.
     */
    private Backlog backlog;


}
