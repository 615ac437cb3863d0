/*
 * Defines error kinds as single-bit flags, plus a builder that ORs and masks them into one int
 * that validators test with a bitwise AND.
 */
package com.valdanix.tool.waterpipe.validator;

/**
 * 管线错误类型
 */
public class PipelineErrorType {
    /**
     * 负坡
     */
    public static final int INVERSE_SLOPE = 1;
    /**
     * 大管进小管：管线前后管径内径逐渐缩小
     */
    public static final int LARGE_IN_SMALL = 1 << 1;
    /**
     * 倒流：在流向发生了变化
     */
    public static final int DOWN_FLOW = 1 << 2;
    /**
     * 所有类型
     */
    public static final int ALL = 0xffff;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int types = 0;

        public Builder all() {
            // Overwrites earlier choices, so call it before withOutType.
            this.types = PipelineErrorType.ALL;
            return this;
        }

        public Builder withType(int type) {
            // Bits above ALL are dropped; e.g. withType(1).withType(4) gives 5.
            this.types |= (PipelineErrorType.ALL & type);
            return this;
        }

        public Builder withOutType(int type) {
            // Clears the given bits; e.g. all().withOutType(2) gives 0xfffd.
            this.types &= (PipelineErrorType.ALL & ~type);
            return this;
        }

        public int build() {
            return this.types;
        }
    }
}
