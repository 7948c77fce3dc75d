/*
 * Declares two actions, work and eat, each of which reports its result as a String.
 */
package com.talroria.shenzhenair.zidingyi.proxy;

public interface People {
	 /**
     * 模拟工作
     */
    public String work();
 
    /**
     * 吃饭生活
     */
    public String eat();
}
