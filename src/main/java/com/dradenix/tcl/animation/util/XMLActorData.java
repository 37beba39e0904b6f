package com.dradenix.tcl.animation.util;

/**
 * 与xml配置文件中actor节点数据对应的类。
 */
public class XMLActorData {
}
