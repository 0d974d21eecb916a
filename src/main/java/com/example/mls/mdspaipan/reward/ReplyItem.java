/*
 * Package-private holder for one reply; displayName starts as "网友".
 */
package com.example.mls.mdspaipan.reward;

//一条回复
public class ReplyItem
{
    String userId;
    String content;
    long time;  //毫秒
    int more;
    int read;
    String displayName = "网友";
}
