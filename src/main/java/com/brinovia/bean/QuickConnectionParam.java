/*
 * Outer class with a nested static Builder; neither class declares any members.
 */
package com.brinovia.bean;

public class QuickConnectionParam {

    public static final class Builder {
    }

}
