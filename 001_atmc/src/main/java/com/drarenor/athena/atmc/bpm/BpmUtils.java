/*
 * Static checks on BPM process status: whether a state code lies in the completed-to-abort range,
 * whether process data carries a non-null atmcChangedOriginalData entry, and whether a process
 * counts as aborted.
 */
package com.drarenor.athena.atmc.bpm;

import com.drarenor.athena.atmc.common.domain.BpmProcess;

import net.sf.json.JSONObject;

/**
 * bpm 相关工具类
 */
public class BpmUtils {
    /**
     * The >= comparison unboxes processState, so a null state throws NullPointerException rather
     * than returning false.
     */
    public static boolean processIsComplete(Integer processState){
        return  processState >= ProcessState.COMPLETED.getCode() && processState <= ProcessState.ABORT.getCode();
    }

    /**
     * bpmProcess must be non-null; only its data is inspected.
     */
    public static boolean isChangedProcess(BpmProcess bpmProcess){
        return isChangedProcess(bpmProcess.getData());
    }

    public static boolean isChangedProcess(JSONObject bpmProcessData){
        return  bpmProcessData!= null && bpmProcessData.containsKey("atmcChangedOriginalData") && bpmProcessData.get("atmcChangedOriginalData")!=null;
    }

    /**
     * Abort state alone is enough; completed state counts as aborted only when the sub-state is
     * end-suspension or end-solve-abort, and a null sub-state then gives false.
     */
    public static boolean processIsAbort(Integer processState,Integer processSubState){
        return processState == ProcessState.ABORT.getCode() || (processState == ProcessState.COMPLETED.getCode() && processSubState!=null && (processSubState == ProcessSubState.END_SUSPENSION.getCode() || processSubState== ProcessSubState.END_SOLVE_ABORT.getCode() ));
    }
}
