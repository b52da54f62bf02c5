/*
 * Mutable holder of a name, a value and an untyped item list, created only within this package.
 */
package com.linecorp.mobilesec.litmus;

import java.util.ArrayList;
import java.util.List;

public final class ChannelInfo {
    ChannelInfo() {
    }

    public String name;
    public String value;
    public List items = new ArrayList();
}
