/*
 * Implements People: each method prints a fixed line to standard output and returns a fixed short
 * label.
 */
package com.talroria.shenzhenair.zidingyi.proxy;

public class Teacher implements People{
 
    @Override
    public String work() {
        System.out.println("老师教书育人...");
        return "教书";
    }

    @Override
    public String eat() {
        System.out.println("人要吃饭...");
        return "吃饭";
    }
 
}
