/*
 * Manual checks, where test1 is empty. test2 loads sqlMapConfig.xml through Resources, builds a
 * session factory from that stream, opens a session, asks it for a UserMapper implementation and
 * prints the single User that selectList returns.
 */
package com.talroria.shenzhenair.zidingyi.test;

import com.talroria.shenzhenair.zidingyi.customerMybatis.customerFrame.XMLBuilder.Resources;
import com.talroria.shenzhenair.zidingyi.customerMybatis.customerFrame.sqlsession.SqlSessionFactoryBuilder;
import com.talroria.shenzhenair.zidingyi.jdbc.User;

import java.io.InputStream;

public class Test {
    public void test1() throws Exception {
    }

    public void test2() throws Exception{
        InputStream resourceAsStream = Resources.getResourceAsStream("sqlMapConfig.xml");
        // 解析配置文件，获取代理对象
        UserMapper userDao = new SqlSessionFactoryBuilder().build(resourceAsStream).openSession()
                .getMapper(UserMapper.class);
        User user = userDao.selectList();
        System.out.println(user);
    }
}
