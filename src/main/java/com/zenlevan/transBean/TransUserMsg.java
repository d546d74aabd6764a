package com.zenlevan.transBean;

import com.zenlevan.chat.ChatBuilder;

/**
 * 自己的资料(本地保存的, 见 UserMsgMgr): 与 TransFriendInformation 的各项相同, 只是昵称、地址、签名是解码后的文字
 */
public class TransUserMsg extends ChatBuilder.TransFriendInformation {
}
