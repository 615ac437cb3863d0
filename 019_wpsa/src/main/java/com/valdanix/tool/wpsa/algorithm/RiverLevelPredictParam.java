/*
 * Holds six settings for a rainfall-driven level model, each set to a default when constructed and
 * replaceable through setters. Equality, hashing and the text form all cover every one of the six
 * fields. canEqual lets equals stay symmetric when a subclass overrides it. The boxed Double
 * fields compare with Double.equals, so NaN matches NaN and 0.0 differs from -0.0.
 */
package com.valdanix.tool.wpsa.algorithm;

/**
 * 雨洪模拟： 降雨模拟水位变化配置
 */
public class RiverLevelPredictParam {
    /**
     * The boxed fields can be set to null; equals and hashCode handle that case explicitly.
     */
    private Double rainRate = 0.02;
    private Double recedesRate = 0.009;
    private Double recedesMulRate = 0.6;
    private Double baseLevel = 3.8;
    private Double delta = 1.5;
    private int mu = 10;

    public Double getRainRate() {
        return rainRate;
    }

    public Double getRecedesRate() {
        return recedesRate;
    }

    public Double getRecedesMulRate() {
        return recedesMulRate;
    }

    public Double getBaseLevel() {
        return baseLevel;
    }

    public Double getDelta() {
        return delta;
    }

    public int getMu() {
        return mu;
    }

    public void setRainRate(Double rainRate) {
        this.rainRate = rainRate;
    }

    public void setRecedesRate(Double recedesRate) {
        this.recedesRate = recedesRate;
    }

    public void setRecedesMulRate(Double recedesMulRate) {
        this.recedesMulRate = recedesMulRate;
    }

    public void setBaseLevel(Double baseLevel) {
        this.baseLevel = baseLevel;
    }

    public void setDelta(Double delta) {
        this.delta = delta;
    }

    public void setMu(int mu) {
        this.mu = mu;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RiverLevelPredictParam)) return false;
        final RiverLevelPredictParam other = (RiverLevelPredictParam) o;
        // This asks the other object whether it accepts this one, so a subclass that narrows
        // canEqual will not be equal to a plain instance.
        if (!other.canEqual(this)) return false;
        // The primitive mu is compared first, a cheap check before the boxed fields.
        if (this.getMu() != other.getMu()) return false;
        final Object thisRainRate = this.getRainRate();
        final Object otherRainRate = other.getRainRate();
        // Two nulls count as equal; otherwise Double.equals decides.
        if (thisRainRate == null ? otherRainRate != null : !thisRainRate.equals(otherRainRate)) return false;
        final Object thisRecedesRate = this.getRecedesRate();
        final Object otherRecedesRate = other.getRecedesRate();
        if (thisRecedesRate == null ? otherRecedesRate != null : !thisRecedesRate.equals(otherRecedesRate))
            return false;
        final Object thisRecedesMulRate = this.getRecedesMulRate();
        final Object otherRecedesMulRate = other.getRecedesMulRate();
        if (thisRecedesMulRate == null ? otherRecedesMulRate != null : !thisRecedesMulRate.equals(otherRecedesMulRate))
            return false;
        final Object thisBaseLevel = this.getBaseLevel();
        final Object otherBaseLevel = other.getBaseLevel();
        if (thisBaseLevel == null ? otherBaseLevel != null : !thisBaseLevel.equals(otherBaseLevel)) return false;
        final Object thisDelta = this.getDelta();
        final Object otherDelta = other.getDelta();
        if (thisDelta == null ? otherDelta != null : !thisDelta.equals(otherDelta)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof RiverLevelPredictParam;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result × 59 plus its hash, so field order changes the value, and
        // every null field adds 43.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getMu();
        final Object rainRate = this.getRainRate();
        result = result * PRIME + (rainRate == null ? 43 : rainRate.hashCode());
        final Object recedesRate = this.getRecedesRate();
        result = result * PRIME + (recedesRate == null ? 43 : recedesRate.hashCode());
        final Object recedesMulRate = this.getRecedesMulRate();
        result = result * PRIME + (recedesMulRate == null ? 43 : recedesMulRate.hashCode());
        final Object baseLevel = this.getBaseLevel();
        result = result * PRIME + (baseLevel == null ? 43 : baseLevel.hashCode());
        final Object delta = this.getDelta();
        result = result * PRIME + (delta == null ? 43 : delta.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // All six current values are printed, including nulls, in field order.
        return "RiverLevelPredictParam(rainRate=" + this.getRainRate() + ", recedesRate=" + this.getRecedesRate() + ", recedesMulRate=" + this.getRecedesMulRate() + ", baseLevel=" + this.getBaseLevel() + ", delta=" + this.getDelta() + ", mu=" + this.getMu() + ")";
    }
}
