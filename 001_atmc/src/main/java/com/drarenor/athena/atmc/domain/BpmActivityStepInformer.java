/*
 * Holds the notices to forward before and after a BPM activity step.
 */
package com.drarenor.athena.atmc.domain;

import lombok.Data;

import java.util.List;

@Data
public class BpmActivityStepInformer {
    /**
     * 节点前转发
     */
    private List<SignNotice> signBefore;

    /**
     * 节点后转发
     */
    private List<SignNotice> signAfter;
}
