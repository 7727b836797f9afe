/*
 * Single callback taking a string and returning a boolean.
 */
package com.lornenia.adsdk.tools;

public interface TransData {
    public boolean handleData(String strData);
}
