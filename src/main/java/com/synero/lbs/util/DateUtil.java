/*
 * Date helpers: one checks whether today has reached a fixed cutoff, the other turns a timestamp
 * into how long ago it was, in its largest nonzero unit.
 */
package com.synero.lbs.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil
{
	/**
	 * 判断当前日期是否已到2010年9月18日或之后
	 * @return boolean
	 */
    public static boolean isPassDate()
    {
    	// Months are 0-based, so 8 is September. Both dates go through the same deprecated
    	// constructor, which adds 1900 to the year, so comparing them still works at day
    	// granularity.
    	Date passDate = new Date(2010, 8, 18);
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		Date date = new Date(year, month, day);
		if(date.compareTo(passDate) >= 0) {	//date after passDate,
			return true;
		}else{
			return false;
		}
    }

	public static String getPassTime(String times) 
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = df.parse(times);
		} catch (ParseException e) {
			e.printStackTrace();
			return times; // 无法解析时原样返回
		}
		long lagTime = System.currentTimeMillis() - date.getTime(); //相差的毫秒数

		long day = lagTime/(24*60*60*1000);//相差的天数
		long hour = lagTime/(60*60*1000)-day*24; //相差的小时数
		long min = lagTime/(60*1000)-day*24*60-hour*60; //相差的分钟数
		long sec = lagTime/1000-day*24*60*60-hour*60*60-min*60; //相差的秒数
		
		// Only the largest nonzero unit is returned: a lag of 90061000 ms is 1 day, 1 hour, 1
		// minute and 1 second, and gives "1天". The last branch is reached only when the lag is
		// within one second either way.
		if(day != 0){
			return String.valueOf(day)+"天";
		}else if(hour != 0){
			return String.valueOf(hour)+"小时";
		}else if(min != 0){
			return String.valueOf(min)+"分钟";
		}else if(sec != 0){
			return String.valueOf(sec)+"秒";
		}else{
			return String.valueOf(day)+"天"+hour+"小时"+min+"分钟"+sec+"秒";
		}
	}
}
