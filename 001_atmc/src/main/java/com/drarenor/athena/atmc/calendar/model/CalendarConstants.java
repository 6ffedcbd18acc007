/*
 * Shared message keys, action id and title strings for the calendar code, plus nested integer
 * codes for member roles and team types.
 */
package com.drarenor.athena.atmc.calendar.model;

public interface CalendarConstants {
    String PRIVATE_TEAM_NAME_KEY = "calendar.team.name.private";
    String ACTION_ID_EDIT = "uibot_manual.task.edit";

    //執行歷程title
    String UNEXECUTED_TITLE = "{\"zh_CN\":\"未执行\",\"zh_TW\":\"未執行\",\"en_US\":\"Unexecuted\"}";

    /**
     * Each title is a JSON object stored as a string, mapping zh_CN, zh_TW and en_US to the
     * localized label.
     */
    String EXECUTED_TITLE = "{\"zh_CN\":\"已执行\",\"zh_TW\":\"已執行\",\"en_US\":\"executed\"}";

    String DELETE_TITLE = "{\"zh_CN\":\"已删除\",\"zh_TW\":\"已刪除\",\"en_US\":\"Delete\"}";



    interface TeamMemberRoleType {
        int TYPE_MEMBER = 0;    //成員
        int TYPE_ADMIN = 1;     //管理員
    }

    interface TeamType {
        int TYPE_PRIVATE = 0;   //私人團隊
        int TYPE_PUBLIC = 1;    //公共團隊
    }

}
