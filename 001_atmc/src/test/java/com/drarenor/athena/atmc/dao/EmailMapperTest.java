package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.domain.ActivityEmail;
import com.drarenor.athena.atmc.domain.ActivityEmailRelation;
import com.drarenor.athena.atmc.domain.ActivityEmailStaff;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** EmailMapper, ActivityEmailMapper and ActivityEmailStaffMapper. */
class EmailMapperTest extends MapperTestBase {

    @Autowired
    private EmailMapper emailMapper;

    @Autowired
    private ActivityEmailMapper activityEmailMapper;

    @Autowired
    private ActivityEmailStaffMapper activityEmailStaffMapper;

    private long template(String tenantId, int type, String lang, String modified) {
        long emailId = id();
        insert("activity_email", "email_id", emailId, "tenant_id", tenantId, "type", type, "lang_name", lang, "email_name", "Mail " + type,
                "preview_id", "V" + type, "modify_date", modified);
        return emailId;
    }

    @Test
    void relationsAndStaffAreInsertedInBatchAndReadWithTheirTemplate() {
        long emailId = template(tenant, 1, "zh_CN", "2024-01-01");
        activityEmailMapper.insertBatch(Arrays.asList(
                ActivityEmailRelation.builder().id(id()).tenantId(tenant).emailId(emailId).taskId("P1").activityId("A1").build(),
                ActivityEmailRelation.builder().id(id()).tenantId(tenant).emailId(emailId).taskId("P1").activityId("A2").build()));
        activityEmailStaffMapper.insertBatch(Arrays.asList(
                ActivityEmailStaff.builder().id(id()).tenantId(tenant).emailId(emailId).staffEmail("a@b.c").build()));
        ActivityEmail email = emailMapper.selectTemplateByEmailId(emailId);
        assertThat(email.getActivityList()).extracting(ActivityEmailRelation::getActivityId).containsExactly("A1", "A2");
        assertThat(email.getReceiveStaff()).extracting(ActivityEmailStaff::getStaffEmail).containsExactly("a@b.c");
    }

    @Test
    void templatesOfTheTenantAndSystemInTheLanguage() {
        long own = template(tenant, 1, "zh_CN", "2024-02-01");
        template(tenant, 2, "en_US", "2024-02-02");
        long project = template(tenant, 3, "zh_CN", "2024-01-01");
        template("System", 1, "zh_CN", "2024-01-01");
        List<ActivityEmail> templates = emailMapper.selectTemplates(tenant, null, null, null, "zh_CN");
        assertThat(templates).extracting(ActivityEmail::getEmailId).contains(own, project).doesNotHaveDuplicates();
        assertThat(templates).extracting(ActivityEmail::getTenantId).containsOnly(tenant, "System");
        assertThat(emailMapper.selectProjectTemplates(tenant, 0, 10, "Mail", "zh_CN")).extracting(ActivityEmail::getEmailId)
                .contains(project).doesNotContain(own);
    }
}
