/*
 * Defines three integer environment codes and an annotation that restricts an int to them.
 */
package com.syvilix.flyelephant.config;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 环境类型，标识当前所处的环境
 */
public class Environment {

public static final int DEBUG =0;

public static final int TOBE_PRODUCT = 1;

public static final int PRODUCT = 2;

@IntDef({DEBUG,TOBE_PRODUCT,PRODUCT})
@Retention(RetentionPolicy.SOURCE)
public @interface ENV {}


}
