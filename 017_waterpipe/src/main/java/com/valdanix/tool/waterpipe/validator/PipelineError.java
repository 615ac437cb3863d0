/*
 * Immutable pair of a pipeline and an int whose bits combine several error types, so one error can
 * carry more than one type.
 */
package com.valdanix.tool.waterpipe.validator;

import com.valdanix.tool.waterpipe.WaterPipeline;

/**
 * 管线错误：出错的管线及其错误类型（{@link PipelineErrorType}中各值的"或"组合）
 */
public class PipelineError {
    private final WaterPipeline pipeline;
    private final int types;

    public PipelineError(WaterPipeline pipeline, int types) {
        this.pipeline = pipeline;
        this.types = types;
    }

    public WaterPipeline getPipeline() {
        return pipeline;
    }

    public int getTypes() {
        return types;
    }
}
