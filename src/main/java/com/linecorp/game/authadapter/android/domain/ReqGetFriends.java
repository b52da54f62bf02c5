package com.linecorp.game.authadapter.android.domain;

/**
 * A friends request inside a merged request; its fields go as the query.
 */
public class ReqGetFriends {
}
