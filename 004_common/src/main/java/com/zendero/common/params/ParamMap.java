package com.zendero.common.params;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 파라미터 관리 클래스로 내부적으로 Map을 사용한다.<br>
 * get()메소드를 호출할때 굳이 object를 형변환을 해야 하는 문제를 해소하였다.<br>
 */
public final class ParamMap extends HashMap
{
    private static final long serialVersionUID = -4265543331593453887L;

    /**
     * ParamMap에 저장되어 있는 Objects을 문자열로 표시하여 준다.
     */
    public final synchronized String toString() 
    {
		//------------------------------------------------------------------------
		String result = "";
		String value = "";
		Iterator it = null;
		Class JType = null;
		//------------------------------------------------------------------------
		StringBuffer Buf = new StringBuffer();
		it = keySet().iterator(); 
		Buf.append("["); 
		while(it.hasNext()) { 
			String key = (String)it.next();
			Object valueo = get(key); 
			if ( valueo == null ) {
				value = "";
			} else {
				JType = valueo.getClass();
				if (JType.isArray() ) {
					int max = java.lang.reflect.Array.getLength(valueo);
					if ( max == 0) {
						value = "";
					} else if ( max == 1) {
						Object obj = java.lang.reflect.Array.get(valueo, 0);
						if (obj == null ) {
							value = "";
						} else {
							value = obj.toString();
						}
					} else {
						StringBuffer ret = new StringBuffer();
						ret.append("<<");
						for( int i = 0; i < max; i++) { 
							Object obj = java.lang.reflect.Array.get(valueo, i);
							if (obj != null ) {
								ret.append(obj.toString());
							}
							if ( i < max-1) {
								ret.append("^");
							}
						}
						ret.append(">>");
						value = ret.toString();
					}
				} else {
					value = valueo.toString();
				}
			}
			result = key + "=" + value;
			Buf.append(result);
			Buf.append("/");
		}
		Buf.append("]"); 
		return Buf.toString();
	}


    /**
     * value가 ""인 값만 describe한다.
     * @return
     * ParamMap에 저장되어 있는 값 중 value가 ""인 값만 표시한 문자열
     */
    private synchronized String describeEmptyValues() {
		//------------------------------------------------------------------------
		String result = "";
		String value = "";
		Iterator it = null;
		Class JType = null;
		//------------------------------------------------------------------------
		StringBuffer Buf = new StringBuffer();
		it = keySet().iterator(); 
		Buf.append("["); 
		while(it.hasNext()) { 
			String key = (String)it.next();
			Object valueo = get(key); 
			if ( valueo == null ) {
				value = "";
			} else {
				JType = valueo.getClass();
				if (JType.isArray() ) {
					int max = java.lang.reflect.Array.getLength(valueo);
					if ( max == 0) {
						value = "";
					} else if ( max == 1) {
						Object obj = java.lang.reflect.Array.get(valueo, 0);
						if (obj == null ) {
							value = "";
						} else {
							value = obj.toString();
						}
					} else {
						StringBuffer ret = new StringBuffer();
						ret.append("<<");
						for( int i = 0; i < max; i++) { 
							Object obj = java.lang.reflect.Array.get(valueo, i);
							if (obj != null ) {
								ret.append(obj.toString());
							}
							if ( i < max-1) {
								ret.append("^");
							}
						}
						ret.append(">>");
						value = ret.toString();
					}
				} else {
					value = valueo.toString();
				}
			}
			if ( value.equals("")) {
				result = key + "=" + value;
				Buf.append(result);
			}
			Buf.append("/");
		}
		Buf.append("]"); 
		return Buf.toString();
	}
	
    /**
     * 다른 ParamMap의 값을 문자열로 변환하여 복사한다.
     * @param params
     */
    private synchronized void copyFrom( final com.zendero.common.params.ParamMap params) {
		//------------------------------------------------------------------------
		java.util.Iterator it = null;
		String key = null;
		//------------------------------------------------------------------------
		it = params.keySet().iterator(); 
		while(it.hasNext()) { 
			key = (String)it.next();	
			super.put(key,params.stringValue(key));		
		}
	}
	
