/*
 * Builds a factory in two passes over the config document. First, every property element becomes a
 * name/value entry in the data source. Then each mapper element's resource file is read from the
 * classpath, and its select elements are stored under namespace plus id, with their trimmed SQL
 * text and result type name. A later select with the same key overwrites an earlier one.
 */
package com.talroria.shenzhenair.zidingyi.customerMybatis.customerFrame.sqlsession;

import com.talroria.shenzhenair.zidingyi.customerMybatis.customerFrame.XMLBuilder.Resources;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析sqlMapConfig.xml（数据源和mapper文件），创建SqlSessionFactory
 */
public class SqlSessionFactoryBuilder {

    public SqlSessionFactory build(InputStream in) throws Exception {
        Document config = parse(in);
        Properties dataSource = new Properties();
        // getElementsByTagName searches the whole document, so property elements are collected
        // wherever they sit.
        NodeList properties = config.getElementsByTagName("property");
        for (int i = 0; i < properties.getLength(); i++) {
            Element property = (Element) properties.item(i);
            dataSource.setProperty(property.getAttribute("name"), property.getAttribute("value"));
        }
        // statement id (namespace.id) -> {sql, resultType}
        Map<String, String[]> statements = new HashMap<>();
        NodeList mappers = config.getElementsByTagName("mapper");
        for (int i = 0; i < mappers.getLength(); i++) {
            String resource = ((Element) mappers.item(i)).getAttribute("resource");
            Element mapper = parse(Resources.getResourceAsStream(resource)).getDocumentElement();
            NodeList selects = mapper.getElementsByTagName("select");
            for (int j = 0; j < selects.getLength(); j++) {
                Element select = (Element) selects.item(j);
                // For namespace a.UserMapper and id findAll, the key is a.UserMapper.findAll. This
                // matches what SqlSession builds from the interface's class name and method name,
                // so the namespace must equal that class name.
                statements.put(mapper.getAttribute("namespace") + "." + select.getAttribute("id"),
                        new String[]{select.getTextContent().trim(), select.getAttribute("resultType")});
            }
        }
        return new SqlSessionFactory(dataSource, statements);
    }

    private static Document parse(InputStream in) throws Exception {
        // The stream is closed after parsing, including the one the caller passed to build.
        try (InputStream stream = in) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
        }
    }
}
