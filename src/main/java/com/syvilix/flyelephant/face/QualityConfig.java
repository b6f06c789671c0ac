/*
 * Immutable set of face-quality thresholds: blur, an allowed illumination range, per-region
 * occlusion limits and one head angle. Paired regions share one stored value. Left and right eye,
 * left and right contour, and pitch, yaw and roll therefore always return the same number.
 */
package com.syvilix.flyelephant.face;

/**
 * 一个质量等级的人脸检测阈值, 类型与FaceConfig一致
 */
public class QualityConfig {

    private final float blur;
    private final float minIllum;
    private final float maxIllum;
    private final float eyeOcclusion;
    private final float noseOcclusion;
    private final float mouseOcclusion;
    private final float contourOcclusion;
    private final float chinOcclusion;
    private final int angle;

    /**
     * The constructor is package-private, so instances come only from code in this package, such
     * as QualityConfigManager.
     */
    QualityConfig(float blur, float minIllum, float maxIllum, float eyeOcclusion, float noseOcclusion,
                  float mouseOcclusion, float contourOcclusion, float chinOcclusion, int angle) {
        this.blur = blur;
        this.minIllum = minIllum;
        this.maxIllum = maxIllum;
        this.eyeOcclusion = eyeOcclusion;
        this.noseOcclusion = noseOcclusion;
        this.mouseOcclusion = mouseOcclusion;
        this.contourOcclusion = contourOcclusion;
        this.chinOcclusion = chinOcclusion;
        this.angle = angle;
    }

    public float getBlur() {
        return blur;
    }

    public float getMinIllum() {
        return minIllum;
    }

    public float getMaxIllum() {
        return maxIllum;
    }

    /**
     * Left and right eye both read eyeOcclusion, so no grade can give them different limits.
     */
    public float getLeftEyeOcclusion() {
        return eyeOcclusion;
    }

    public float getRightEyeOcclusion() {
        return eyeOcclusion;
    }

    public float getNoseOcclusion() {
        return noseOcclusion;
    }

    public float getMouseOcclusion() {
        return mouseOcclusion;
    }

    public float getLeftContourOcclusion() {
        return contourOcclusion;
    }

    public float getRightContourOcclusion() {
        return contourOcclusion;
    }

    public float getChinOcclusion() {
        return chinOcclusion;
    }

    /**
     * Pitch, yaw and roll all return angle. For example, the normal grade gives 20 for each.
     */
    public int getPitch() {
        return angle;
    }

    public int getYaw() {
        return angle;
    }

    public int getRoll() {
        return angle;
    }
}
