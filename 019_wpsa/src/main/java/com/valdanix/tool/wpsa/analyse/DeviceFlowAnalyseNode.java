/*
 * Models a tree of devices for flow analysis: each node holds a measured value, child nodes, and
 * the upstream lines whose flag it sets through IActiveStatus. calStatus runs from the root. A
 * closed node deactivates its lines and forces every descendant closed and not operable, while an
 * open node recurses first and then activates its lines. cal then sets calValue on each node, so
 * calStatus should run first so that closures reach the descendants.
 */
package com.valdanix.tool.wpsa.analyse;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class DeviceFlowAnalyseNode<T extends IActiveStatus> {
    private List<T> upstreamLines = new ArrayList<>();
    private List<DeviceFlowAnalyseNode<T>> children = new ArrayList<>();
    private Double value;
    private Double calValue;
    private boolean isOpen = true;
    private boolean canBeOperate = true;
    private String deviceId;

    public void calStatus() {
        if (!isOpen) {
            closeSubDevice();
        } else {
            if (children != null) {
                for (DeviceFlowAnalyseNode<T> child : children) {
                    child.calStatus();
                }
            }
            if (upstreamLines != null) {
                for (T line : upstreamLines) {
                    line.setActive(true);
                }
            }
        }
    }

    /**
     * Each child is marked closed before the recursion, so its lines go inactive even if it was
     * open.
     */
    private void closeSubDevice() {
        if (upstreamLines != null) {
            for (T line : upstreamLines) {
                line.setActive(false);
            }
        }
        if (children != null) {
            for (DeviceFlowAnalyseNode<T> child : children) {
                child.setCanBeOperate(false);
                child.setOpen(false);
                child.closeSubDevice();
            }
        }
    }

    public void cal() {
        if (!isOpen) {
            this.calValue = value;
        } else {
            this.calValue = value - getMinusValue();
        }
        if (children != null) {
            for (DeviceFlowAnalyseNode<T> deviceFlow : children) {
                deviceFlow.cal();
            }
        }
    }

    /**
     * Sums the values of the nearest closed descendants on each branch and stops at them; an open
     * child adds only what lies below it. Example: closed child A (3) and open child B with closed
     * child C (2) give 5, so an open node of value 10 gets calValue 5.
     */
    public Double getMinusValue() {
        Double value = 0.0;
        if (children != null) {
            for (DeviceFlowAnalyseNode<T> child : children) {
                if (!child.isOpen) {
                    value += child.value;
                } else {
                    value += child.getMinusValue();
                }
            }
        }
        return value;
    }

    public void addChild(DeviceFlowAnalyseNode<T> child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }
    public void addUpstreamLine(T line){
        if(upstreamLines==null){
            upstreamLines=new ArrayList<>();
        }
        upstreamLines.add(line);
    }
}
