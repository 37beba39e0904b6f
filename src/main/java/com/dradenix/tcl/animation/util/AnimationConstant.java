package com.dradenix.tcl.animation.util;

/**
 * 天气动画共用常量定义
 */
public final class AnimationConstant {

}
