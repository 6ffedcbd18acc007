/*
 * Lists notification sub-type categories, each with an integer order from 1 to 9, plus 99 for
 * OTHER.
 */
package com.drarenor.athena.atmc.message.constant;

import java.util.Arrays;
import java.util.List;

/*
    小分类
 */
public enum SubTypeCategoryEnum {

    //Athena 通知
    ATHENA_REMIND(1),
    //异常或逾期
    EXCEPTION_OR_OVERDUE(2),
    //内部提醒
    INTERNAL_REMIND(3),
    //代理任务
    PROXY_REMIND(4),
    //邮件发送失败
    EMAIL_SEND_FAILED(5),
    //任务终结邮件发送
    TASK_CLOSED_EMAIL_REMIND(6),
    //任务启动邮件发送
    TASK_START_EMAIL_REMIND(7),

    //项目终结邮件发送
    PROJECT_CLOSED_EMAIL_REMIND(8),
    //项目启动邮件发送
    PROJECT_START_EMAIL_REMIND(9),

    //其他
    OTHER(99);

    private int order;

    SubTypeCategoryEnum(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Returns the names, not the constants, of the four sub-types treated as important, orders 1
     * through 4.
     */
    public static List<String> getImportantSubTypeCategories(){
        return Arrays.asList(ATHENA_REMIND.name(),EXCEPTION_OR_OVERDUE.name(),INTERNAL_REMIND.name(),PROXY_REMIND.name());
    }

    /**
     * Unlike valueOf, this never throws: a null or unknown name falls through the loop, so "FOO"
     * yields OTHER.
     */
    public static SubTypeCategoryEnum customValueOf(String subTypeCategory){
        for (SubTypeCategoryEnum subTypeCategoryEnum : SubTypeCategoryEnum.values()) {
            if(subTypeCategoryEnum.name().equals(subTypeCategory)){
                return subTypeCategoryEnum;
            }
        }
        return OTHER;
    }

}
