/*
 * Empty FeasyBeacon subtype that is Serializable only through its parent.
 */
package com.brinovia.bean;

public  class Ibeacon extends  FeasyBeacon{
}
