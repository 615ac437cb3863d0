package com.valdanix.tool.waterpipe;

/**
 * 管网节点
 */
public interface IWaterNode {
}
