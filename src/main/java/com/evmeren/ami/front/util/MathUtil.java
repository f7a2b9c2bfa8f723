/*
 * Static helpers that turn a hex bit mask or a comma list into measuring-point numbers. They also
 * build and scan mark strings made of the digits 0, 1 and 2, and truncate a Date to midnight. The
 * recall methods count or list the positions that hold '0'.
 */
package com.evmeren.ami.front.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class MathUtil
{
	/**
	 * These are compared against each position of a mark string, and the three mark-flag builders
	 * emit the same digits.
	 */
	final static Character TRUE = '1';
	final static Character FALSE = '0';
	final static Character NULL = '2';
     /**
      * 取得采集成功的测量点号
      * @param mpno
      * @return List<Short>
      */
    public static List<Short> getMpNo( String mpno )
    {
        List<Short> mpList = new ArrayList<Short>();
        // Each set bit gives its position counted from the lowest bit: "0011" is 17, binary
        // 10001, which gives [0, 4], and "8000" gives [15].
        int temp = Integer.valueOf( mpno, 16 );
        String mpTemp = Integer.toBinaryString( temp );
        for ( int i = 0; i < mpTemp.length(); i++ )
        {
            if ( Character.valueOf( mpTemp.charAt( mpTemp.length() - 1 - i ) ).equals( TRUE ) )
            {
                mpList.add( (short) i );
            }
        }
        return mpList;
    }
    /**
     * byte字节数组的字串 转换成测量点列表
     * @param mpno
     * @return List<Short>
     */
    public static List<Short> getMpList( String mpno )
    {
        List<Short> mpList = new ArrayList<Short>();
        // Each piece must be a decimal short with no spaces, or parseShort throws
        // NumberFormatException.
        String[] mpstrs = mpno.split( "," );
        for ( int i = 0; i < mpstrs.length; i++ )
        {
            mpList.add( Short.parseShort( mpstrs[i] ) );
        }
        return mpList;
    }
    
    /**
     * 是否全为数字
     * @param s
     * @return boolean
     */
    public static boolean allDigits( String s )
    {
        // An empty string returns true, and Character.isDigit also accepts non-ASCII digits.
        for(int i = 0;i < s.length(); i++){
            if(!Character.isDigit( s.charAt( i )) ){
                return false;
            }
        }
        return true;
    }
    
    public static int unAbs(int value){
    	// Returns the negative magnitude, so 5 gives -5; zero and negative values come back
    	// unchanged.
    	return value>0?-value:value;
    }
    
    /**
     * mark_mp是否包含0即补抄标记
     * @param markmp
     * @return boolean
     */
    public static boolean isRecall(String markmp){
        // Returns true at the first '0' found; an empty string gives false.
        for ( int i = 0; i < markmp.length(); i++ )
        {
            if ( Character.valueOf( markmp.charAt( i )).equals( FALSE ))
            {
               return true;
            }
        }
        return false;
    }
    
    public static int getRecallNum(String markmp){
    	int count = 0;
        for ( int i = 0; i < markmp.length(); i++ )
        {
            if ( Character.valueOf( markmp.charAt( i )).equals( FALSE ))
            {
               count++;
            }
        }
        return count;
    }
    
    public static List<Short> getRecallPn(String markmp){
    	List<Short> pnList= new ArrayList<Short>();
        for ( int i = 0; i < markmp.length(); i++ )
        {
            if ( Character.valueOf( markmp.charAt( i )).equals( FALSE ))
            {
               // Point numbers are one-based here, unlike getMpNo's zero-based indexes, so "1011"
               // yields [2].
               pnList.add(Short.valueOf((short)(i+1)));
            }
        }
        return pnList;
    }
    
    public static boolean isRecall(char mark){
        if ( Character.valueOf( mark).equals( FALSE ))
        {
           return true;
        }
        return false;
    }
    
    public static String getMarkFlag(long datapoint){
        StringBuffer markflag = new StringBuffer();
        for(int i=0;i<datapoint;i++){
            // Appends one digit per data point, so 3 gives "000"; a count of zero or less gives an
            // empty string.
            markflag.append( FALSE );
        }
        return markflag.toString();
    }
    
    public static String getTrueMarkFlag(long datapoint){
        StringBuffer markflag = new StringBuffer();
        for(int i=0;i<datapoint;i++){
            markflag.append( TRUE );
        }
        return markflag.toString();
    }
    public static String getInitMarkFlag(long datapoint){
        StringBuffer markflag = new StringBuffer();
        for(int i=0;i<datapoint;i++){
            markflag.append( NULL );
        }
        return markflag.toString();
    }
    
    /**
     * Date转换时间为00:00:00
     * @param dataTime
     * @return Date
     */
   public static Date truncateDate(Date dataTime){
       // Works in the default time zone, so the result is local midnight; the argument Date is
       // left unchanged.
       Calendar cal = Calendar.getInstance();
       cal.setTime( dataTime);
       cal.set( Calendar.HOUR_OF_DAY, 0);
       cal.set( Calendar.MINUTE, 0);
       cal.set( Calendar.SECOND, 0);
       cal.set( Calendar.MILLISECOND, 0);
       return cal.getTime();
    }
    public static void main( String[] args )
    { 
        // Prints the binary form of hex 0011 and runs getMpNo on it, but discards the result.
        System.out.println( Integer.toBinaryString( Integer.valueOf("0011",16) ) );
        MathUtil.getMpNo( "0011" );
    }

}
