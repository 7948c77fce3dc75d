/*
 * Runs select statements for mapper interfaces. getMapper wraps an interface in a dynamic proxy,
 * and each proxied method looks up the statement keyed by the interface name plus the method name.
 * selectList opens a fresh JDBC connection from the driver, url, username and password properties,
 * binds the arguments in order and builds one result object per row. The statement map and data
 * source come from the factory and are only read here.
 */
package com.talroria.shenzhenair.zidingyi.customerMybatis.customerFrame.sqlsession;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 执行mapper语句：语句id为mapper接口全名加方法名，每行按列名映射到结果类型的字段
 */
public class SqlSession {
    private final Properties dataSource;
    private final Map<String, String[]> statements;

    SqlSession(Properties dataSource, Map<String, String[]> statements) {
        this.dataSource = dataSource;
        this.statements = statements;
    }

    public <T> T getMapper(Class<T> mapperClass) {
        Object proxy = Proxy.newProxyInstance(mapperClass.getClassLoader(), new Class[]{mapperClass},
                (p, method, args) -> {
                    List<Object> rows = selectList(mapperClass.getName() + "." + method.getName(), args);
                    if (List.class.isAssignableFrom(method.getReturnType())) {
                        return rows;
                    }
                    // A non-list return type gets the first row, or null when the query returned
                    // nothing; any further rows are dropped.
                    return rows.isEmpty() ? null : rows.get(0);
                });
        return mapperClass.cast(proxy);
    }

    public List<Object> selectList(String statementId, Object[] params) throws Exception {
        String[] statement = statements.get(statementId);
        if (statement == null) {
            throw new IllegalArgumentException("mapper文件中没有语句: " + statementId);
        }
        // The driver class is loaded on every call before DriverManager is asked for a connection.
        Class.forName(dataSource.getProperty("driver"));
        Class<?> resultType = Class.forName(statement[1]);
        List<Object> rows = new ArrayList<>();
        // The connection, statement and result set are closed after each call, even when it fails.
        try (Connection connection = DriverManager.getConnection(dataSource.getProperty("url"),
                dataSource.getProperty("username"), dataSource.getProperty("password"));
             PreparedStatement ps = connection.prepareStatement(statement[0])) {
            // Arguments bind by position, so args[0] fills the first placeholder; a null args
            // array from a no-argument method binds nothing.
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    // The result type must have a no-argument constructor.
                    Object row = resultType.getDeclaredConstructor().newInstance();
                    for (int c = 1; c <= meta.getColumnCount(); c++) {
                        for (Field field : resultType.getDeclaredFields()) {
                            // Columns match fields by label, ignoring case, so column USERNAME
                            // fills field username; a column with no matching field is skipped,
                            // and a field with no matching column keeps its default.
                            if (field.getName().equalsIgnoreCase(meta.getColumnLabel(c))) {
                                field.setAccessible(true);
                                field.set(row, rs.getObject(c, field.getType()));
                            }
                        }
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
