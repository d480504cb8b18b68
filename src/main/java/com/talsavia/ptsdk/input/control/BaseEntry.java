/*
 * Base record for input entries, holding a name and an integer type tag that the subclasses here
 * set to 1 or 2.
 */
package com.talsavia.ptsdk.input.control;

public class BaseEntry
{
    public String name;
    public int type = 0;
    
    public BaseEntry()
    {
        super();
    }
}
