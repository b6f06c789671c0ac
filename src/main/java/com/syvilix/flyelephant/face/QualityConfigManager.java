/*
 * Lazily created, process-wide holder of the QualityConfig for one quality grade. readQualityFile
 * must run before getConfig, which returns null until then. Each call replaces the previous
 * config.
 */
package com.syvilix.flyelephant.face;

import android.content.Context;

import com.syvilix.flyelephant.config.C;

/**
 * 按质量等级(C.QUALITY_*)提供人脸检测阈值
 */
public class QualityConfigManager {

    private static QualityConfigManager instance;
    private QualityConfig config;

    public static synchronized QualityConfigManager getInstance() {
        if (instance == null) {
            instance = new QualityConfigManager();
        }
        return instance;
    }

    //读取等级对应的阈值: 模糊度, 最低/最高光照, 眼/鼻/嘴/脸颊/下巴遮挡, 头部角度; 自定义按正常
    public void readQualityFile(Context context, int qualityGrade) {
        switch (qualityGrade) {
            case C.QUALITY_LOW:
                config = new QualityConfig(0.8f, 30f, 240f, 0.8f, 0.75f, 0.75f, 0.8f, 0.7f, 30);
                break;
            case C.QUALITY_HIGH:
                config = new QualityConfig(0.5f, 50f, 200f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 15);
                break;
            // Every grade other than C.QUALITY_LOW and C.QUALITY_HIGH lands here. It gets blur
            // 0.6, illumination 40 to 220 and angle 20.
            default:
                config = new QualityConfig(0.6f, 40f, 220f, 0.6f, 0.5f, 0.5f, 0.6f, 0.5f, 20);
                break;
        }
    }

    public QualityConfig getConfig() {
        return config;
    }
}