    /**
     * super.put()을  오버라이딩한다.
     * Object의 key, _value 값을 super.put 한다. null 값은 ""로 저장한다.
     * @param key
     * @param _value
     */
    public final Object put(Object key,Object _value) {
		if(_value ==null){
			_value= "";
		}
		
		return super.put(key,_value);
	}
	
    /**
     * key값을 받아 value값을 Boolean로 형변환 하여 리턴한다.<br>
     * object값을 형변환 해서 값을 읽어오는데 형변환 오류 발생시는 false값을 리턴한다. 
     * @param key
     * @return
     */
    private boolean getBoolean(final String key){
		boolean result = false;
		String gvalue = "";
		gvalue = this.stringValue(key);
	    try{
	       result = new Boolean(gvalue).booleanValue();
	    }catch (Exception e){
	    	result = false;
	    }
		return result;
	}
    /**
     * key값을 받아 double로 형변환하여 리턴한다.<br>
     * object값을 형변환 해서 값을 읽어오는데 형변환 오류 발생시는 0.0을 리턴한다. 
     * @param key
     * @return double
     */
    private double getDouble(final String key) {
		double result = 0.0;
		String gvalue = "";
		gvalue = this.stringValue(key);
		gvalue = com.zendero.common.util.StringUtils.removeAll(gvalue,",");
		if(gvalue.equals("")) {
			return 0;
		}
	    try{
	       result = Double.valueOf(gvalue).doubleValue();
	    }catch (Exception e){
	    	result = 0.0;
	    }
		return result;
	}
    /**
     * key값을 받어 float로 형변환하여 리턴한다.
     * @param key
     * @return float
     */
    private double getFloat(final String key){
		return (float)this.getDouble(key);
	}
    /**
     * key값을 받아 int로 형변환하여 리턴한다.
     * @param key
     * @return int
     */
    private int getInt(final String key) {
		return (int)this.getDouble(key);
	}
    /**
     * key값을 받아 long로 형변환하여 리턴한다.
     * @param key
     * @return long
     */
    private long getLong(final String key){
		long result = 0L;
		String gvalue = "";
		gvalue = this.stringValue(key);
		gvalue = com.zendero.common.util.StringUtils.removeAll(gvalue,",");
		if(gvalue.equals("")) {
			return 0;
		}
	    try{
	       result = Long.valueOf(gvalue).longValue();
	    }catch (Exception e){
	    	result = 0;
	    }
		return result;
	}
    /**
     * key값을 받아 String로 변환하여 리턴한다.<br>
     * object값을 String로 형변환 해서 값을 읽어오는데 형변환 오류 발생시는 ""을 리턴한다. 
     * @param key
     * @return String
     */
    public final String getString(final String key){
   		String value = null;
		value = this.stringValue(key);
		return value;
    }
    /**
     * key값을 받아 String로 변환하여 리턴한다. 배열이면 첫 번째 요소를 사용한다.<br>
     * 값이 없거나 오류 발생시는 ""을 리턴한다. 
     * @param key
     * @return String
     */    
    private String stringValue(final String key){
		String stValue = null;
		Object jObject = null;
		Class JType = null;
		try { 
			jObject = get(key); 
			JType = jObject.getClass(); 
			if ( JType.isArray() ) {
				int max = java.lang.reflect.Array.getLength(jObject);
				if ( max == 0) {
					stValue = "";
				} else {
					Object obj = java.lang.reflect.Array.get(jObject, 0);
					if (obj == null ) {
						stValue = "";
					} else {
						stValue = obj.toString();
					}
				}
			} else {
				stValue = jObject.toString(); 
			}
		} 
		catch (Exception e) {
			stValue = "";
		}
		return stValue;
   }
    
 }
