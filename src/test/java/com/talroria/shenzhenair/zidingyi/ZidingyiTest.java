/*
 * Runs a small custom mapper framework and a proxy example and checks what they print, using
 * captureOut to swap System.out for a buffer while a body runs. test2 must print the first user. A
 * mapper interface with no mapped method must fail when called, with an IllegalArgumentException
 * naming the method. Teacher must return its work and eat strings and print a line for each.
 */
package com.talroria.shenzhenair.zidingyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.talroria.shenzhenair.zidingyi.customerMybatis.customerFrame.XMLBuilder.Resources;
import com.talroria.shenzhenair.zidingyi.customerMybatis.customerFrame.sqlsession.SqlSessionFactoryBuilder;
import com.talroria.shenzhenair.zidingyi.proxy.People;
import com.talroria.shenzhenair.zidingyi.proxy.Teacher;
import com.talroria.shenzhenair.zidingyi.test.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ZidingyiTest {

    /**
     * Declares a method that sqlMapConfig.xml maps to no statement.
     */
    interface UnmappedMapper {
        Object selectAll();
    }

    /**
     * The old stream is restored in finally, so a failing body does not leave later tests printing
     * into the buffer. The PrintStream flushes on each write, so the returned text is complete.
     */
    private static String captureOut(Runnable body) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            body.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @org.junit.Test
    public void test2ReadsTheFirstUserThroughTheMapper() {
        String out = captureOut(() -> {
            try {
                new Test().test2();
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so any failure of test2 becomes an
                // AssertionError.
                throw new AssertionError(e);
            }
        });
        assertTrue(out, out.contains("User{id=1, username='张三', sex='男', address='深圳'}"));
    }

    @org.junit.Test
    public void aMethodWithoutAStatementFailsNamingIt() throws Exception {
        UnmappedMapper mapper = new SqlSessionFactoryBuilder().build(Resources.getResourceAsStream("sqlMapConfig.xml"))
                .openSession().getMapper(UnmappedMapper.class);
        // getMapper succeeds; the failure comes on the call, and the message must hold the
        // interface's full name plus ".selectAll".
        Exception e = assertThrows(IllegalArgumentException.class, mapper::selectAll);
        assertTrue(e.getMessage(), e.getMessage().contains(UnmappedMapper.class.getName() + ".selectAll"));
    }

    @org.junit.Test
    public void teacherWorksAndEats() {
        People teacher = new Teacher();
        String out = captureOut(() -> {
            assertEquals("教书", teacher.work());
            assertEquals("吃饭", teacher.eat());
        });
        assertTrue(out, out.contains("老师教书育人...") && out.contains("人要吃饭..."));
    }
}
