package com.veltetor;

/**
 * 标记接口：实现它的类（多为JSON实体）保留类名和成员名，不被混淆。
 */
public interface INoProGuard {
}
