/*
 * Single-method callback that implementers use to handle a back action.
 */
package com.drametro.libs.i;

/**
 * 返回监听
 */
public interface GoBackListener {
	public void goBack();
}
