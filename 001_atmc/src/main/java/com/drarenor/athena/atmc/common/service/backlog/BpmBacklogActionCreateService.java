/*
 * Reads flow-engine rows through the mappers and turns the JSON array under one key of a row's
 * data into button objects with withBacklogId. BacklogActionCreateService reuses withBacklogId and
 * these keys for PTM backlogs, so both engines return buttons in the same shape.
 */
package com.drarenor.athena.atmc.common.service.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.http.domain.Task;
import java.util.ArrayList;
import java.util.List;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The buttons of a flow-engine backlog: the edit buttons are the "actions" of its step's data
 * (none for history or a closed work item), the view buttons the "viewActions" of the activity's
 * data. Each button is returned with the backlog id it acts on.
 */
@Service
public class BpmBacklogActionCreateService {

    /**
     * Keys of the button arrays in data. They are package-private so that
     * BacklogActionCreateService reads the same keys.
     */
    static final String ACTIONS = "actions";
    static final String VIEW_ACTIONS = "viewActions";

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private ActivityDefineMapper activityDefineMapper;

    @Autowired
    private TaskMapper taskMapper;

    public List<JSONObject> getEditActions(AuthoredUser user, long workitemId, Boolean isHistory) {
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(workitemId);
        // A missing work item, a history view or a state of COMPLETED (3) or higher gives no
        // buttons. For example, state 2 goes on to the step, while state 3 or 4 stops here.
        if (workitem == null || Boolean.TRUE.equals(isHistory) || workitem.getState() >= WorkitemState.COMPLETED.getValue()) {
            return new ArrayList<>();
        }
        // The buttons come from the step the work item belongs to, and each carries the work item
        // id as backlogId. A missing step gives an empty list.
        BpmActivityStep step = bpmActivityStepMapper.selectById(workitem.getActivityStepId());
        return withBacklogId(step == null ? null : step.getData(), ACTIONS, workitemId);
    }

    /**
     * The edit buttons of the main work item: the work item itself, or the parent of its group.
     */
    public List<JSONObject> getMainEditActions(AuthoredUser user, long workitemId, Boolean isHistory) {
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(workitemId);
        // A groupId of null or 0 means the work item has no group. For example, groupId 42 returns
        // the buttons of work item 42 with 42 as their backlogId, and the state of work item 42
        // decides whether any are shown.
        if (workitem != null && workitem.getGroupId() != null && workitem.getGroupId() != 0) {
            return getEditActions(user, workitem.getGroupId(), isHistory);
        }
        return getEditActions(user, workitemId, isHistory);
    }

    public List<JSONObject> getViewActions(long taskId, String tmActivityId) {
        Task task = taskMapper.selectById(taskId);
        // The task must exist and have an activity definition for tmActivityId; otherwise no
        // buttons are returned.
        if (task == null || activityDefineMapper.selectByTaskSqlIdAndActivityId(taskId, tmActivityId) == null) {
            return new ArrayList<>();
        }
        // The view buttons come from the first unclosed activity with this id in the task's
        // process, and they carry no backlogId.
        BpmActivity activity = bpmActivityMapper.selectFirstUnClosedByProcessSerialNumberAndActivityId(task.getProcessSerialNumber(), tmActivityId);
        return withBacklogId(activity == null ? null : activity.getData(), VIEW_ACTIONS, null);
    }

    static List<JSONObject> withBacklogId(JSONObject data, String key, Long backlogId) {
        List<JSONObject> actions = new ArrayList<>();
        // Missing data, or a key whose value is not a JSON array, gives an empty list that callers
        // may still add to.
        if (data == null || !(data.get(key) instanceof JSONArray)) {
            return actions;
        }
        for (Object item : data.getJSONArray(key)) {
            // Entries that are not JSON objects are skipped, so the result may be shorter than the
            // array.
            if (item instanceof JSONObject) {
                JSONObject action = JSONObject.fromObject(item);
                // With a null backlogId the buttons keep their own fields. Otherwise backlogId is
                // put on each one, replacing any value already under that key.
                if (backlogId != null) {
                    action.put("backlogId", backlogId);
                }
                actions.add(action);
            }
        }
        return actions;
    }
}
