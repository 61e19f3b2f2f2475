/*
 * Serializable holder of a number, a name and a description.
 */
package com.velvitor.client;

import com.google.gwt.user.client.rpc.IsSerializable;

public class QueryData implements IsSerializable
{
    public int no;
    public String name;
    public String desc;
}
