/*
 * Keeps the parsed data source properties and the statement map, and openSession passes these same
 * two objects to each new SqlSession, so all sessions share them.
 */
package com.talroria.shenzhenair.zidingyi.customerMybatis.customerFrame.sqlsession;

import java.util.Map;
import java.util.Properties;

/**
 * 持有数据源配置和所有mapper语句，打开SqlSession
 */
public class SqlSessionFactory {
    private final Properties dataSource;
    private final Map<String, String[]> statements;

    public SqlSessionFactory(Properties dataSource, Map<String, String[]> statements) {
        this.dataSource = dataSource;
        this.statements = statements;
    }

    public SqlSession openSession() {
        return new SqlSession(dataSource, statements);
    }
}
