/*
 * Runs a submit action under a distributed lock and refuses stale submits by checking a submit id
 * stored on the project card or backlog row. tryLockSubmit takes the lock for the DTO's lock id
 * and calls checkSubmitRecord. It runs executeAction only when the check passes, then has
 * updateSubmitResult update the stored id and put it in the DTO's return map. Every refusal goes
 * through throwSubmitException, which picks an error by the DTO's type.
 */
package com.drarenor.athena.atmc.util;

import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import com.drarenor.athena.atmc.common.domain.ptm.PtmProjectCard;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.util.model.DistributeSubmitLockerDTO;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistributeSubmitLocker {
    private static final Logger log = LoggerFactory.getLogger(DistributeSubmitLocker.class);
    /**
     * Longest wait for the lock, in seconds as tryLockSubmit passes it, before the submit is
     * refused.
     */
    private static final long LOCK_TIME = 120L;



    public static void tryLockSubmit(DistributeSubmitLockerDTO distributeSubmitLockerDTO,Action action,GetAction getAction) {
        // Without a lock id the action runs directly: no lock, no submit id check and no update of
        // the stored id.
        if (distributeSubmitLockerDTO.getLockId()==null) {
            executeAction(distributeSubmitLockerDTO,action,getAction);
            return;
        }

        // Lock id 42 gives the key atmc:submit:42, so all submits for the same card or backlog
        // share one lock.
        String lockKey = MessageFormat.format("atmc:submit:{0}", distributeSubmitLockerDTO.getLockId());
        Lock lock = distributeSubmitLockerDTO.getRedisLockRegistry().obtain(lockKey);
        try {
            if (tryLock(lock, TimeUnit.SECONDS)) {
                Integer checkResult = checkSubmitRecord(distributeSubmitLockerDTO);
                // 0 means the stored submit id equals the caller's, and 999 means no comparison
                // was possible or wanted; any other value is a mismatch, and the submit is
                // refused.
                if (checkResult.intValue() == 0 || checkResult == 999) {
                    //actual action

                    executeAction(distributeSubmitLockerDTO, action, getAction);

                    //update submit record
                    updateSubmitResult(checkResult, distributeSubmitLockerDTO);
                } else {
                    throwSubmitException(distributeSubmitLockerDTO.getType());
                }
            } else {
                throwSubmitException(distributeSubmitLockerDTO.getType());
            }
        } catch (InterruptedException ex) {
            // On interrupt the action is skipped, the interrupt flag is restored, and the
            // type-specific lock error is thrown.
            log.warn("[lock submitAction] error:{}, stack:{}", ex, ex.getStackTrace());
            Thread.currentThread().interrupt();
            throwSubmitException(distributeSubmitLockerDTO.getType());
        } finally {
            // Runs even when tryLock failed or was interrupted, so unlock may be tried on a lock
            // that is not held; releaseLock logs and swallows that error.
            releaseLock(lock);
        }
    }

    /**
     * Type 0 merges the map from getAction into the DTO's existing return map, which must
     * therefore be non-null; every other type runs action. A null type fails on unboxing in the
     * switch.
     */
    public static void executeAction(DistributeSubmitLockerDTO distributeSubmitLockerDTO,Action action,GetAction getAction) {
        switch (distributeSubmitLockerDTO.getType()) {
            case 0:
                distributeSubmitLockerDTO.getReturnMap().putAll(getAction.action());
                break;
            case 1:
            case 2:
                action.action();
                break;
            default:
                action.action();
                break;
        }
    }

    public static void updateSubmitResult(Integer checkResult, DistributeSubmitLockerDTO distributeSubmitLockerDTO) {
        // 999 skips the update, leaving the stored id and the return map untouched. Otherwise the
        // mapper updates the stored id, the row is read again, and its submit id is reported; if
        // the row is gone, the backlog path keeps updateSubmitId's return value and the project
        // path keeps 0.
        if (checkResult != 999) {
            int submitId = 0;
            if (distributeSubmitLockerDTO.isProject()) {
                distributeSubmitLockerDTO.getPtmProjectCardMapper().updateSubmitId(distributeSubmitLockerDTO.getLockId());
                PtmProjectCard ptmProjectCard = distributeSubmitLockerDTO.getPtmProjectCardMapper().selectById(distributeSubmitLockerDTO.getLockId());
                submitId = ptmProjectCard != null ? ptmProjectCard.getSubmitId() :  submitId;
            } else {
                submitId = distributeSubmitLockerDTO.getPtmBacklogMapper().updateSubmitId(distributeSubmitLockerDTO.getLockId());
                PtmBacklog ptmBacklog = distributeSubmitLockerDTO.getPtmBacklogMapper().selectById(distributeSubmitLockerDTO.getLockId());
                submitId = ptmBacklog != null ? ptmBacklog.getSubmitId() : submitId;
            }
            // A null or empty return map is replaced by a new HashMap on the DTO before submitId
            // is put.
            if (MapUtils.isEmpty(distributeSubmitLockerDTO.getReturnMap())) {
                distributeSubmitLockerDTO.setReturnMap(Maps.newHashMap());
            }
            distributeSubmitLockerDTO.getReturnMap().put("submitId", submitId);

        }
    }

    /**
     * Always throws: 0 gives the task error, 1 the reassign error, 2 the handover error, and any
     * other type falls back to the task lock error.
     */
    public static void throwSubmitException(Integer type) {
        switch (type) {
            case 0:
                throw ErrorCodeEnum.ATMC_SUBMIT_TASK_LOCK_ERROR.getBusinessException();
            case 1:
                throw ErrorCodeEnum.ATMC_SUBMIT_REASSIGN_LOCK_ERROR.getBusinessException();
            case 2:
                throw ErrorCodeEnum.ATMC_SUBMIT_HANDOVER_LOCK_ERROR.getBusinessException();
            default:
                throw ErrorCodeEnum.ATMC_SUBMIT_TASK_LOCK_ERROR.getBusinessException();
        }
    }

    /**
     * Returns 999 when the DTO is marked excluded, when the caller sent no submit id, or when no
     * row or stored id exists for the lock id. Otherwise it returns the stored id compared with
     * the caller's, which is 0 only when they are equal.
     */
    public static Integer checkSubmitRecord(DistributeSubmitLockerDTO distributeSubmitLockerDTO) {
        if (BooleanUtils.isTrue(distributeSubmitLockerDTO.getIsExclude())) {
            return 999;
        }
        if (distributeSubmitLockerDTO.getSubmitId() != null) {
            Integer dbSubmitId;
            if (distributeSubmitLockerDTO.isProject()) {
                PtmProjectCard ptmProjectCard = distributeSubmitLockerDTO.getPtmProjectCardMapper().selectById(distributeSubmitLockerDTO.getLockId());
                dbSubmitId = ptmProjectCard != null ? ptmProjectCard.getSubmitId() : null;
            } else {
                PtmBacklog ptmBacklog = distributeSubmitLockerDTO.getPtmBacklogMapper().selectById(distributeSubmitLockerDTO.getLockId());
                dbSubmitId = ptmBacklog != null ? ptmBacklog.getSubmitId() : null;
            }
            if (dbSubmitId == null) {
                return 999;
            }
            return dbSubmitId.compareTo(distributeSubmitLockerDTO.getSubmitId());
        }
        return 999;
    }

    public static boolean tryLock(Lock lock, TimeUnit timeUnit) throws InterruptedException {
        return lock.tryLock(LOCK_TIME, timeUnit);
    }

    public static void releaseLock(Lock lock) {
        try {
            lock.unlock();
        } catch (Exception e) {
            log.warn("unlock redis error:" + e.getMessage());
        }
    }


    public interface Action{
        void action();
    }

    public interface GetAction{
        Map action();
    }


}
