// Stand-in for the Baidu face SDK LivenessTypeEnum: the liveness actions the user is asked to perform.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth, HeadUp, HeadDown
}
