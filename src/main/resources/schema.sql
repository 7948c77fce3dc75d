CREATE TABLE IF NOT EXISTS t_user (
    id INT PRIMARY KEY,
    username VARCHAR(32) NOT NULL,
    sex VARCHAR(4),
    address VARCHAR(128)
);
MERGE INTO t_user KEY (id) VALUES (1, '张三', '男', '深圳');
MERGE INTO t_user KEY (id) VALUES (2, '李四', '女', '广州');
