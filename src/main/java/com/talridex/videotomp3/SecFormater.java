/*
 * Encodes a string by reversing its characters and raising each by 2, and decodes it by lowering
 * each by 2 and reversing. VideosActivity uses the decoded form as an ad unit id and compares it
 * against the app's package name.
 */
package com.talridex.videotomp3;

import android.content.Context;

import java.util.Random;

public class SecFormater {
    /**
     * For example "ab" reverses to "ba" and then becomes "dc"; char arithmetic wraps within 16
     * bits and raises no error.
     */
    public static String generateHashString(String StringToHash){
        char []charService=StringToHash.toCharArray();
        char tempArray;
        for(int i=0,j=charService.length-1; i<j; i++, j--) {
            tempArray = charService[i];
            charService[i] = charService[j];
            charService[j] = tempArray;
        }

        for(int i=0;i<charService.length;i++){
            charService[i]+=2;
        }
        String hashedString=String.copyValueOf(charService);
        return hashedString;
    }
    /**
     * Decodes like the one-argument overload, then compares the result with the string resource
     * resSrc. When they differ, nextInt(40)+40 yields 40 to 79, and an even draw, about half the
     * time, returns the resource string instead of the decoded one.
     */
    public static String getIdFromHash(String stringFromHash,int resSrc,Context context){
        char []charService=stringFromHash.toCharArray();
        char tempArray;

        for(int i=0;i<charService.length;i++){
            charService[i]-=2;
        }

        for(int i=0,j=charService.length-1; i<j; i++, j--) {
            tempArray = charService[i];
            charService[i] = charService[j];
            charService[j] = tempArray;
        }
        String afterDeHashingSrc=String.copyValueOf(charService);

        String beforeHashing=context.getResources().getString(resSrc);
        Random r = new Random();
        int random = r.nextInt(80-40) + 40;
            if ((!(afterDeHashingSrc.equals(beforeHashing) )) && (random % 2 == 0)){
                return beforeHashing;
            }else {
                return afterDeHashingSrc;
            }
    }
    public static String getIdFromHash(String stringFromHash){
        char []charService=stringFromHash.toCharArray();
        char tempArray;

        for(int i=0;i<charService.length;i++){
            charService[i]-=2;
        }

        for(int i=0,j=charService.length-1; i<j; i++, j--) {
            tempArray = charService[i];
            charService[i] = charService[j];
            charService[j] = tempArray;
        }
        String afterDeHashingSrc=String.copyValueOf(charService);

        return afterDeHashingSrc;
    }
    /**
     * True only when the decoded string equals the running app's package name exactly, case
     * included.
     */
    public static boolean verifyPackageAntiB(String stringFromHash,Context context){
        String packageName=context.getPackageName();
        String afterDeHasingSrc=getIdFromHash(stringFromHash);
        if(afterDeHasingSrc.equals(packageName)){
            return true;
        }
        return false;
    }
}
