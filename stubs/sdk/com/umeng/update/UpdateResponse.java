/*
 * Stand-in for Umeng's UpdateResponse: the details of an available update. The stand-in update
 * check never finds one, so the app only passes this type through.
 */
package com.umeng.update;

public class UpdateResponse {
}
