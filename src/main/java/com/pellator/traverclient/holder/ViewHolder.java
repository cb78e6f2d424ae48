/*
 * Base holder whose only state is an int type tag; most subclasses set it in their constructors,
 * and otherwise it stays 0.
 */
package com.pellator.traverclient.holder;

public class ViewHolder {
    public int type;
}
