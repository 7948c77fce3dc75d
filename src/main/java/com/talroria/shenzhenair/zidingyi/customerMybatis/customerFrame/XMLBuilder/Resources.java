/*
 * Opens a classpath resource through this class's loader, returning null when no resource matches
 * path.
 */
package com.talroria.shenzhenair.zidingyi.customerMybatis.customerFrame.XMLBuilder;

import java.io.InputStream;

/**
 * 从类路径读取配置文件
 */
public class Resources {

    public static InputStream getResourceAsStream(String path) {
        return Resources.class.getClassLoader().getResourceAsStream(path);
    }
}
