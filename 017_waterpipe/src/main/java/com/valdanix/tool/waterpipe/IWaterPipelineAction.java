package com.valdanix.tool.waterpipe;

/**
 * 遍历操作接口
 */
public interface IWaterPipelineAction {
    /**
     * 执行具体行为
     * @param pipeline 管线
     *
     * @return 是否停止遍历
     */
    boolean doAction(WaterPipeline pipeline);
}
