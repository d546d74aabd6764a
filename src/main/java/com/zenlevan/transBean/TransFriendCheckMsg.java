package com.zenlevan.transBean;

/**
 * 查询好友验证消息。No fields: the server answers with the pending requests to me
 * (AddF_AutoFriendBean.list) and the unacknowledged answers to my requests (AddF_RetuenBean.list).
 */
public class TransFriendCheckMsg {
}
