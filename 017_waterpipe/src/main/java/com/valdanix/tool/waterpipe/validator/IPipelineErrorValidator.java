package com.valdanix.tool.waterpipe.validator;

import com.valdanix.tool.waterpipe.WaterPipeline;

/**
 * 管线错误验证器
 */
public interface IPipelineErrorValidator {
    /**
     * 验证数据是否正确
     *
     * @param waterPipeline 需要验证的管线
     */
    PipelineError validate(WaterPipeline waterPipeline);

    /**
     * 验证的类型
     * 为{@link PipelineErrorType}中定义的几个类型的 "与"/"或" 组合后的值
     * 当组合后的值 &值 {@link PipelineErrorType}等于{@link PipelineErrorType}中定义的值说明该类型属于验证的类型
     */
    int getType();

    /**
     * True when getType shares any bit with types; for example 3 & 2 = 2 gives true.
     */
    default boolean isInType(int types) {
        return (getType() & types) > 0;
    }
}
