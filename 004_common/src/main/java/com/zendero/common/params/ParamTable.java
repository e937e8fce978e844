package com.zendero.common.params;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 파라미터 관리 클래스로 내부적으로 Table을 사용한다.
 */
public final class ParamTable extends Hashtable{
	private static final long serialVersionUID = -6800590667144709213L;

	/**
	 * Table 용량을 initialCapacity 만큼 할당 한다.
	 */
	private ParamTable(int initialCapacity) {
		super(initialCapacity);
	}
	
	/**
	 * 생성자
	 */
	public ParamTable() {
		super();
	}
	
	/*************************************
	 * ParamTable의 copy를 수행한다.
	 *************************************/
	private synchronized void copyFromTable( final com.zendero.common.params.ParamTable params) {
		java.util.Iterator it = null;
		String key = null;
		it = params.keySet().iterator(); 
		while(it.hasNext()) { 
			key = (String)it.next();	
			super.put(key,params.stringValue(key));		
		}
	}
	
	/*************************************
	 * ParamMap의 copy를 수행한다.
	 *************************************/
	private synchronized void copyFromMap( final com.zendero.common.params.ParamMap params) {
		java.util.Iterator it = null;
		String key = null;
		it = params.keySet().iterator(); 
		while(it.hasNext()) { 
			key = (String)it.next();	
			super.put(key,params.getString(key));		
		}
	}
	
	/**
	 * ParamTable에 저장되어 있는 Objects을 문자열로 표시하여 준다.
	 */
	public final synchronized String toString() 
    {
		//------------------------------------------------------------------------
		String result = "";
		String value = "";
		Enumeration it = null;
		Class JType = null;
		//------------------------------------------------------------------------
		int len = this.size();
		len = len - 1;
		StringBuffer Buf = new StringBuffer();
		it = keys(); 
		Enumeration itv = elements();
		Buf.append("["); 
		int i = 0;
		while(it.hasMoreElements()) { 
			String key = it.nextElement().toString();
			Object valueo = itv.nextElement(); 
			if ( valueo == null ) {
				value = "";
			} else {
				JType = valueo.getClass();
				if ( JType.isArray() ) {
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
						for( int j = 0; j < max; j++) { 
							Object obj = java.lang.reflect.Array.get(valueo, j);
							if (obj != null ) {
								ret.append(obj.toString());
							}
							if ( j < max-1) {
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
			if ( i < len ) {
				Buf.append("/");
			}
			i = i + 1;
		}
		Buf.append("]"); 
		return Buf.toString();
    }

	
	/**
     * ParamTable에 저장되어 있는 값 중 
     * value가 ""인 값만 표시한다.
     */
    private synchronized String describeEmptyValues() {
		//------------------------------------------------------------------------
		String result = "";
		String value = "";
		Enumeration it = null;
		Class JType = null;
		//------------------------------------------------------------------------
		int len = this.size();
		len = len - 1;
		StringBuffer Buf = new StringBuffer();
		it = keys(); 
		Enumeration itv = elements();
		Buf.append("["); 
		int i = 0;
		while(it.hasMoreElements()) { 
			String key = it.nextElement().toString();
			Object valueo = itv.nextElement(); 
			if ( valueo == null ) {
				value = "";
			} else {
				JType = valueo.getClass();
				if ( JType.isArray() ) {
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
						for( int j = 0; j < max; j++) { 
							Object obj = java.lang.reflect.Array.get(valueo, j);
							if (obj != null ) {
								ret.append(obj.toString());
							}
							if ( j < max-1) {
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
			if ( i < len) {
				Buf.append("/");
			}
			i = i + 1;
		}
		Buf.append("]"); 
		return Buf.toString();
	}
 
	
	/**
     * super.put()을  오버라이딩한다.
     * Object의 key, _value 값을 super.put 한다. null 값은 ""로 저장한다.
     * @param key
     * @param _value
     */
	public final Object put (Object key, Object _value) {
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
     * key값을 받아 byte[] 로 변환하여 리턴한다.<br>
     * object값을 byte[] 로 형변환 해서 값을 읽어오는데 형변환 오류 발생시는 ""을 byte[] 로 하여 리턴한다. 
     * @param key
     * @return byte[]
     */    
    private byte[] getBytes(final String key){
    	String value = null;
    	value = this.stringValue(key);
    	return value.getBytes();
  }
    /**
     * key값을 받아 String로 변환하여 리턴한다. getString()메소드에서 호출한다.<br>
     * object값을 String로 형변환 해서 값을 읽어오는데 형변환 오류 발생시는 ""을 리턴한다. 
     * @param key
     * @return
     */ 
    private String stringValue(final String key){
		//------------------------------------------------------------------------
		String stValue = null;
		Object jObject = null;
		Class JType = null;
		//------------------------------------------------------------------------
		try { 
			jObject = get(key); 
			if ( jObject == null){
				stValue = "";
			}else{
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
		} 
		catch (Exception e) {
			stValue = "";
		}
		return stValue;
   }
    	
	
	
	
	
}
