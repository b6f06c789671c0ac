// Stand-in for the Baidu face SDK FaceStatusNewEnum: how a liveness run ended.
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK, DetectRemindCodeTimeout
}
