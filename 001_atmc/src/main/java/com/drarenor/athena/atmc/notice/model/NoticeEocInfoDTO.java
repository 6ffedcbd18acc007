/*
 * A notice with its message lines under enUS, zhCN and zhTW, plus a breakdown of department, duty
 * and user errors as counts with untyped data. It also carries a list of users, each with an email
 * address, locale, id and name.
 */
package com.drarenor.athena.atmc.notice.model;

import java.util.List;
import lombok.Data;

@Data
public class NoticeEocInfoDTO {
    private NoticeEocInfoDTO.NoticeEocMessage message;
    private NoticeEocInfoDTO.NoticeEocMessageDetail messageDetail;
    private List<NoticeEocInfoDTO.NoticeEocUser> users;

    @Data
    public static class NoticeEocMessage {
        private List<String> enUS;
        private List<String> zhCN;
        private List<String> zhTW;
    }

    @Data
    public static class NoticeEocMessageDetail {
        private Object deptErrorDatas;
        private Integer deptErrorNum;
        private Object dutyErrorDatas;
        private Integer dutyErrorNum;
        private Object userErrorDatas;
        private Integer userErrorNum;
    }

    @Data
    public static class NoticeEocUser {
        private String emailAddress;
        private String locale;
        private String userId;
        private String userName;
    }
}
