/*
 * Stand-in for Umeng's feedback Conversation: the thread of feedback messages. SettingFragment
 * only keeps the agent's default conversation, so it has no members.
 */
package com.umeng.fb.model;

public class Conversation {
}
