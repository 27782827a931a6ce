/*
 * Empty type used for every generic type argument of Network.
 */
package com.jalvodex.chapp.network;

public class NetDto {

}
