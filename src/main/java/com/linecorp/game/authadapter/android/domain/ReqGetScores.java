package com.linecorp.game.authadapter.android.domain;

/**
 * A ranking request inside a merged request.
 */
public class ReqGetScores extends ReqBase {
}
