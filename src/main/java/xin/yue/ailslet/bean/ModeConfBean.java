/*
 * Describes a mode configuration as a tree of three parts. The first is an algorithm string. The
 * second is an InfusionBean holding infusion limits, a metabolism model string, and time-keyed
 * lists of basal rates and sensitivity coefficients. The third is a SugarControlBean holding a
 * pause threshold, time-keyed target ranges, carb factors and one preprandial range. Every value
 * is a String, so parsing is left to callers. Only algorithm, the two restriction limits and
 * pauseThreshold read back as "" when null; the other getters can return null. Every class in the
 * tree implements Serializable.
 */
package xin.yue.ailslet.bean;

import java.io.Serializable;
import java.util.List;

public class ModeConfBean implements Serializable {
    private String algorithm;//算法
    /**
     * Can be null; callers reach the infusion limits and lists through this object.
     */
    private InfusionBean infusion;//注射模式配置
    /**
     * Has no default, so getSugarControl returns null until it is set.
     */
    private SugarControlBean sugarControl;

    public SugarControlBean getSugarControl() {
        return sugarControl;
    }

    public void setSugarControl(SugarControlBean sugarControl) {
        this.sugarControl = sugarControl;
    }

    public InfusionBean getInfusion() {
        return infusion;
    }

    public void setInfusion(InfusionBean infusion) {
        this.infusion = infusion;
    }

