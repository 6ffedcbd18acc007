package com.drarenor.athena.atmc.share;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.share.domain.SharingTaskDTO;

public interface ShareService {

    /**
     * 產生臨時分享碼
     */
    String createSharingCode(AuthoredUser authoredUser, String taskType, Long taskId);

    /**
     * 解析分享碼
     * <pre>
     * 若 type 為 task，先於 ptm 查詢是否有該 task record
     *   如有，且當前使用者與 record 為同一個租戶 & 同一個 performer
     *     則直接結束、並視為非被分享的任務
     *   否則進行 sharingCode 兌換，
     *     若 sharingCode 兌換出來的 user 與當前登入的 user 相同，則視為非被分享的任務
     *     若不同，則該 sharingCode 視為被分享的任務
     * </pre>
     *
     * @param taskId       利用 ptm 查詢 backlogRecord 得 tenantId, performerId
     * @param type         為 task 時才利用 ptm 查詢 backlogRecord
     */
    SharingTaskDTO resolveSharingCode(AuthoredUser authoredUser, String sharingCode, String taskId, String type);
}
