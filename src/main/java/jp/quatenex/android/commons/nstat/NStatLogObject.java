/*
 * Logs statistics events at verbose level under the name "nStat": one line when an event is
 * registered and one when it is sent.
 */
package jp.quatenex.android.commons.nstat;

import jp.quatenex.android.commons.lang.LogObject;

/** The log of the statistics events. */
public class NStatLogObject extends LogObject {
    public NStatLogObject() {
        super("nStat");
    }

    public void nstatRegistered(Event event) {
        verbose("registered " + event);
    }

    public void nstatSended(Event event) {
        verbose("sent " + event);
    }
}
