/*
 * Reply listing posted messages: a status string and a list of Result items with sender, title,
 * content, time, picture paths and counters.
 */
package com.dalvetra.teacher.bean;

import java.util.List;

public class UserInfo {
    public String status;

    public List<Result> result;

    /**
     * Static, so items can be built without an outer instance.
     */
    public static class Result {
        public String send_content;
        public String send_title;
        public String send_time;
        public String zan;
        public String sender_id;
        public String zhuang;
        public String[] picPath;
        public String comments_num;
        public String message_type_name;
        public String message_id;
        public String sender_name;
        public String message_type;
        public String sender_head;
    }

}
