/*
 * Static helpers for a seven-bit weekday mask, clock times, big-endian bytes, toasts and error
 * texts. The weekday bits are Sunday 1, Monday 2 up to Saturday 64, as getWeek returns;
 * week2string and week2boolen decode a mask, bool2int with binaryToAlgorism encodes one.
 */
package com.smarthome.util;

import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Tools {
    /**
     * week must be 0 to 127: its binary string is right-aligned against week1, so the last bit
     * lands on index 6 (Sunday) and bit 64 on index 0 (Saturday); a longer string gives a negative
     * index. Example: 5 is "101", length 3, so indices 4 and 6 give "每周二,日".
     */
    public static String  week2string(int week){
        String[] week1 = new String[]{"六","五","四","三","二","一","日"};
        String  pickweek="";
        String   weekt= ten2two(week);
        for( int i =0 ;i<weekt.length() ;i++){
            if( String.valueOf(weekt.charAt(i)).equals("1")){
                if(i==0)
                    pickweek+=week1[7-weekt.length()+i];
                else
                    pickweek+=","+week1[7-weekt.length()+i];
            }
        }
        pickweek="每周"+pickweek;
        // Whole-set masks override the list: 127 is all seven bits, 62 is Monday to Friday
        // (2+4+8+16+32) and 65 is Saturday plus Sunday (64+1).
        switch (week){
            case 127 :
                pickweek="每天";
                break;
            case 62 :
                pickweek="工作日";
                break;
            case 65 :
                pickweek="周末";
                break;
        }
        return pickweek;
    }
    /**
     * Uses the same right-aligned mapping as week2string, so index 0 is Saturday and index 6
     * Sunday; 65 gives true at 0 and 6 only.
     */
    public static  boolean[] week2boolen(int week){
        boolean[] pickw = new boolean[]{false,false,false,false,false,false,false};
        String  weekt= ten2two(week);
        for( int i =0 ;i<weekt.length() ;i++){
            if( String.valueOf(weekt.charAt(i)).equals("1")){
               pickw[7-weekt.length()+i]=true;
            }
        }
        return pickw;
    }
    public static void   toast(String info){
        Toast.makeText(MyApplication.getContext(), info, Toast.LENGTH_SHORT).show();
    }
    /**
     * Reads the last char as bit 0, adding each digit times 2 to the power of its distance from
     * the end; "101" gives 4+0+1 = 5, an empty string 0.
     */
    public  static int binaryToAlgorism( String binary) {

        int max = binary.length();
        int result = 0;
        // 循环的主要目的想把每个位上面的数字取出来, 让每个位上的数字*（2^位编号）把结果相加就OK
        for( int i = max; i > 0; i-- ) {
            char c = binary.charAt(i-1);
            int algorism = c -'0';
            result +=  algorism* (Math.pow(2,max-i));
        }
        return result;
    }

    /**
     * Writes index 0 as the most significant digit, reversing week2boolen: true only at 0 and 6
     * becomes "1000001", which is 65.
     */
    public static int bool2int(boolean[] pickw){
        String  week = "";
        for(int i =0 ;i<pickw.length;i++){
            if(pickw[i])
                week = week+"1";
            else
                week = week+"0" ;
        }
        int    week2 =binaryToAlgorism(week);
        return  week2;
    }
    public static  String ten2two( int flag){
        String s = Integer.toBinaryString(flag);
        return  s;
    }
    private static int Week;
    /**
     * Returns today's bit in the same mask and also stores it in the static Week; if parsing fails
     * the calendar keeps the current time, so the day is unchanged.
     */
    public static int getWeek() {
        SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String pTime = dfm.format(curDate);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(dfm.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                 Week = 1;
                break;
            case Calendar.MONDAY:
                Week = 2;
                break;
            case Calendar.TUESDAY:
                Week = 4;
                break;
            case Calendar.WEDNESDAY:
                Week = 8;
                break;
            case Calendar.THURSDAY:
                Week = 16;
                break;
            case Calendar.FRIDAY:
                Week = 32;
                break;
            case Calendar.SATURDAY:
                Week= 64;
                break;
        }
        return Week;
    }



    /**
     * Reads four bytes from offset as a big-endian int; & 0xFF stops sign extension, so {0,0,1,2}
     * gives 258. Needs offset+3 inside the array.
     */
    public static int bytesToInt( byte[] src, int offset) {
        int    value = ( ( ( src[offset]    & 0xFF)<<24)
                | ( (src[offset + 1] & 0xFF)<<16)
                | ( (src[offset + 2] & 0xFF)<<8)
                | (src[offset + 3] & 0xFF));
        return value;
    }
    /**
     * Turns "HH:mm" into seconds from midnight, ignoring further fields: "07:30" gives 7*3600 +
     * 30*60 = 27000. A missing colon or non-number throws.
     */
    public   static   int    string2time(String  time){
        String[] stime = time.split(":");
        int hour = Integer.parseInt(stime[0]);
        int minte = Integer.parseInt(stime[1]);
        int m = hour * 60 * 60 + minte * 60;
       return  m;
    }
    /**
     * Reverses string2time, dropping leftover seconds and zero-padding both parts: 27000 gives
     * "07:30"; hours are not wrapped, so 90000 gives "25:00".
     */
    public   static   String   time2string(int time){
        int hour = time / 3600;
        String h = "" +hour;
        int minte = time%3600/60;
        String m = "" + minte;
        if (minte < 10) {
            m = "0" + minte;
        }
        if (hour < 10) {
            h = "0" + hour;
        }
        return h+":"+m;
    }
    /**
     * Maps a numeric error code to its message; any code not listed returns null.
     */
    public  static  String errorinfo(int nub){
        String info = null;
        switch (nub){
            case  57600 : info=  "json格式不正确";
                break;
            case  57601 :info=  "用户名密码错误";
                break;
            case  57602 :info= "验证码错误";
                break;
            case  57603 : info="数据库访问失败"; break;
            case  57604 : info="原密码错误"; break;
            case  57605 : info="固件已是最新版本"; break;
            case  57606 : info="用户未登录"; break;
            case  57608 : info="用户已存在"; break;
            case  57609 : info="设备已存在"; break;
            case  57616 : info="情景模式已存在"; break;
            case  57617 : info="已经是最新版本"; break;
            case  57618 : info="短信发送失败"; break;
            case  57619 : info=  "设备不在线"; break;
            case  57345 : info="该设备不存在"; break;
            case  57346 : info="设备超时"; break;
            case  57347 : info="设备内部错误"; break;
            case  57857 : info="从路由器服务器获取地址失败"; break;
            case  57348 : info="参数错误"; break;
            case  57349 : info="固件文件不存在"; break;
            case  57350 : info="固件打开失败"; break;
            case  57351 : info="固件升级失败"; break;
        }
        return  info;
    }
}