    /**
     * A null algorithm reads as "", so callers can compare or display it without a null check. To
     * them, a value set to "" and a value never set look the same.
     */
    public String getAlgorithm() {
        if (algorithm == null) {
            return "";
        }
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public static class InfusionBean implements Serializable {
        private InfusionRestrictionBean infusionRestriction;//输注限制
        /**
         * Starts as "" for a new instance. setInsulinMetabolismModel(null) can still make it null,
         * because the getter adds no check.
         */
        private String insulinMetabolismModel = "";//胰岛素代谢模型参数
        /**
         * Holds one entry per time slot. The getter returns this same list without copying or
         * sorting it, so callers see the list they set, in its original order.
         */
        private List<BasicInsulinRateBean> basicInsulinRate;//基础胰岛素输注率
        private List<InsulinSensitivityCoefficientBean> insulinSensitivityCoefficient;//胰岛素敏感系数序列

        public InfusionRestrictionBean getInfusionRestriction() {
            return infusionRestriction;
        }

        public void setInfusionRestriction(InfusionRestrictionBean infusionRestriction) {
            this.infusionRestriction = infusionRestriction;
        }

        public String getInsulinMetabolismModel() {
            return insulinMetabolismModel;
        }

        public void setInsulinMetabolismModel(String insulinMetabolismModel) {
            this.insulinMetabolismModel = insulinMetabolismModel;
        }

        public List<BasicInsulinRateBean> getBasicInsulinRate() {
            return basicInsulinRate;
        }

        public void setBasicInsulinRate(List<BasicInsulinRateBean> basicInsulinRate) {
            this.basicInsulinRate = basicInsulinRate;
        }

        public List<InsulinSensitivityCoefficientBean> getInsulinSensitivityCoefficient() {
            return insulinSensitivityCoefficient;
        }

        public void setInsulinSensitivityCoefficient(List<InsulinSensitivityCoefficientBean> insulinSensitivityCoefficient) {
            this.insulinSensitivityCoefficient = insulinSensitivityCoefficient;
        }

        /**
         * Holds two limits together. The empty constructor leaves both null, and the getters turn
         * null into "".
         */
        public static class InfusionRestrictionBean implements Serializable {
            private String maximumBaseRate;//最大基础速率
            private String maximumInfusionVolume;//最大累计输注量

            public InfusionRestrictionBean() {

            }

            /**
             * Fills both limits at once. For example new InfusionRestrictionBean("2", "50") reads
             * back as "2" and "50".
             */
            public InfusionRestrictionBean(String maximumBaseRate, String maximumInfusionVolume) {
                this.maximumBaseRate = maximumBaseRate;
                this.maximumInfusionVolume = maximumInfusionVolume;
            }

            public String getMaximumBaseRate() {
                if (maximumBaseRate == null) {
                    return "";
                }
                return maximumBaseRate;
            }

            public void setMaximumBaseRate(String maximumBaseRate) {
                this.maximumBaseRate = maximumBaseRate;
            }

            public String getMaximumInfusionVolume() {
                if (maximumInfusionVolume == null) {
                    return "";
                }
                return maximumInfusionVolume;
            }

            public void setMaximumInfusionVolume(String maximumInfusionVolume) {
                this.maximumInfusionVolume = maximumInfusionVolume;
            }
        }

        /**
         * One time slot with its rate, both kept as text; nothing here checks the format of
         * either.
         */
        public static class BasicInsulinRateBean implements Serializable {
            private String time;//时间
            private String rate;//速率

            public BasicInsulinRateBean() {
            }

            public BasicInsulinRateBean(String time, String rate) {
                this.time = time;
                this.rate = rate;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getRate() {
                return rate;
            }

            public void setRate(String rate) {
                this.rate = rate;
            }
        }

        /**
         * Same shape as BasicInsulinRateBean, with a coefficient in place of the rate.
         */
        public static class InsulinSensitivityCoefficientBean implements Serializable {
            private String time;//时间
            private String coefficient;//胰岛素敏感系数

            public InsulinSensitivityCoefficientBean() {
            }

            public InsulinSensitivityCoefficientBean(String time, String coefficient) {
                this.time = time;
                this.coefficient = coefficient;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getCoefficient() {
                return coefficient;
            }

            public void setCoefficient(String coefficient) {
                this.coefficient = coefficient;
            }
        }
    }

    /**
     * Glucose-control settings. Only pauseThreshold gets the null-to-"" default; the lists and the
     * preprandial range stay null until set.
     */
    public static class SugarControlBean implements Serializable {
        private String pauseThreshold;
        private List<TargetBloodGlucoseRangeBean> targetBloodGlucoseRange;
        private PreprandialBloodGlucoseBean preprandialBloodGlucose;
        private List<CarbFactorBean> carbFactor;

        public String getPauseThreshold() {
            if (pauseThreshold == null) {
                return "";
            }
            return pauseThreshold;
        }

        public void setPauseThreshold(String pauseThreshold) {
            this.pauseThreshold = pauseThreshold;
        }

        public List<TargetBloodGlucoseRangeBean> getTargetBloodGlucoseRange() {
            return targetBloodGlucoseRange;
        }

        public void setTargetBloodGlucoseRange(List<TargetBloodGlucoseRangeBean> targetBloodGlucoseRange) {
            this.targetBloodGlucoseRange = targetBloodGlucoseRange;
        }

        public PreprandialBloodGlucoseBean getPreprandialBloodGlucose() {
            return preprandialBloodGlucose;
        }

        public void setPreprandialBloodGlucose(PreprandialBloodGlucoseBean preprandialBloodGlucose) {
            this.preprandialBloodGlucose = preprandialBloodGlucose;
        }

        public List<CarbFactorBean> getCarbFactor() {
            return carbFactor;
        }

        public void setCarbFactor(List<CarbFactorBean> carbFactor) {
            this.carbFactor = carbFactor;
        }

        /**
         * A time slot paired with a factor, built the same way as the other time-keyed entries.
         */
        public static class CarbFactorBean implements Serializable {
            private String time;//时间
            private String factor;//碳水系数

            public CarbFactorBean() {
            }

            public CarbFactorBean(String time, String factor) {
                this.time = time;
                this.factor = factor;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getFactor() {
                return factor;
            }

            public void setFactor(String factor) {
                this.factor = factor;
            }
        }

        /**
         * A single lower and upper pair with no time, unlike TargetBloodGlucoseRangeBean. Nothing
         * checks that lower is below upper.
         */
        public static class PreprandialBloodGlucoseBean implements Serializable {
            private String lower;//下限
            private String upper;//上限

            public PreprandialBloodGlucoseBean() {
            }

            public PreprandialBloodGlucoseBean(String lower, String upper) {
                this.lower = lower;
                this.upper = upper;
            }

            public String getLower() {
                return lower;
            }

            public void setLower(String lower) {
                this.lower = lower;
            }

            public String getUpper() {
                return upper;
            }

            public void setUpper(String upper) {
                this.upper = upper;
            }
        }

        /**
         * One time slot with its own lower and upper bounds. The schedule is the list of these
         * entries held in targetBloodGlucoseRange.
         */
        public static class TargetBloodGlucoseRangeBean implements Serializable {
            private String time;//时间
            private String lower;//下限
            private String upper;//上限

            public TargetBloodGlucoseRangeBean() {
            }

            /**
             * Arguments go in the order time, lower, upper. Values passed in swapped order are
             * stored exactly as given.
             */
            public TargetBloodGlucoseRangeBean(String time, String lower, String upper) {
                this.time = time;
                this.lower = lower;
                this.upper = upper;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getLower() {
                return lower;
            }

            public void setLower(String lower) {
                this.lower = lower;
            }

            public String getUpper() {
                return upper;
            }

            public void setUpper(String upper) {
                this.upper = upper;
            }
        }
    }
}
