/*
 * String-keyed parameter map whose values may be single objects or arrays, read back as text. put
 * turns null values into "", and getString returns the value's toString, or for an array its first
 * element, with "" when the key is missing or the value is null. toString renders each entry as
 * key=value/ inside brackets and joins multi-element arrays as <<a^b>>. The numeric getters strip
 * commas and fall back to zero.
 */
package com.zendero.common.params;

import com.zendero.common.util.StringUtils;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;

public final
class ParamMap extends HashMap
{
    private static final long serialVersionUID = -4265543331593453887L;

    /**
     * Entry order follows HashMap iteration and is not fixed. Each entry, the last included, is
     * followed by /, so {a="1", b=[x,y]} gives [a=1/b=<<x^y>>/] in some order. A one-element array
     * shows just its element, and null array elements show as empty text.
     */
    public final
    synchronized String toString()
	{
        Iterator i = this.keySet().iterator();
        StringBuffer str = new StringBuffer();
        str.append("[");
        while (i.hasNext())
		{
            // Keys are cast to String, so a non-String key makes this throw ClassCastException.
            String key = (String)i.next();
            Object value = get(key);
			String strVal = "";
			if (value == null)
				strVal = "";
			else {
				Class cls = value.getClass();
				if (cls.isArray())
				{
					int len = Array.getLength(value);
					if (len == 0)
						strVal = "";
					else if (len == 1)
					{
						Object value0 = Array.get(value, 0);
						if (value0 == null)
							strVal = "";
						else 
							strVal = value0.toString();
					}
					else 
					{
						// multiple values are written as <<v1^v2^...>>
						StringBuffer buf = new StringBuffer();
						buf.append("<<");
						for (int pos = 0; pos < len; pos++)
						{
							Object item = Array.get(value, pos);
							if (item != null)
								buf.append(item.toString());
							if (pos < (len - 1))
								buf.append("^");
						}
						buf.append(">>");
						strVal = buf.toString();
					}
				} else {
					strVal = value.toString();
				}
			}
		    str.append(key + "=" + strVal);
			str.append("/");
		}
        str.append("]");
        return str.toString();
	}

    /**
     * Formats values as toString does but writes key= only for entries whose text is empty. Each
     * entry still adds /, so {a="1", b=""} gives [/b=/] or [b=//].
     */
    private synchronized
    String emptyEntriesString()
	{
        Iterator i = this.keySet().iterator();
        StringBuffer str = new StringBuffer();
        str.append("[");
        while (i.hasNext())
		{
            String key = (String)i.next();
            Object value = get(key);
			String strVal = "";
			if (value == null)
				strVal = "";
			else {
				Class cls = value.getClass();
				if (cls.isArray())
				{
					int len = Array.getLength(value);
					if (len == 0)
						strVal = "";
					else if (len == 1)
					{
						Object value0 = Array.get(value, 0);
						if (value0 == null)
							strVal = "";
						else 
							strVal = value0.toString();
					}
					else 
					{
						StringBuffer buf = new StringBuffer();
						buf.append("<<");
						for (int pos = 0; pos < len; pos++)
						{
							Object item = Array.get(value, pos);
							if (item != null)
								buf.append(item.toString());
							if (pos < (len - 1))
								buf.append("^");
						}
						buf.append(">>");
						strVal = buf.toString();
					}
				} else {
					strVal = value.toString();
				}
			}
			if (strVal.equals("")) {
		    	str.append(key + "=" + strVal);
			}
			str.append("/");
		}
        str.append("]");
        return str.toString();
	}

    /**
     * Copies each key with its value flattened to one string (first array element, or ""),
     * overwriting existing keys. It writes through super.put, so this class's put is bypassed.
     */
    private synchronized
    void copyFrom(ParamMap params)
	{
        Iterator i = params.keySet().iterator();
        while (i.hasNext())
		{
            String key = (String)i.next();
            super.put(key, params.getFirstString(key));
		}
	}

    /**
     * Stores "" in place of null, so a key put through this method is never mapped to null.
     */
    public final Object put(Object key, Object value)
	{
        if (value == null) value = "";
        return super.put(key, value);
	}

    /**
     * new Boolean(value) is true only for "true" in any letter case; missing or other values give
     * false.
     */
    private
    boolean getBoolean(String key)
	{
        String value = getFirstString(key);
        Boolean bool = Boolean.valueOf("false");
        try {
            bool = new Boolean(value);
		} catch (Exception e) {
		}
        return bool.booleanValue();
	}

    /**
     * Commas are stripped before parsing, so "1,234.5" gives 1234.5; empty, missing or unparsable
     * values give 0.0.
     */
    private
    double getDouble(String key)
	{
        String value = StringUtils.removeAll(getFirstString(key), ",");
        if (value.equals(""))
            return 0.0;
        double d = 0.0;
        try {
            d = Double.valueOf(value).doubleValue();
		} catch (Exception e) {
            d = 0.0;
		}
        return d;
	}

    /**
     * Rounds to float precision, then returns the result widened back to double.
     */
    private
    double getFloat(String key)
	{
        return (float)getDouble(key);
	}

    /**
     * Truncates toward zero through getDouble, so "12.9" gives 12 and "1,000" gives 1000.
     */
    private
    int getInt(String key)
	{
        return (int)getDouble(key);
	}

    /**
     * Parses a whole number after stripping commas; "12.5" fails Long.valueOf and gives 0, unlike
     * getInt.
     */
    private
    long getLong(String key)
	{
        String value = StringUtils.removeAll(getFirstString(key), ",");
        if (value.equals("")) return 0L;
        long num = 0L;
        try {
            num = Long.valueOf(value).longValue();
		} catch (Exception e) {
            num = 0L;
		}
        return num;
	}

    public final
    String getString(String key)
	{
        return getFirstString(key);
	}

    // returns the value, or the first element of an array value; "" when missing
    private
    String getFirstString(String key)
	{
        Object objValue = null;
		Object value1 = null;
        try {
            objValue = super.get(key);
            // A missing key or null value throws NullPointerException here, which the catch turns
            // into "".
            Class cls = objValue.getClass();
            if (cls.isArray())
			{
                int len = Array.getLength(objValue);
				if (len == 0)
					return "";
				else
				{
					value1 = Array.get(objValue, 0);
					if (value1 == null)
						return "";
					else
						return value1.toString();
				}
            }
            else 
				return objValue.toString();
		} catch (Exception e) {
			return "";
		}        
	}
}
