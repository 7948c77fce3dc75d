/*
 * A mapper interface whose selectList returns one User; Test obtains its implementation from an
 * open session.
 */
package com.talroria.shenzhenair.zidingyi.test;

import com.talroria.shenzhenair.zidingyi.jdbc.User;

public interface UserMapper {
    User selectList();
}
